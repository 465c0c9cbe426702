/*
 * Builds one landscape timetable row for a course on this creator's day. The row is full width,
 * and its left and right padding leave room for the other days, so the course blocks land in this
 * day's column. Each block is pushed down by its start time and sized by its meeting length. A
 * course that has already been displayed yields null.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import edu.evsanix.UAgenda.utils.AppConstants;

import java.util.ArrayList;

public class CartWeeklyItemCreator extends CartBaseItemCreator {

	public CartWeeklyItemCreator(Context context, ArrayList<CartDataContainer> possibleCourses, ArrayList<CartDataContainer> courses, String day, int dayStartingTime) {
		super(context, possibleCourses, courses, day, dayStartingTime);
	}

	@Override
	public LinearLayout getRow(CartDataContainer course) {
		LinearLayout holder = new LinearLayout(context);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// The columns share five sixths of the screen width, one seventh each: a 1080px screen
		// gives 900px, about 128.6px per column.
		float width = metrics.widthPixels;
		width = width * 5 / 6;
		float itemWidth = width / 7;
		Meeting dayMeeting = null;

		if (hasAlreadyBeenDisplayed(course)) return null;

		for (Meeting meeting : course.detail.meetings) {
			for (String days : meeting.daysOfWeek) {
				// column of this creator's day within the week
				int index = 0;
				// If day is not found, index ends up equal to the array length.
				for (String shortName : AppConstants.SHORT_NAMES) {
					if (shortName.equals(day)) break;
					else index += 1;
				}
				if (days.equals(day)) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					holder.setLayoutParams(params);
					// Example with 128.6px columns and index 2: left is round(124.6*2 - 4) = 245
					// and right is round(122.6*4 - 8) = 482.
					int leftPadding = Math.round((itemWidth - 4) * index - (index * 2));
					int rightPadding = Math.round((itemWidth - 6) * (6 - index) - ((6 - index) * 2));
					holder.setPadding(leftPadding, 0, rightPadding, 0);
					// The last matching meeting wins. dayMeeting stays null if none of the
					// course's meetings lists this day.
					dayMeeting = meeting;
				}
			}
		}

		// Both lists are reset for each row and read in parallel by position. They start with this
		// course and its meeting for the day, and setIntersections can add more.
		intersections = new ArrayList<>();
		intersectedMeetings = new ArrayList<>();
		intersections.add(course);
		intersectedMeetings.add(dayMeeting);

		setIntersections(dayMeeting, day);

		for (CartDataContainer cont : intersections) {
			int position = intersections.indexOf(cont);
			int topPadding = getTopOffset(startHour, intersectedMeetings.get(position).getStartTimeAsDate());
			// The second argument is true when more than one course shares this row.
			holder.addView(getCourseLayout(cont, intersections.size() > 1, topPadding,
					intersectedMeetings.get(position).getMeetingLengthMinutes()));
		}

		return holder;
	}
}
