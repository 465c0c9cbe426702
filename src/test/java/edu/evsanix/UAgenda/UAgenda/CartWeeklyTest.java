/*
 * Checks the cart's weekly tab and the day and time rules behind it. The interface test builds
 * lecture and lab pairs from the catalogue, links each pair both ways, and writes them to the
 * term's cart cache. It then opens CartActivity and reads the tab labels, the hour column and the
 * course blocks through the texts, blocks and backgrounds helpers. The other two tests call
 * Meeting and CartWeeklyData directly. In these, each day's courses and hour range are worked out
 * without any view.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import edu.evsanix.UAgenda.AppData;
import edu.evsanix.UAgenda.AppTestBase;
import edu.evsanix.UAgenda.BaseApplication;
import edu.evsanix.UAgenda.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weekly tab of the cart and the day and time rules it is drawn from. */
@Config(qualifiers = "w360dp-h640dp")
public class CartWeeklyTest extends AppTestBase {
    /** The text of the view with the given id in each child of the group. */
    private static List<String> texts(ViewGroup group, int id) {
        // Looks up the id inside each child's own subtree, so every child must contain a TextView
        // with that id. A child without one makes the cast or getText fail.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            out.add(((TextView) group.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The blocks in course_holder by course title. */
    private static Map<String, View> blocks(View week) {
        // course_holder holds rows, and each row is a group of blocks, so the walk has two levels.
        ViewGroup holder = week.findViewById(R.id.course_holder);
        // A TreeMap keeps titles in sorted order. If a title appears more than once, the later
        // block overwrites the earlier one.
        Map<String, View> out = new TreeMap<>();
        for (int row = 0; row < holder.getChildCount(); row++) {
            ViewGroup rowView = (ViewGroup) holder.getChildAt(row);
            for (int i = 0; i < rowView.getChildCount(); i++) {
                // Entry i of the row's title list belongs to child i, because texts walks the
                // children in the same order.
                out.put(texts(rowView, R.id.course_title).get(i), rowView.getChildAt(i));
            }
        }
        return out;
    }

    /** Title=background of each block: red when it overlaps another, cactus otherwise. */
    private static String backgrounds(View week) {
        // Sorted by title, the output is stable, for example "{CSC 110=red, CSC 210=red, MATH
        // 110=cactus}".
        Map<String, String> out = new TreeMap<>();
        blocks(week).forEach((title, block) -> {
            // The shadow reports the drawable resource the background was inflated from, which is
            // how the red and cactus states are told apart.
            int id = shadowOf(block.getBackground()).getCreatedFromResId();
            // Any other background is written as its numeric resource id, so a failing assertion
            // shows what was drawn instead.
            out.put(title, id == R.drawable.cart_weekly_item_red ? "red" : id == R.drawable.cart_weekly_item_cactus ? "cactus" : "" + id);
        });
        return out.toString();
    }

    @Test
    public void weekShowsMondayWithOverlapsInRedAndTellsOfADayWithoutClasses() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The term is set before the cache is read or written, so both the cache and the activity
        // use term 2314.
        app.setCurrentTermCode(2314);
        app.setCurrentHeroByTermCode("2314");
        Course csc110 = Catalog.course("CSC", "110", 2314);
        CartDataContainer lecture = Catalog.section(csc110, "001");
        CartDataContainer lab = Catalog.section(csc110, "001A");
        // The link goes both ways: the lab becomes the lecture's selected follow-up, and the
        // lecture becomes the lab's main section.
        lecture.addToSelectedFollowUp(lab.detail);
        lab.setMainSection(lecture);
        CartDataContainer csc210 = Catalog.section(Catalog.course("CSC", "210", 2314), "001");
        CartDataContainer evening = Catalog.section(Catalog.course("CSC", "210", 2314), "001B");
        // Only the first meeting of the 001B section is moved to the evening. Later on Thursday,
        // this pushes the hour column out to 8pm.
        evening.detail.meetings.get(0).startTime = "06:00 PM";
        evening.detail.meetings.get(0).endTime = "08:50 PM";
        csc210.addToSelectedFollowUp(evening.detail);
        evening.setMainSection(csc210);
        // The cache content is replaced, then written, before the activity is built, so the
        // entries are in place when it sets up.
        AppData cache = new CartCacheHelper(app).getCacheWithTerm(2314);
        cache.content = new ArrayList<>(Arrays.asList(lecture, lab, csc210, evening,
                Catalog.section(Catalog.course("MATH", "110", 2314), "001")));
        cache.writeCache();

        CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();
        View week = activity.findViewById(R.id.cart_weekly_content_base);
        ViewGroup tabs = week.findViewById(R.id.tab_holder);
        RecyclerView times = week.findViewById(R.id.graph_times_list);
        // Waits until the RecyclerView has a child view for every hour row, so that texts reads
        // the whole column.
        waitFor(() -> times.getChildCount() == times.getAdapter().getItemCount());
        // The selected day shows its full name and the others show two letters. Monday is the day
        // selected when the screen opens.
        assertEquals(Arrays.asList("Su", "Monday", "Tu", "We", "Th", "Fr", "Sa"), texts(tabs, R.id.tabText));
        // Ten rows, from 8am to 5pm, cover the day's classes.
        assertEquals(Arrays.asList("8am", "9am", "10am", "11am", "12pm", "1pm", "2pm", "3pm", "4pm", "5pm"),
                texts(times, R.id.time_text));
        // CSC 110 (10:00-10:50) and CSC 210 (10:30-11:20) overlap, MATH 110 (9:00-9:50) does not.
        assertEquals("{CSC 110=red, CSC 210=red, MATH 110=cactus}", backgrounds(week));
        // One dp per minute: MATH 110 starts 60 minutes below 8am and lasts 50.
        View math = blocks(week).get("MATH 110");
        // The expected sizes use the activity's own display density, so the check holds at any
        // density. The int cast truncates the same way as a pixel size.
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics());
        // MATH 110 starts at 9:00, which is 60 minutes after the 8am top row, so the margin is 60
        // dp.
        assertEquals((int) (60 * dp), ((ViewGroup.MarginLayoutParams) math.getLayoutParams()).topMargin);
        assertEquals((int) (50 * dp), math.getLayoutParams().height);

        // Child 0 is Sunday. Clicking it selects Sunday and shortens Monday back to "Mo".
        tabs.getChildAt(0).performClick();
        assertEquals(Arrays.asList("Sunday", "Mo", "Tu", "We", "Th", "Fr", "Sa"), texts(tabs, R.id.tabText));
        TextView none = week.findViewById(R.id.no_classes_day);
        assertEquals(View.VISIBLE, none.getVisibility());
        // The message names the selected day, and the graph is hidden while the message shows.
        assertEquals(activity.getString(R.string.no_classes_for, "Sunday"), none.getText().toString());
        assertEquals(View.GONE, week.findViewById(R.id.graph_scroller).getVisibility());

        // Friday: the lab (9:00-10:50) overlaps both CSC 210 and MATH 110.
        tabs.getChildAt(5).performClick();
        // Friday has classes, so the message hides again and the graph scroller comes back.
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(View.VISIBLE, week.findViewById(R.id.graph_scroller).getVisibility());
        assertEquals("{CSC 110=red, CSC 210=red, MATH 110=red}", backgrounds(week));

        // Thursday's discussion ends at 8:50 PM: the hour column lays out every row to 8pm, past the screen's height.
        tabs.getChildAt(4).performClick();
        // The evening meeting ends at 8:50 PM, which gives hour 20. Rows from 8 to 20 inclusive
        // make 20 - 8 + 1 = 13.
        waitFor(() -> times.getChildCount() == 13);
        assertEquals(Arrays.asList("8am", "9am", "10am", "11am", "12pm", "1pm", "2pm", "3pm", "4pm", "5pm", "6pm", "7pm", "8pm"),
                texts(times, R.id.time_text));
    }

    /**
     * Builds the JSON shape that XML.toJSONObject gives for one meeting, with ns1 prefixes.
     * Instructor, dates and place are fixed, so only the days and times change between calls.
     */
    private static Meeting meeting(String days, String start, String end) throws Exception {
        return new Meeting(new JSONObject().put("ns1:InstructorCollection", new JSONObject().put("ns1:Instructor",
                new JSONObject().put("ns1:fullname", "Ada Lovelace").put("ns1:netid", "alovelace")))
                .put("ns1:days_of_week", days).put("ns1:start_time", start).put("ns1:end_time", end)
                .put("ns1:start_date", "08/20/2031").put("ns1:end_date", "12/15/2031")
                .put("ns1:location", "Gould-Simpson 701").put("ns1:bldg_id", 77));
    }

    @Test
    public void meetingDaysAndStrictOverlap() throws Exception {
        // The days string is cut into two-letter codes: "MoWeFr" gives Mo, We, Fr.
        assertEquals(Arrays.asList("Mo", "We", "Fr"), meeting("MoWeFr", "09:00 AM", "09:50 AM").daysOfWeek);
        // The odd trailing "T" in "TuT" yields no code, which leaves only Tu.
        assertEquals(Arrays.asList("Tu"), meeting("TuT", "09:00 AM", "09:50 AM").daysOfWeek);
        Meeting nine = meeting("Mo", "09:00 AM", "09:50 AM");
        // One meeting ending at 9:50 and the next starting at 9:50 only touch, so they do not
        // overlap. The same holds when the order is reversed.
        assertFalse(nine.isOverlapping(meeting("Mo", "09:50 AM", "10:40 AM")));
        assertFalse(meeting("Mo", "08:10 AM", "09:00 AM").isOverlapping(nine));
        // A single shared minute, 9:49 to 9:50, counts as an overlap.
        assertTrue(nine.isOverlapping(meeting("Mo", "09:49 AM", "10:40 AM")));
        // The times are compared on a 12-hour clock with AM and PM. 12:30 PM comes before 01:00
        // PM, so 12:30-1:20 and 1:00-1:50 share 20 minutes.
        assertTrue(meeting("Mo", "12:30 PM", "01:20 PM").isOverlapping(meeting("Mo", "01:00 PM", "01:50 PM")));
        // an end date that did not parse gives no date range
        Meeting noEnd = meeting("Mo", "09:00 AM", "09:50 AM");
        // The end date is cleared by hand, as it would be when it failed to parse.
        noEnd.endDate = null;
        assertNull(noEnd.getDateAsString());
    }

    @Test
    public void eachDayGetsItsCoursesAndHoursWithoutOnlineMeetings() throws Exception {
        CartDataContainer csc110 = Catalog.section(Catalog.course("CSC", "110", 2314), "001");
        CartDataContainer online = Catalog.section(Catalog.course("CSC", "245", 2314), "001");
        online.detail.meetings.get(0).location = "Online";
        CartDataContainer chemLab = Catalog.section(Catalog.course("CHEM", "151", 2314), "001B");
        CartWeeklyData data = new CartWeeklyData();
        // setupEachDay fills content with one container per weekday. Index 0 is Sunday, so 1 is
        // Monday, 3 is Wednesday and 4 is Thursday.
        data.setupEachDay(new ArrayList<>(Arrays.asList(csc110, online, chemLab)));
        CartWeeklyDataContainer[] days = (CartWeeklyDataContainer[]) data.content;

        assertEquals(Arrays.asList(csc110), days[1].getCourses());
        // The online section is still listed on its day, but it adds no hours.
        assertEquals(Arrays.asList(online), days[4].getCourses());
        // The courses on a day keep the order they had in the cart list.
        assertEquals(Arrays.asList(csc110, chemLab), days[3].getCourses());
        // Wednesday: 10:00-10:50 and 1:00-3:50 PM give hours 10 to 16; online-only Thursday and empty Sunday have none.
        assertEquals(Arrays.asList(10, 16, -1, -1, -1, -1), Arrays.asList(days[3].getStartTime(), days[3].getEndTime(),
                days[4].getStartTime(), days[4].getEndTime(), days[0].getStartTime(), days[0].getEndTime()));
        assertFalse(days[0].hasCourses());
    }
}
