/*
 * Shows a list of courses in a RecyclerView, with one hero image header at position 0 and one row
 * per course after it, so each adapter position past the header maps to the course item at
 * position minus one. Clicking a row starts CourseActivity with that course and a detail title.
 * The fast-scroll bubble labels each row with its subject code and catalog number.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import edu.evsanix.UAgenda.AbstractAdapter;
import edu.evsanix.UAgenda.BaseActivity;
import edu.evsanix.UAgenda.BaseApplication;
import edu.evsanix.UAgenda.R;
import edu.evsanix.UAgenda.ViewHolder;

import java.util.List;

public class CourseAdapter extends AbstractAdapter implements FastScrollRecyclerView.SectionedAdapter {

	private final Context context;

	public CourseAdapter(Context context, List rowItems, RecyclerView parentView) {
		super(context, rowItems, parentView);
		this.context = context;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view;
		// TYPE_ITEM is a course row, anything else is the hero header
		if (viewType == TYPE_ITEM) {
			view = inflater.inflate(R.layout.action_item, viewGroup, false);
			view.setOnClickListener(getOnClickListener());
			return new ViewHolder(view);
		}
		view = inflater.inflate(R.layout.hero_recycler_header, viewGroup, false);
		return new HeroHeader(view);
	}

	@Override
	public int getItemViewType(int position) {
		// the hero header sits at position 0
		if(position == 0)
			return TYPE_HEADER;
		return TYPE_ITEM;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
		if (viewHolder instanceof HeroHeader) {
			// The hero image is taken from the application object, reached directly when the
			// context is the application itself, or through the hosting activity's app field
			// otherwise.
			BaseApplication app = context instanceof BaseApplication ? (BaseApplication) context : ((BaseActivity)context).app;
			Drawable hero = app.getCurrentHero();
			((HeroHeader) viewHolder).hero.setImageDrawable(hero);
			return;
		}
		// The header occupies position 0, so adapter position 1 binds item 0 and position 3 binds
		// item 2.
		Course c = (Course) getItem(position - 1);

		String courseName = c.subjectCode + " " + c.catalogNumber;

		ViewHolder vh = (ViewHolder) viewHolder;

		vh.title.setText(courseName);
		vh.leftImage.setVisibility(View.GONE);
		vh.rightImage.setVisibility(View.GONE);
		vh.subtitle.setText(c.description);
	}
	
	private View.OnClickListener getOnClickListener() {
		return v -> {
			// The clicked view's layout position still counts the header row, so the same
			// minus-one shift as in binding finds the course.
			int position = getRecyclerView().getChildLayoutPosition(v);
			Course selected = (Course) getItem(position - 1);

			String courseDetail = context.getResources().getString(R.string.course_detail_title);
			Intent intent = new Intent(context, CourseActivity.class);
			intent.putExtra("course", selected);
			intent.putExtra("title", courseDetail);
			intent.putExtra("fromCart", false);
			// The context may be an application rather than an activity, and Android requires the
			// new-task flag when an activity is started from a non-activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		};
	}

	@Override
	public String getSectionName(int index) {
		if(index == 0)
			return "";
		// Shift past the header so that index 1 names item 0; the header itself gets an empty
		// label.
		index--;
		return (((Course)getItem(index)).subjectCode + " " + ((Course)getItem(index)).catalogNumber);
	}

	@Override
	public int getItemCount() {
		// One extra slot is counted for the header, so an empty course list still shows the
		// header.
		return rowItems.size() + 1;
	}
}
