/*
 * Builds one daily row per cart item: the item plus every course that day whose meeting overlaps
 * it, found by the base class's recursive setIntersections, laid out side by side at offsets from
 * the starting hour.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Responsible for creating the daily view, the modification of the course data into viewable data.
 */
public class CartDailyItemCreator extends CartBaseItemCreator {

    public CartDailyItemCreator(Context context, ArrayList<CartDataContainer> allCartData, ArrayList<CartDataContainer> source, String day, int startingHour) {
        super(context, allCartData, source, day, startingHour);
    }

    @Override
    public LinearLayout getRow(CartDataContainer currentItem) {
        LinearLayout row = new LinearLayout(this.context);
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Items already grouped into an earlier row get null instead of a row.
        if (hasAlreadyBeenDisplayed(currentItem)) {
            return null;
        }

        Meeting currentToCompareWith = null;

        // If the item meets more than once that day, the last matching meeting is kept.
        for(Meeting meeting : currentItem.detail.meetings) {
            for(String s : meeting.daysOfWeek) {
                if(s.equals(this.day)) {
                    currentToCompareWith = meeting;
                }
            }
        }

        intersections = new ArrayList<>();
        intersectedMeetings = new ArrayList<>();

        // The two lists run in parallel: entry i of intersectedMeetings is the meeting that placed
        // entry i of intersections.
        intersections.add(currentItem);
        intersectedMeetings.add(currentToCompareWith);

        setIntersections(currentToCompareWith, this.day);

        int cursorIndex;
        for(CartDataContainer intersection : intersections) {
            cursorIndex = intersections.indexOf(intersection);
            // With startHour 8 and a 9:30 start the offset is (9-8)*60+30 = 90, used as dp.
            int topOffset = getTopOffset(startHour, intersectedMeetings.get(cursorIndex).getStartTimeAsDate());

            // A group of more than one course gets the red background; a lone course gets the
            // cactus one.
            row.addView(getCourseLayout(
                    intersection,
                    (intersections.size() > 1),
                    topOffset,
                    intersectedMeetings.get(cursorIndex).getMeetingLengthMinutes()
            ));
        }

        return row;
    }
}
