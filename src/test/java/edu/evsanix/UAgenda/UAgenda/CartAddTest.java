/*
 * Opens CourseActivity for a course of term 2314 and clicks the cart buttons in its section
 * headings. It then checks the texts shown, the cart cached for the term, and the follows recorded
 * by CourseApiServer. Adding a lecture that has labs or discussions opens a follow-up picker, and
 * the chosen section is linked to the lecture in the cart. The offline test turns shadow
 * connectivity off and on to check that adds and removals made without a connection reach the
 * server, in order, with the next request. Helpers find views by their visible text through
 * CourseScreenTest.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import courseapi.CourseApiServer;

import edu.evsanix.UAgenda.AppTestBase;
import edu.evsanix.UAgenda.BaseApplication;
import edu.evsanix.UAgenda.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Adding a lecture, with its lab or discussion, to the cart from the course screen. */
public class CartAddTest extends AppTestBase {
    private BaseApplication app;

    @Before
    public void term() {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Every test works in term 2314: open() builds its course for that term and cart() reads
        // that term's cache.
        app.setCurrentTermCode(2314);
    }

    @Test
    public void addLectureWithLab() {
        CourseActivity a = open("CSC", "110");
        header(a, "Lecture Section 001").findViewById(R.id.add_lecture_to_cart).performClick();
        settle();
        // The picker is the parent of the follow-up title, and the section headings inside it are
        // its options.
        View picker = (View) a.findViewById(R.id.followup_title).getParent();
        assertEquals("Select a Lab", ((TextView) a.findViewById(R.id.followup_title)).getText().toString());
        assertEquals(asList("Laboratory Section 001A", "Laboratory Section 001B"),
                CourseScreenTest.texts(picker).stream().filter(t -> t.contains(" Section ")).collect(Collectors.toList()));

        // Picking 001B, not the first lab, shows that the cart stores the lab actually chosen.
        header(a, "Laboratory Section 001B").findViewById(R.id.add_button).performClick();
        settle();
        View container = a.findViewById(R.id.layout_container);
        assertNotNull(find(container, "You have added CSC 110 to your agenda."));
        assertNotNull(find(container, "UNDO"));
        List<CartDataContainer> cart = cart();
        assertEquals(asList("001", "001B"), sections(cart));
        // The lab entry holds the very same lecture object as its main section, not an equal copy.
        assertSame(cart.get(0), cart.get(1).getMainSection());
        assertEquals("001B", cart.get(0).getSelectedFollowUp().get(0).section);
        // Follows reach the server after the click, so the test waits until both the lecture and
        // the lab are recorded.
        waitFor(() -> CourseApiServer.follows().size() == 2);
        assertEquals(asList("2314 CSC 110 001", "2314 CSC 110 001B"), follows());
    }

    @Test
    public void lectureInCartSaysSo() {
        CourseActivity a = open("CSC", "245");
        View header = header(a, "Lecture Section 001");
        header.findViewById(R.id.add_lecture_to_cart).performClick();
        settle();
        assertEquals(asList("001"), sections(cart()));
        // With the lecture already in the cart, its heading shows the remove button. A click on it
        // from this screen leaves the cart unchanged and only says the course is already there.
        header.findViewById(R.id.remove_lecture_from_cart).performClick();
        settle();
        assertNotNull(find(a.findViewById(R.id.layout_container), "CSC 245 is already in your agenda."));
        assertEquals(asList("001"), sections(cart()));

        // A new screen for the course must also show the lecture as in the cart.
        CourseActivity again = open("CSC", "245");
        // A screen built after the add still shows the remove button, so that state comes from the
        // cart and not from the first screen's views.
        assertEquals(View.VISIBLE, header(again, "Lecture Section 001").findViewById(R.id.remove_lecture_from_cart).getVisibility());
    }

    @Test
    public void undoOfAddRemovesLectureAndDiscussion() {
        CourseActivity a = open("CSC", "210");
        header(a, "Lecture Section 001").findViewById(R.id.add_lecture_to_cart).performClick();
        settle();
        // CSC 210 offers discussions instead of labs, so the picker title changes.
        assertEquals("Select a Discussion", ((TextView) a.findViewById(R.id.followup_title)).getText().toString());
        header(a, "Discussion Section 001A").findViewById(R.id.add_button).performClick();
        settle();
        assertEquals(asList("001", "001A"), sections(cart()));

        // UNDO is the snackbar's action, found by its text.
        find(a.findViewById(R.id.layout_container), "UNDO").performClick();
        settle();
        assertEquals(asList(), sections(cart()));
        assertNotNull(find(a.findViewById(R.id.layout_container), "CSC 210 removed from agenda"));
        // Undo must also set the heading back to its add button.
        assertEquals(View.VISIBLE, header(a, "Lecture Section 001").findViewById(R.id.add_lecture_to_cart).getVisibility());
        // The screen is redrawn for the restored cart with each section once.
        assertEquals(asList("Lecture Section 001", "Discussion Section 001A", "Discussion Section 001B"),
                CourseScreenTest.texts(a.findViewById(R.id.main_layout)).stream().filter(t -> t.contains(" Section ")).collect(Collectors.toList()));
    }

    @Test
    public void followsMadeWithoutConnectionAreSentWithTheNext() {
        CourseActivity a = open("MATH", "110");
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // Clearing the active network makes the app see no connection. The original NetworkInfo is
        // kept so it can be restored later.
        connectivity.setActiveNetworkInfo(null);
        header(a, "Lecture Section 001").findViewById(R.id.add_lecture_to_cart).performClick();
        settle();
        // Offline, the lecture still goes into the cart but no follow is sent, and a dialog says
        // so.
        assertEquals(app.getString(R.string.unable_to_add), dialogMessage());
        assertEquals(asList("001"), sections(cart()));
        assertEquals(asList(), follows());

        connectivity.setActiveNetworkInfo(network);
        header(a, "Lecture Section 002").findViewById(R.id.add_lecture_to_cart).performClick();
        // This online add carries the queued follow for 001 along with the new one for 002, so
        // both arrive.
        waitFor(() -> CourseApiServer.follows().size() == 2);
        assertEquals(asList("2314 MATH 110 001", "2314 MATH 110 002"), follows());

        // Removals, as the cart screen makes them, are queued and sent the same way.
        connectivity.setActiveNetworkInfo(null);
        // Index 0 is the first cached entry, here section 001.
        remove(a, 0);
        assertEquals(app.getString(R.string.unable_to_remove), dialogMessage());
        // The offline removal is only queued, so the server still holds both follows.
        assertEquals(2, follows().size());
        connectivity.setActiveNetworkInfo(network);
        remove(a, 0);
        // The second removal, of 002 (by then at index 0), goes out together with the queued
        // removal of 001, leaving no follows.
        waitFor(() -> CourseApiServer.follows().isEmpty());
        assertEquals(asList(), sections(cart()));

        // An add queued without connection reaches the server before a later removal of it.
        connectivity.setActiveNetworkInfo(null);
        // The end state, with only 002 followed, holds only if the queued add of 001 reaches the
        // server before its removal.
        header(a, "Lecture Section 001").findViewById(R.id.add_lecture_to_cart).performClick();
        settle();
        connectivity.setActiveNetworkInfo(network);
        remove(a, 0);
        header(a, "Lecture Section 002").findViewById(R.id.add_lecture_to_cart).performClick();
        waitFor(() -> follows().equals(asList("2314 MATH 110 002")));
    }

    private void remove(CourseActivity a, int index) {
        // The snackbar is given the cart list and a view to attach to before itemRemoved is called
        // with the entry and its index. The cast assumes the cache holds an ArrayList.
        ArrayList<CartDataContainer> cart = (ArrayList<CartDataContainer>) cart();
        CartSnackbar snackbar = new CartSnackbar(a);
        snackbar.setAllCartData(cart);
        snackbar.setAttachTo(a.findViewById(R.id.layout_container));
        snackbar.itemRemoved(cart.get(index), index);
        settle();
    }

    private static String dialogMessage() {
        // Reads the message view of the most recently shown dialog only.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private CourseActivity open(String subject, String number) {
        // Builds the intent the screen is opened with: a title extra and a course built by
        // CourseScreenTest for term 2314.
        Intent intent = new Intent(app, CourseActivity.class).putExtra("title", "Course Details")
                .putExtra("course", CourseScreenTest.course(subject, number, 2314));
        CourseActivity a = Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
        // The screen counts as ready once the first lecture heading is drawn, since every test
        // clicks in it.
        waitFor(() -> find(a.findViewById(R.id.main_layout), "Lecture Section 001") != null);
        return a;
    }

    @SuppressWarnings("unchecked")
    static List<CartDataContainer> cart() {
        // A new CartCacheHelper on each call reads term 2314's cached cart as it stands at that
        // moment.
        return (List<CartDataContainer>) new CartCacheHelper((BaseApplication) RuntimeEnvironment.getApplication()).getCacheWithTerm(2314).content;
    }

    static List<String> sections(List<CartDataContainer> cart) {
        // Returns only the section codes, in cart order, e.g. [001, 001B] for a lecture and its
        // lab.
        return cart.stream().map(c -> c.detail.section).collect(Collectors.toList());
    }

    private static List<String> follows() {
        List<String> out = new ArrayList<>();
        for (Map<String, String> f : CourseApiServer.follows()) {
            out.add(f.get("term_code") + " " + f.get("subject_code") + " " + f.get("catalog_nbr") + " " + f.get("section"));
        }
        // Sorting makes the comparison independent of the order in which the server recorded
        // follows, e.g. "2314 CSC 110 001" sorts before "2314 CSC 110 001B".
        out.sort(null);
        return out;
    }

    /** The heading row (with its cart button) of the section titled so. */
    private static View header(CourseActivity a, String title) {
        // If no text under the class details layout matches the title, find() returns null and
        // getParent() throws.
        return (View) find(a.findViewById(R.id.class_details_base_linear_layout), title).getParent();
    }

    private static TextView find(View root, String text) {
        return CourseScreenTest.find(root, text);
    }
}
