/*
 * Shows the saved cart as a timetable: one chosen day with tabs in portrait, and all seven days
 * side by side in landscape. initViews reads the cart cache, rebuilds the per-day
 * CartWeeklyDataContainer array when needed and picks a layout from the orientation. Each layout
 * builds its hour labels first, because that step sets dayStartingTime, which the item creators
 * then use to place course blocks. Day indexes 0 to 6 run Sunday to Saturday, as CartWeeklyData
 * fills them, and the same index is used for AppConstants.LONG_NAMES and SHORT_NAMES.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;

import edu.evsanix.UAgenda.BaseActivity;
import edu.evsanix.UAgenda.R;
import edu.evsanix.UAgenda.utils.AppConstants;

import java.util.ArrayList;

public class CartWeeklyFragment extends Fragment {
	private ArrayList<CartDataContainer> cartListData;
	private CartCacheHelper cartCacheHelper;

	/**
	 * Holds the seven per-day containers from the weekly cache. It stays null when the cart is
	 * empty, so every setup method below runs only after initViews has filled it.
	 */
	private CartWeeklyDataContainer[] dataArray;
	/**
	 * Created only when weekly data exists, so it can still be null when setUserVisibleHint runs.
	 */
	private Snackbar snackbar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Crashlytics.log("CartWeeklyFragment added");
		View vi = inflater.inflate(R.layout.cart_weekly_fragment, container, false);

		// The host activity must be a BaseActivity, or this cast throws ClassCastException.
		cartCacheHelper = new CartCacheHelper(((BaseActivity) getActivity()).app);

		return initViews(vi);
	}

	private View initViews(View v) {
		cartListData = (ArrayList<CartDataContainer>) cartCacheHelper.getCache().content;

		// A missing or empty cart shows the empty-state text and skips all schedule setup, which
		// leaves dataArray and snackbar null.
		if (cartListData == null || cartListData.isEmpty()) {
			v.findViewById(R.id.cart_weekly_content_base).setVisibility(View.GONE);
			v.findViewById(R.id.cart_empty_text).setVisibility(View.VISIBLE);
			return v;
		}

		CartWeeklyData weeklyData = cartCacheHelper.getWeeklyDataCache();

		// The cached week is rebuilt from the current cart and written back when no cache exists
		// or the app reports that the cart was modified.
		if (weeklyData == null || ((BaseActivity) getActivity()).app.isCartModified()) {
			weeklyData = new CartWeeklyData();
			weeklyData.setupEachDay(cartListData);
			weeklyData.writeCache();
			((BaseActivity) getActivity()).app.modifyCart();
		}

		if (weeklyData.content != null) {
			dataArray = (CartWeeklyDataContainer[]) weeklyData.content;

			setUpSnackbar();

			// Portrait opens on index 1 (Monday). The tabs, the times list and the meeting rows
			// are built in that order so that dayStartingTime is set before the rows use it.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setupTabs(v, 1);
				setupTimesList(v, 1);
				setupMeetingTimes(v, 1);
			} else {
				setUpDays(v);
				setupTimesListForWeekView(v);
				setupMeetingTimesForWeekView(v);
			}
		}

		return v;
	}

	/**
	 * The earliest hour in the times list. setupTimesList or setupTimesListForWeekView sets it,
	 * and the item creators receive it as the top hour of the grid.
	 */
	private int dayStartingTime;
	private void setupTimesList(View v, int selectedDay) {
		TextView text = v.findViewById(R.id.no_classes_day);

		if (!dataArray[selectedDay].hasCourses()) {
			text.setVisibility(View.VISIBLE);
			text.setText(getString(R.string.no_classes_for, AppConstants.LONG_NAMES[selectedDay]));
			v.findViewById(R.id.graph_scroller).setVisibility(View.GONE);
			return;
		} else {
			text.setVisibility(View.GONE);
			v.findViewById(R.id.graph_scroller).setVisibility(View.VISIBLE);
		}

		RecyclerView list = v.findViewById(R.id.graph_times_list);
		list.removeAllViews();
		ArrayList<String> entries = new ArrayList<>();
		int startTime = dataArray[selectedDay].getStartTime();
		int endTime = dataArray[selectedDay].getEndTime();

		// The grid always covers at least 8am to 6pm, and -1 (no timed meetings) falls back to
		// those bounds. For example, meetings from 9:30 to 14:50 give a start of 9 and an end of
		// 15, which widen to 8 and 18, so there are ten labels, 8am through 5pm.
		if (startTime > 8 || startTime == -1) startTime = 8;
		if (endTime < 18 || endTime == -1) endTime = 18;

		dayStartingTime = startTime;

		for (int currentHour = startTime; currentHour < endTime; currentHour++) {
			StringBuilder sb = new StringBuilder();
			// Converts to 12-hour labels: hour 0 becomes 12am, 12 stays 12pm and 13 becomes 1pm.
			int hour = currentHour % 12;
			if (hour == 0) hour = 12;
			sb.append(hour);
			sb.append(currentHour >= 12 ? "pm" : "am");
			entries.add(sb.toString());
		}

		CartWeeklyTimeSlotAdapter adapter = new CartWeeklyTimeSlotAdapter(entries);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		list.setNestedScrollingEnabled(false);
		list.setLayoutManager(layoutManager);
		list.setAdapter(adapter);
	}

	/**
	 * Each tab has zero width and a weight. The selected tab gets weight 2 and the others weight
	 * 1, so it takes 2/8 of the width, and it is 50dp tall against 40dp. Gravity BOTTOM makes it
	 * stand taller than the rest.
	 */
	private void setupTabs(View v, int position) {
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		int selectedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

		ViewGroup vg = v.findViewById(R.id.tab_holder);
		vg.removeAllViews();

		for (int counter = 0; counter < 7; counter++) {
			View child;
			String text;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
			params.gravity = Gravity.BOTTOM;

			switch (counter) {
				case 0:
					// setMargins takes pixels: 4px between neighbouring tabs and none at the outer
					// edges.
					params.setMargins(0, 0, 4, 0);
					break;
				case 6:
					params.setMargins(4, 0, 0, 0);
					break;
				default:
					params.setMargins(4, 0, 4, 0);
					break;
			}

			if (counter == position) {
				child = View.inflate(getContext(), R.layout.cart_weekly_long_tab, null);
				text = AppConstants.LONG_NAMES[counter];
				params.weight = 2;
				params.height = selectedHeight;
			} else {
				child = View.inflate(getContext(), R.layout.cart_weekly_short_tab, null);
				text = AppConstants.SHORT_NAMES[counter];
				params.weight = 1;
				params.height = height;
				final int finalCounter = counter;
				// Tapping an unselected tab rebuilds the tab strip, then the times list, then the
				// rows for that day, so dayStartingTime is current when the rows are placed.
				child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						setupTabs(v, finalCounter);
						setupTimesList(v, finalCounter);
						setupMeetingTimes(v, finalCounter);
					}
				});
			}

			child.setLayoutParams(params);
			TextView tv = child.findViewById(R.id.tabText);
			tv.setText(text);
			vg.addView(child);
		}
		vg.invalidate();
	}

	private void setupMeetingTimes(View v, int position) {
		ViewGroup vg = v.findViewById(R.id.course_holder);
		vg.removeAllViews();

		// The creator receives the whole cart as well as this day's courses; rows it returns as
		// null are skipped.
		CartDailyItemCreator itemCreator = new CartDailyItemCreator(
				getContext(), cartListData, dataArray[position].getCourses(),
				AppConstants.SHORT_NAMES[position], dayStartingTime);
		for (CartDataContainer cont : dataArray[position].getCourses()) {
			LinearLayout layout = itemCreator.getRow(cont);
			if (layout != null)
				vg.addView(layout);
		}
		vg.invalidate();
	}

	/**
	 * Built here but shown only from setUserVisibleHint.
	 */
	private void setUpSnackbar() {
		// Create the Snackbar
		snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Rotate to view full week schedule.", Snackbar.LENGTH_INDEFINITE);
		// Set an action on it, and a handler
		snackbar.setAction("CLOSE", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		snackbar.setActionTextColor(getResources().getColor(android.R.color.white));
	}

	/**
	 * Landscape header: seven equal tabs with full day names and no click handlers.
	 */
	private void setUpDays(View v) {
		int selectedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

		ViewGroup vg = v.findViewById(R.id.tab_holder);
		vg.removeAllViews();

		for (int counter = 0; counter < 7; counter++) {
			View child;
			String text;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
			params.gravity = Gravity.BOTTOM;

			switch (counter) {
				case 0:
					params.setMargins(0, 0, 4, 0);
					break;
				case 6:
					params.setMargins(4, 0, 0, 0);
					break;
				default:
					params.setMargins(4, 0, 4, 0);
					break;
			}

			child = View.inflate(getContext(), R.layout.cart_weekly_long_tab, null);
			text = AppConstants.LONG_NAMES[counter];
			params.weight = 2;
			params.height = selectedHeight;
			child.setLayoutParams(params);
			TextView tv = child.findViewById(R.id.tabText);
			tv.setText(text);
			vg.addView(child);
		}
		vg.invalidate();
	}

	private void setupTimesListForWeekView(View v) {
		TextView text = v.findViewById(R.id.no_classes_day);
		text.setVisibility(View.GONE);
		v.findViewById(R.id.graph_scroller).setVisibility(View.VISIBLE);

		RecyclerView list = v.findViewById(R.id.graph_times_list);
		list.removeAllViews();
		ArrayList<String> entries = new ArrayList<>();
		int startTime = 8;
		int endTime = 18;

		// The week view uses the widest range across all days and is never narrower than 8am to
		// 6pm. Days whose start is -1 are skipped. An end of -1 can never exceed 18, so the second
		// loop needs no such check.
		for (CartWeeklyDataContainer container : dataArray) {
			int start = container.getStartTime();
			if (start == -1) continue;
			if (start < startTime) startTime = start;
		}

		for (CartWeeklyDataContainer container : dataArray) {
			int end = container.getEndTime();
			if (end > endTime) endTime = end;
		}

		dayStartingTime = startTime;

		for (int currentHour = startTime; currentHour < endTime; currentHour++) {
			StringBuilder sb = new StringBuilder();
			int hour = currentHour % 12;
			if (hour == 0) hour = 12;
			sb.append(hour);
			sb.append(currentHour >= 12 ? "pm" : "am");
			entries.add(sb.toString());
		}

		CartWeeklyTimeSlotAdapter adapter = new CartWeeklyTimeSlotAdapter(entries);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		list.setNestedScrollingEnabled(false);
		list.setLayoutManager(layoutManager);
		list.setAdapter(adapter);
	}

	private void setupMeetingTimesForWeekView(final View v) {
		ViewTreeObserver vto = v.getViewTreeObserver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			vto.addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
				@Override
				public void onWindowFocusChanged(boolean b) {
					Log.e("here", "here");
					LinearLayout holder = v.findViewById(R.id.tab_holder);
					int width = holder.getWidth();
				}
			});
		}

		// Every day's rows go into the same holder. The horizontal padding set by
		// CartWeeklyItemCreator places each row in the column for its day.
		ViewGroup vg = v.findViewById(R.id.course_holder);
		vg.removeAllViews();

		// Each day gets a fresh creator, built with that day's short name and the shared
		// dayStartingTime.
		for (int counter = 0; counter < dataArray.length; counter++) {
			CartWeeklyItemCreator itemCreator = new CartWeeklyItemCreator(getContext(), cartListData,
					dataArray[counter].getCourses(), AppConstants.SHORT_NAMES[counter], dayStartingTime);

			for (CartDataContainer cont : dataArray[counter].getCourses()) {
				LinearLayout layout = itemCreator.getRow(cont);
				if (layout != null)
					vg.addView(layout);
			}
		}
		vg.invalidate();
	}

	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint shows only while the fragment is visible in portrait; any other change
		// dismisses it. It is skipped when the cart was empty and no snackbar was made.
		if (isVisibleToUser && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (snackbar != null) snackbar.show();
		} else if (snackbar != null) snackbar.dismiss();
	}
}
