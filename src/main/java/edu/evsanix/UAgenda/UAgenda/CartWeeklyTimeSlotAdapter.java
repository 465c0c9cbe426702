/*
 * A RecyclerView adapter that shows each hour-label string in its own cart_weekly_timeslot row, in
 * list order.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import edu.evsanix.UAgenda.R;

import java.util.ArrayList;
import java.util.List;

public class CartWeeklyTimeSlotAdapter extends RecyclerView.Adapter<CartWeeklyTimeSlotAdapter.TimeslotHolder> {
	private final List<String> timesList;

	public CartWeeklyTimeSlotAdapter(ArrayList<String> entries) {
		// Keeps the caller's list itself, not a copy.
		this.timesList = entries;
	}

	@Override
	public TimeslotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.cart_weekly_timeslot, parent, false);
		return new TimeslotHolder(view);
	}

	@Override
	public void onBindViewHolder(TimeslotHolder holder, int position) {
		holder.time.setText(timesList.get(position));
	}

	@Override
	public int getItemCount() {
		return timesList.size();
	}

	/**
	 * Looks up time_text once per inflated view, so binding only has to set the text.
	 */
	public class TimeslotHolder extends RecyclerView.ViewHolder {
		final TextView time;

		TimeslotHolder(View view) {
			super(view);

			time =  view.findViewById(R.id.time_text);
		}
	}
}
