/*
 * Tests CourseActivity, which shows a course's sections with status, seats and meetings, and whose
 * rows launch other apps. The open helper starts the activity with the course and title extras. It
 * then waits until either the first lecture heading or the no-results notice shows. The find and
 * texts helpers walk the view tree depth first to read what is on screen. Each row action is
 * checked through the next Intent the activity started. The course helper here returns a course
 * taken from the subject's course list with no sections attached, so the screen fetches the
 * sections itself.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import courseapi.CourseApiServer;

import edu.evsanix.UAgenda.AppTestBase;
import edu.evsanix.UAgenda.HomeActivity;
import edu.evsanix.UAgenda.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course screen: sections with status, meetings and seats, and the row actions. */
public class CourseScreenTest extends AppTestBase {

    @Test
    public void showsSectionsAndSendsRowActions() throws Exception {
        // The course comes only from the list query, so any sections shown must come from the
        // screen's own detail fetch.
        CourseActivity a = open(course("CSC", "110", 2314));
        View screen = a.findViewById(R.id.class_details_base_linear_layout);
        assertEquals("CSC 110", textOf(a, R.id.text_class_number));
        assertEquals("4 Units", textOf(a, R.id.text_units));
        // A single date range sits at the top when every meeting shares it. Compare the CHEM 151
        // case below, where this view is hidden.
        assertEquals("08/20/2031 - 12/15/2031", textOf(a, R.id.text_class_date));
        // Flattened in depth-first order: heading, status, place, days and time, instructor, then
        // the availability labels, then their values. The values give 150 - 131 = 19 available
        // seats.
        assertEquals(asList("Lecture Section 001", "Open", "Gould-Simpson 701", "Mo/We 10:00 AM - 10:50 AM", "Ada Lovelace",
                "Lecture Availability", "Class Capacity", "Enrollment Total", "Available Seats", "150", "131", "19"),
                texts(section(screen, "Lecture Section 001")));
        // The full lab, with 30 of 30 seats taken, shows 0 available seats and Closed.
        assertEquals(asList("Laboratory Section 001A", "Closed", "Gould-Simpson 228", "Fr 09:00 AM - 10:50 AM", "Ada Lovelace",
                "Laboratory Availability", "Class Capacity", "Enrollment Total", "Available Seats", "30", "30", "0"),
                texts(section(screen, "Laboratory Section 001A")));
        // Each of the two instructors is its own text. Only the first six texts are compared.
        assertEquals(asList("Lecture Section 002", "Wait List", "Integrated Learning Center 150", "Tu/Th 10:00 AM - 11:15 AM",
                "Alan Turing", "Grace Hopper"), texts(section(screen, "Lecture Section 002")).subList(0, 6));

        find(screen, "Integrated Learning Center 150").performClick();
        // Tapping the place starts an ACTION_VIEW map search whose filter is the meeting's
        // building id.
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("https://m.campus.example/default/device/small/map/search?filter=0070", map.getDataString());

        find(screen, "Mo/We 10:00 AM - 10:50 AM").performClick();
        Intent event = shadowOf(a).getNextStartedActivity();
        // The expected times are parsed in the JVM's default time zone with US AM and PM markers,
        // to match the begin and end extras the app sends.
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        // Tapping the meeting time opens a calendar event editor. The event starts on the first
        // meeting day at the meeting's start time and repeats weekly on its days, so Mo/We becomes
        // BYDAY=MO,WE.
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("CSC 110", event.getStringExtra("title"));
        assertEquals("Gould-Simpson 701", event.getStringExtra("eventLocation"));
        assertEquals(f.parse("08/20/2031 10:00 AM").getTime(), event.getLongExtra("beginTime", 0));
        assertEquals(f.parse("08/20/2031 10:50 AM").getTime(), event.getLongExtra("endTime", 0));
        assertEquals("FREQ=WEEKLY;BYDAY=MO,WE", event.getStringExtra("rrule"));

        // Tapping an instructor starts a people search, with the space in the name encoded as "+".
        find(screen, "Alan Turing").performClick();
        assertEquals("https://m.campus.example/current/people/search?search=Search&filter=Alan+Turing",
                shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void severalMeetingsAndTbaPlaces() throws Exception {
        CourseActivity a = open(course("CHEM", "152", 2321));
        View screen = a.findViewById(R.id.class_details_base_linear_layout);
        // A section with several meetings labels them "Meeting 1", "Meeting 2" and so on. A
        // meeting without a place or time shows TBA for each.
        assertEquals(asList("Lecture Section 001", "Open", "Meeting 1", "Chemistry 134", "Tu/Th 09:30 AM - 10:45 AM",
                "Linus Pauling", "Meeting 2", "TBA", "TBA", "Linus Pauling"),
                texts(section(screen, "Lecture Section 001")).subList(0, 10));
        // A TBA place starts no activity.
        find(screen, "TBA").performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        // Labs start a week after the lecture, so each meeting shows its own dates.
        CourseActivity chem = open(course("CHEM", "151", 2314));
        // The meetings in CHEM 151 begin on different dates, so the shared date at the top is
        // hidden.
        assertEquals(View.GONE, chem.findViewById(R.id.text_class_date).getVisibility());
        List<String> lab = texts(section(chem.findViewById(R.id.class_details_base_linear_layout), "Laboratory Section 001A"));
        // subList(1, 5) skips the heading and takes status, place, time and the meeting's own date
        // range.
        assertEquals(asList("Wait List", "Koffler 216", "Tu 01:00 PM - 03:50 PM", "08/27/2031 - 12/15/2031"), lab.subList(1, 5));
    }

    @Test
    public void unknownCourseOrNoConnectionShowsNotice() throws Exception {
        // A course made from bare JSON, with a number the catalogue does not list. Its detail
        // fetch finds no sections, so the screen shows no results rather than no internet.
        Course none = new Course(new JSONObject().put("ns1:subject_code", "CSC").put("ns1:catalog_nbr", "999")
                .put("ns1:descr", "Nothing"), "https://courses-api.example/courses?subject_code=CSC&term_code=2314", 2314);
        CourseActivity a = open(none);
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_results_found).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.no_internet_found).getVisibility());

        Course csc = course("CSC", "110", 2314);
        // A null active network makes the app see itself as offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        CourseActivity offline = Robolectric.buildActivity(CourseActivity.class, intent(csc)).setup().get();
        // Runs any pending work before the notice and the request log are checked.
        settle();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.no_internet_found).getVisibility());
        // When offline, the screen must not even ask for CSC 110's details.
        assertFalse(CourseApiServer.requests().toString().contains("catalog_nbr=110"));
    }

    @Test
    public void fullOpenSectionIsWaitListAndUnitsMayBeText() throws Exception {
        Course math = Catalog.course("MATH", "110", 2314);
        // The first MATH 110 section reads Open and the second reads Wait List.
        assertEquals("Open", math.courseDetails.get(0).enrollmentStatusDescription);
        assertEquals("Wait List", math.courseDetails.get(1).enrollmentStatusDescription);
        // Units are kept as text, so a range such as "3-4" survives.
        assertEquals("3-4", Catalog.course("CSC", "245", 2314).courseDetails.get(0).units);
        // containsDetails finds a detail that is already in the course's own list.
        assertTrue(math.containsDetails(math.courseDetails.get(1)));
    }

    @Test
    public void screenWithoutCourseOpensHomeAndRecreatedScreenKeepsOneDetailsView() throws Exception {
        // An intent without a course extra sends the user to HomeActivity instead.
        CourseActivity none = Robolectric.buildActivity(CourseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class)).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());

        ActivityController<CourseActivity> rotated = Robolectric.buildActivity(CourseActivity.class, intent(course("CSC", "110", 2314))).setup();
        waitFor(() -> find(rotated.get().findViewById(R.id.main_layout), "Lecture Section 001") != null);
        // recreate() stands in for a rotation. The wait repeats because the new activity instance
        // has to draw its sections again.
        rotated.recreate();
        waitFor(() -> find(rotated.get().findViewById(R.id.main_layout), "Lecture Section 001") != null);
        ViewGroup details = rotated.get().findViewById(R.id.class_details_base_linear_layout);
        // After recreation, exactly one fragment and one copy of the lecture heading must exist. A
        // second details fragment added on recreate would break both counts.
        assertEquals(1, rotated.get().getSupportFragmentManager().getFragments().size());
        assertEquals(1, texts(details).stream().filter("Lecture Section 001"::equals).count());

        // Leaving before the sections arrive: they are not drawn on the closed screen.
        List<Runnable> loads = new ArrayList<>();
        // AsyncTasks are collected instead of run. The activity can then go through its whole
        // lifecycle to destroy before any load finishes.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Robolectric.buildActivity(CourseActivity.class, intent(course("CSC", "210", 2314))).setup().pause().stop().destroy();
        // Runs the loads after destroy. The test passes only if drawing their results on the
        // closed screen throws nothing.
        loads.forEach(Runnable::run);
        settle();
    }

    static Course course(String subject, String number, int term) {
        CourseData list = new CourseData("https://courses-api.example/courses?subject_code=" + subject + "&term_code=" + term);
        list.fetch();
        // Takes the course straight from the list answer and loads no sections. An unknown number
        // fails the test with an AssertionError.
        for (Object item : (List<?>) list.content) {
            if (((Course) item).catalogNumber.equals(number)) {
                return (Course) item;
            }
        }
        throw new AssertionError("no course " + number);
    }

    private static Intent intent(Course course) {
        return new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class)
                .putExtra("course", course).putExtra("title", "Course Details");
    }

    private static CourseActivity open(Course course) {
        CourseActivity a = Robolectric.buildActivity(CourseActivity.class, intent(course)).setup().get();
        // A course that has sections but no "Lecture Section 001" meets neither condition, so this
        // wait would run out.
        waitFor(() -> a.findViewById(R.id.no_results_found).getVisibility() == View.VISIBLE
                || find(a.findViewById(R.id.main_layout), "Lecture Section 001") != null);
        return a;
    }

    private static String textOf(CourseActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The lecture or lab block whose heading is the given text. */
    private static View section(View screen, String heading) {
        // Relies on the layout: the heading's grandparent is the block for that section.
        return (View) find(screen, heading).getParent().getParent();
    }

    /**
     * Searches depth first in pre-order and returns the first TextView whose text equals the given
     * text, or null if none does. Buttons count too, as they are TextViews.
     */
    static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Gathers every TextView's text in the same pre-order as find, so list positions follow the
     * screen from top to bottom.
     */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }
}
