/*
 * Checks that swapping one lecture's lab replaces only that lab. Two lecture and lab pairs are
 * added through the course screen's add buttons. Then a second CourseActivity opens in swap mode
 * for the lecture of the last lab. Tapping another lab there must change that pair alone, keep its
 * links between the lab and its main section, and close the picker. The cart is read back through
 * CartAddTest's helpers after each step.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import edu.evsanix.UAgenda.AppTestBase;
import edu.evsanix.UAgenda.BaseApplication;
import edu.evsanix.UAgenda.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Swapping the lab of a lecture in the cart for another lab of that lecture. */
public class SwapTest extends AppTestBase {

    @Test
    public void swapReplacesOnlyThatLecturesLab() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.setCurrentTermCode(2314);
        Intent open = new Intent(app, CourseActivity.class).putExtra("title", "Course Details")
                .putExtra("course", CourseScreenTest.course("CSC", "110", 2314));
        CourseActivity course = Robolectric.buildActivity(CourseActivity.class, open).setup().get();
        waitFor(() -> find(course, "Lecture Section 001") != null);
        // Each add appends the lecture and then its lab, so the cart reads 002, 002A, 001, 001B.
        add(course, "Lecture Section 002", "Laboratory Section 002A");
        add(course, "Lecture Section 001", "Laboratory Section 001B");
        List<CartDataContainer> cart = CartAddTest.cart();
        assertEquals(asList("002", "002A", "001", "001B"), CartAddTest.sections(cart));

        // Swap mode takes the main section of entry 3, which is lecture 001, and the kind of
        // follow-up to replace.
        Intent swap = new Intent(app, CourseActivity.class).putExtra("swap", true)
                .putExtra("dataToModify", cart.get(3).getMainSection()).putExtra("typeOfSwap", "Laboratory");
        CourseActivity picker = Robolectric.buildActivity(CourseActivity.class, swap).setup().get();
        assertEquals("Select a Lab", ((TextView) picker.findViewById(R.id.followup_title)).getText().toString());
        // The picker offers only lecture 001's labs, so lab 002A from the other lecture is absent.
        assertNull(find(picker, "Laboratory Section 002A"));
        ((View) find(picker, "Laboratory Section 001A").getParent()).findViewById(R.id.add_button).performClick();
        settle();

        // Picking a lab ends the picker.
        assertTrue(picker.isFinishing());
        cart = CartAddTest.cart();
        // The new lab takes 001B's place in the cart, and lecture 002's pair is unchanged.
        assertEquals(asList("002", "002A", "001", "001A"), CartAddTest.sections(cart));
        // The lab points to the very lecture object held in the cart, and that lecture has exactly
        // one follow-up, the new one.
        assertSame(cart.get(2), cart.get(3).getMainSection());
        assertEquals("001A", cart.get(2).getSelectedFollowUp().get(0).section);
        assertEquals(1, cart.get(2).getSelectedFollowUp().size());
        assertTrue(cart.get(0).hasAsFollowUp(cart.get(1)));
        assertFalse(cart.get(0).hasAsFollowUp(cart.get(3)));

        // a lecture with no lab picked matches no entry, though others have labs
        CartDataContainer bare = new CartDataContainer(cart.get(2).course, cart.get(2).detail);
        // The fresh lecture has no selected follow-up, so it matches no entry and all four entries
        // stay.
        assertEquals(4, CartDataContainer.remove(new ArrayList<>(cart), bare, "Laboratory").size());
    }

    /** Taps the lecture's add button, then the lab's in the picker that follows. */
    private static void add(CourseActivity a, String lecture, String lab) {
        ((View) find(a, lecture).getParent()).findViewById(R.id.add_lecture_to_cart).performClick();
        // Settling after the lecture tap lets the lab picker open before its add button is looked
        // up.
        settle();
        ((View) find(a, lab).getParent()).findViewById(R.id.add_button).performClick();
        settle();
    }

    private static TextView find(CourseActivity a, String text) {
        // The search is limited to the details layout, so text outside it is never matched.
        return CourseScreenTest.find(a.findViewById(R.id.class_details_base_linear_layout), text);
    }
}
