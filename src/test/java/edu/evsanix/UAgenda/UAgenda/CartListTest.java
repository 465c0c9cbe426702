/*
 * Tests CartActivity's list tab by writing a cart for term 2314 straight into the cache, then
 * building the activity and reading what its RecyclerView shows. Entries come from Catalog, and
 * withFollowUp links a main section with a picked follow-up the way the course screen does. Tests
 * act through a card's options dialog, the snackbar's undo action and the list's swipe callback.
 * They then check both the cached sections and the visible cards. Other tests check that an empty
 * cart shows the empty picture instead of the tabs and the view pager.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import courseapi.CourseApiServer;

import edu.evsanix.UAgenda.AppData;
import edu.evsanix.UAgenda.AppTestBase;
import edu.evsanix.UAgenda.BaseApplication;
import edu.evsanix.UAgenda.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list tab of the cart: cards, the options dialog, removal and swipe with undo, the empty cart. */
@Config(qualifiers = "w360dp-h1200dp")
public class CartListTest extends AppTestBase {
    /**
     * Shared by store() and cachedSections(), which both go through it to term 2314's cache.
     */
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

    private void store(CartDataContainer... entries) {
        // Setting the current term and hero to 2314, along with the cache, keeps the activity and
        // the stored cart on the same term.
        app.setCurrentTermCode(2314);
        app.setCurrentHeroByTermCode("2314");
        AppData cache = new CartCacheHelper(app).getCacheWithTerm(2314);
        cache.content = new ArrayList<>(Arrays.asList(entries));
        // Replaces the term's whole cart and writes it out, so nothing from an earlier store()
        // remains.
        cache.writeCache();
    }

    /** The main section and its picked follow-up, linked as CourseActivity.setCourseSectionAssociations does. */
    private static List<CartDataContainer> withFollowUp(String subject, String number, int type) throws Exception {
        Course course = Catalog.course(subject, number, 2314);
        CartDataContainer main = Catalog.section(course, "001");
        CartDataContainer picked = Catalog.section(course, "001A");
        // Two lists, one per follow-up kind. type chooses which list holds the offered sections
        // 001A and 001B, and the other list stays empty.
        ArrayList<CourseDetail>[] offered = new ArrayList[]{new ArrayList<CourseDetail>(), new ArrayList<CourseDetail>()};
        offered[type].addAll(Arrays.asList(picked.detail, Catalog.section(course, "001B").detail));
        main.setAllFollowUp(offered);
        // Only 001A is selected while two are offered. The offered list is what gives the card a
        // swap option, as CSC 245 without one shows.
        main.addToSelectedFollowUp(picked.detail);
        // The link runs both ways: the main section lists the pick, and the pick names the main
        // section.
        picked.setMainSection(main);
        // The main section comes first, then the pick, in the order they are stored.
        return Arrays.asList(main, picked);
    }

    /** MATH 129 001 + discussion 001A, CSC 110 001 + lab 001A, CSC 245 001. */
    private CartActivity openCart() throws Exception {
        List<CartDataContainer> cart = new ArrayList<>(withFollowUp("MATH", "129", CourseActivity.DISCUSSION_INDEX));
        cart.addAll(withFollowUp("CSC", "110", CourseActivity.LAB_INDEX));
        // CSC 245 gets no follow-up, so its card offers no swap.
        cart.add(Catalog.section(Catalog.course("CSC", "245", 2314), "001"));
        store(cart.toArray(new CartDataContainer[0]));
        CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();
        // Three cards for five entries, because each follow-up sits inside its lecture's card.
        waitFor(() -> list(activity).getChildCount() == 3);
        return activity;
    }

    private static RecyclerView list(CartActivity activity) {
        return activity.findViewById(R.id.cart_list_recycler);
    }

    /** Every visible text under the view, in order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view contributes nothing, and neither does anything beneath it.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static void undo(CartActivity activity) {
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle();
    }

    /** Taps the card, then the dialog's option (if given); returns the dialog's option labels. */
    private static List<String> chooseOption(View card, String option) {
        card.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The options are the title's siblings that come after it. The title is child 0 and is
        // skipped.
        ViewGroup menu = (ViewGroup) dialog.findViewById(R.id.dialog_title).getParent();
        List<String> labels = new ArrayList<>();
        for (int i = 1; i < menu.getChildCount(); i++) {
            // Each label is the first visible text of its row. labels grows in step with i, so
            // labels.get(i - 1) is the row just read.
            labels.add(texts(menu.getChildAt(i)).get(0));
            // When the option is null, no row matches, so nothing is clicked.
            if (labels.get(i - 1).equals(option)) {
                menu.getChildAt(i).performClick();
            }
        }
        settle();
        return labels;
    }

    private List<String> cachedSections() {
        List<String> out = new ArrayList<>();
        // Lists what is stored rather than what is shown, in stored order, e.g. "CSC 110 001A".
        for (CartDataContainer entry : (ArrayList<CartDataContainer>) new CartCacheHelper(app).getCacheWithTerm(2314).content) {
            out.add(entry.course.subjectCode + " " + entry.course.catalogNumber + " " + entry.detail.section);
        }
        return out;
    }

    @Test
    public void showsOneCardPerMainSectionWithItsFollowUpsInside() throws Exception {
        RecyclerView rv = list(openCart());

        // Sorted by subject: CSC before MATH, though MATH was stored first.
        assertEquals(Arrays.asList("CSC 110 Lecture - 001", "Introduction to Computer Programming I", "4 Units",
                "08/20/2031 - 12/15/2031", "Mo/We 10:00 AM - 10:50 AM", "Gould-Simpson 701", "Ada Lovelace",
                // the lab's units and dates equal the lecture's, so they are left out
                "Laboratory - 001A", "Fr 09:00 AM - 10:50 AM", "Gould-Simpson 228", "Ada Lovelace"), texts(rv.getChildAt(0)));
        // CSC 245 sorts between CSC 110 and MATH 129.
        assertEquals("CSC 245 Lecture - 001", texts(rv.getChildAt(1)).get(0));
        assertEquals("MATH 129 Lecture - 001", texts(rv.getChildAt(2)).get(0));
        // The discussion is searched for only inside the card's sub-section container, which
        // proves it is nested in the MATH card.
        assertTrue(texts(rv.getChildAt(2).findViewById(R.id.sub_section_info_container)).contains("Discussion - 001A"));

        // a card bound again for another course shows that course alone
        RecyclerView.ViewHolder card = rv.findViewHolderForAdapterPosition(0);
        // The card is rebound to position 1. Equal texts show that no CSC 110 row, lab included,
        // is left behind.
        rv.getAdapter().bindViewHolder(card, 1);
        assertEquals(texts(rv.getChildAt(1)), texts(card.itemView));
    }

    @Test
    public void cardOptionsOpenTheCourseInfoOrTheSwapOfItsFollowUp() throws Exception {
        CartActivity activity = openCart();
        RecyclerView rv = list(activity);

        // Card 0 is CSC 110, whose offered labs give it Swap Lab.
        assertEquals(Arrays.asList("View Info", "Swap Lab", "Remove from Cart", "Cancel"), chooseOption(rv.getChildAt(0), "View Info"));
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), info.getComponent().getClassName());
        // fromCart marks that the course screen was opened from the cart.
        assertTrue(info.getBooleanExtra("fromCart", false));
        Course shown = (Course) info.getSerializableExtra("course");
        assertEquals("CSC 110", shown.subjectCode + " " + shown.catalogNumber);
        // The course sent holds only the cart's sections, the lecture then the picked lab 001A,
        // two in all.
        assertEquals("001A", shown.courseDetails.get(1).section);
        assertEquals(2, shown.courseDetails.size());

        chooseOption(rv.getChildAt(0), "Swap Lab");
        Intent swap = shadowOf(activity).getNextStartedActivity();
        // The swap intent names the follow-up kind and carries the cart entry to change.
        assertTrue(swap.getBooleanExtra("swap", false));
        assertEquals("Laboratory", swap.getStringExtra("typeOfSwap"));
        assertEquals("CSC", ((CartDataContainer) swap.getSerializableExtra("dataToModify")).course.subjectCode);

        // Card 2 is MATH 129, whose follow-ups are discussions, so its option reads Swap
        // Discussion.
        assertEquals(Arrays.asList("View Info", "Swap Discussion", "Remove from Cart", "Cancel"), chooseOption(rv.getChildAt(2), "Swap Discussion"));
        swap = shadowOf(activity).getNextStartedActivity();
        assertEquals("Discussion", swap.getStringExtra("typeOfSwap"));

        // No follow-ups on offer: no swap option; Cancel only closes the dialog.
        assertEquals(Arrays.asList("View Info", "Remove from Cart", "Cancel"), chooseOption(rv.getChildAt(1), "Cancel"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void removeTakesTheCourseWithItsLabOutAndUndoPutsThemBack() throws Exception {
        CartActivity activity = openCart();

        // Removing the lecture's card takes its lab along, so both CSC 110 entries leave the
        // cache.
        chooseOption(list(activity).getChildAt(0), "Remove from Cart");
        // The cache keeps the stored order, with MATH first, even though the cards are sorted.
        assertEquals(Arrays.asList("MATH 129 001", "MATH 129 001A", "CSC 245 001"), cachedSections());
        waitFor(() -> list(activity).getChildCount() == 2);
        assertFalse(texts(list(activity)).contains("CSC 110 Lecture - 001"));
        assertTrue(texts(activity.findViewById(R.id.cart_base_layout)).contains("You have removed CSC 110 from your agenda."));
        // The removal is also sent to the server's remove_user_from_meeting.php endpoint.
        waitFor(() -> CourseApiServer.requests().contains("POST /app/user_meeting/remove_user_from_meeting.php"));

        undo(activity);
        // Undo puts the removed pair back at the end of the cache rather than in its old place.
        assertEquals(Arrays.asList("MATH 129 001", "MATH 129 001A", "CSC 245 001", "CSC 110 001", "CSC 110 001A"), cachedSections());
        waitFor(() -> list(activity).getChildCount() == 3);
        assertTrue(texts(list(activity)).contains("CSC 110 Lecture - 001"));
    }

    @Test
    public void swipingTheLastCardEmptiesTheCartUntilUndo() throws Exception {
        store(Catalog.section(Catalog.course("CSC", "245", 2314), "001"));
        CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();
        RecyclerView rv = list(activity);
        waitFor(() -> rv.getChildCount() == 1);

        // The swipe callback is read from the private mCallback field of the list's first item
        // decoration, the ItemTouchHelper.
        ItemTouchHelper.SimpleCallback swipe = ReflectionHelpers.getField(rv.getItemDecorationAt(0), "mCallback");
        RecyclerView.ViewHolder card = rv.getChildViewHolder(rv.getChildAt(0));
        // Cards can be swiped only to the right.
        assertEquals(ItemTouchHelper.RIGHT, swipe.getSwipeDirs(rv, card));
        swipe.onSwiped(card, ItemTouchHelper.RIGHT);
        settle();
        assertTrue(cachedSections().isEmpty());
        // Once the last entry is gone, the screen shows the empty container and hides the view
        // pager.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cart_empty_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewpager).getVisibility());

        undo(activity);
        assertEquals(Arrays.asList("CSC 245 001"), cachedSections());
        waitFor(() -> list(activity).getChildCount() == 1);
        // With the entry back, the pager returns and the empty container hides again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewpager).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cart_empty_container).getVisibility());
    }

    @Test
    public void anEmptyCartShowsTheEmptyPictureInsteadOfTheTabs() {
        // No cart is stored before this activity is built.
        CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.cart_empty_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewpager).getVisibility());
        // The tabs are hidden as well, not only the pager.
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());
    }
}
