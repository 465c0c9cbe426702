/*
 * Writes a two-entry cart for term 2314, a CSC 110 lecture with its picked lab, through
 * CartCacheHelper. It reads the cart back through a new CartData whose id is
 * CartActivity.CART_CACHE_ID plus the term code. The test checks that the entries compare equal,
 * that the lab's main section is the very lecture object read back, and that the lecture's
 * selected and offered labs survive. Finally it starts HomeActivity and reads the drawer's term
 * rows to check how many courses each term's cart holds.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import edu.evsanix.UAgenda.AppData;
import edu.evsanix.UAgenda.AppTestBase;
import edu.evsanix.UAgenda.BaseApplication;
import edu.evsanix.UAgenda.HomeActivity;
import edu.evsanix.UAgenda.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A term's cart is kept in the cache folder, read back after a restart and counted in the drawer. */
@Config(qualifiers = "w360dp-h1200dp")
public class CartPersistenceTest extends AppTestBase {

    @Test
    public void cartOfATermIsReadBackAndCountedPerTermInTheDrawer() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        Course csc110 = Catalog.course("CSC", "110", 2314);
        CartDataContainer lecture = Catalog.section(csc110, "001");
        CartDataContainer lab = Catalog.section(csc110, "001A");
        // Two offered labs go in the first list and no discussions in the second. The size of 2
        // read later through LAB_INDEX comes from here.
        lecture.setAllFollowUp(new ArrayList[]{new ArrayList<>(Arrays.asList(lab.detail, Catalog.section(csc110, "001B").detail)),
                new ArrayList<CourseDetail>()});
        lecture.addToSelectedFollowUp(lab.detail);
        lab.setMainSection(lecture);
        AppData cache = new CartCacheHelper(app).getCacheWithTerm(2314);
        cache.content = new ArrayList<>(Arrays.asList(lecture, lab));
        cache.writeCache();

        // A fresh data object, as after a restart, reads the entries back with their links intact.
        CartData restored = new CartData(CartActivity.CART_CACHE_ID + "_2314");
        restored.readCache();
        ArrayList<CartDataContainer> entries = (ArrayList<CartDataContainer>) restored.content;
        assertEquals(2, entries.size());
        // These are new objects read back from the cache, so they are compared with equals and not
        // by identity.
        assertTrue(entries.get(0).equals(lecture));
        assertTrue(entries.get(1).equals(lab));
        // After the round trip, the lab's main section is the same object as the lecture read
        // back, not a separate copy.
        assertSame(entries.get(0), entries.get(1).getMainSection());
        assertEquals("001A", entries.get(0).getSelectedFollowUp().get(0).section);
        assertEquals(2, entries.get(0).getAllFollowUp()[CourseActivity.LAB_INDEX].size());
        // Term 2321 was never written, so its cart reads as empty, apart from 2314's.
        assertTrue(((ArrayList<?>) new CartCacheHelper(app).getCacheWithTerm(2321).content).isEmpty());

        // The drawer's term rows (from position 5) count the top-level entries of each term's cart.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView drawer = home.findViewById(R.id.left_drawer);
        // The wait covers both the adapter count and the laid-out children, because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        waitFor(() -> drawer.getAdapter().getItemCount() == 9 && drawer.getChildCount() == 9);
        Map<String, String> counts = new LinkedHashMap<>();
        // Each of the four rows maps its term name to its counter text.
        for (int i = 5; i < 9; i++) {
            View row = drawer.findViewHolderForAdapterPosition(i).itemView;
            counts.put(((TextView) row.findViewById(R.id.drawer_item_text)).getText().toString(),
                    ((TextView) row.findViewById(R.id.term_counter)).getText().toString());
        }
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("Winter 2032", "0");
        expected.put("Summer 2032", "0");
        expected.put("Spring 2032", "0");
        // The only nonzero count belongs to the term with two stored entries, and it is 1, so the
        // lab is counted within its lecture.
        expected.put("Fall 2031", "1");
        assertEquals(expected, counts);
    }
}
