/*
 * Drives the browsing screens under Robolectric: the home list of terms, a term's subjects, a
 * subject's courses, the drawer and the search screen, with CourseApiServer supplying the data.
 * Each test builds an activity, clicks a row, takes the intent that the click started and builds
 * the next activity from it. Between steps it waits on the main looper until rows are laid out.
 * Losing the network is simulated by replacing the default ProxySelector through refuse, and
 * restoreNetwork undoes that after each test.
 */
package edu.evsanix.UAgenda;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import edu.evsanix.UAgenda.UAgenda.SearchActivity;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's terms, term → subjects → courses, the drawer's rows, search, and all of it without a connection. */
@Config(qualifiers = "w360dp-h1000dp")
public class BrowseTest extends AppTestBase {

    /**
     * Set only by offline; it stays null in tests that keep the network.
     */
    private ProxySelector savedSelector;

    @After
    public void restoreNetwork() {
        // The null check skips the restore for tests that never went offline.
        if (savedSelector != null) {
            ProxySelector.setDefault(savedSelector);
        }
    }

    @Test
    public void homeListsTermsNotYetEndedNewestEndFirst() {
        // home has already waited for the terms, so the laid-out rows can be read directly.
        RecyclerView terms = home().findViewById(R.id.home_terms_recycler_view);
        // Fall 2020 has ended and is dropped
        assertEquals(Arrays.asList("Winter 2032", "Summer 2032", "Spring 2032", "Fall 2031"), titles(terms));
        // The first row, Winter 2032, shows its start and end dates joined by " - " as its
        // subtitle.
        assertEquals("12/18/2032 - 01/10/2033",
                ((ViewHolder) terms.findViewHolderForAdapterPosition(0)).subtitle.getText().toString());
    }

    @Test
    public void tappingTermOpensItsSubjects() {
        ListActivity subjects = openSubjects("Summer 2032");
        RecyclerView list = subjects.findViewById(R.id.list);
        // header first, then only the subjects with courses in that term
        assertEquals(Arrays.asList("[header]", "CSC", "MATH"), titles(list));
        // Position 0 is the list's header holder, which titles reports as "[header]".
        assertTrue(list.findViewHolderForAdapterPosition(0) instanceof AbstractAdapter.HeroHeader);
        assertEquals("Computer Science", ((ViewHolder) list.findViewHolderForAdapterPosition(1)).subtitle.getText().toString());
        assertEquals("Summer 2032 Subjects", ((TextView) subjects.findViewById(R.id.toolbar_title)).getText().toString());
        // Opening the subjects list made Summer 2032's code, 2322, the current term.
        assertEquals(2322, subjects.app.getCurrentTermCode());
    }

    @Test
    public void tappingSubjectOpensItsCourses() {
        ListActivity subjects = openSubjects("Fall 2031");
        RecyclerView list = subjects.findViewById(R.id.list);

        // Clicking the CSC row starts the courses list, which carries its own title extra.
        Intent csc = startedBy(subjects, row(list, "CSC"));
        assertEquals("CSC Courses", csc.getStringExtra("title"));
        assertEquals(Arrays.asList("[header]", "CSC 110", "CSC 210", "CSC 245"), titles(list(csc)));
        // a subject with one course in the term (the answer holds one course, not a list)
        assertEquals(Arrays.asList("[header]", "CHEM 151"), titles(list(startedBy(subjects, row(list, "CHEM")))));
    }

    @Test
    public void drawerListsMenuThenTermsLabelThenTerms() {
        RecyclerView drawer = home().findViewById(R.id.left_drawer);
        // The nine children are the row at position 0, three menu rows, the Terms label and four
        // terms.
        waitFor(() -> drawer.getChildCount() == 9);
        List<String> texts = new ArrayList<>();
        // Starts at 1 to skip position 0, so the compared list has eight entries.
        for (int i = 1; i < drawer.getAdapter().getItemCount(); i++) {
            View row = drawer.findViewHolderForAdapterPosition(i).itemView;
            TextView label = row.findViewById(R.id.term_separator_text);
            // A row whose separator label is visible is the label row, and it is written in angle
            // brackets.
            texts.add(label.getVisibility() == View.VISIBLE ? "<" + label.getText() + ">"
                    : ((TextView) row.findViewById(R.id.drawer_item_text)).getText().toString());
        }
        assertEquals(Arrays.asList("Home", "Search", "Cart", "<Terms>",
                "Winter 2032", "Summer 2032", "Spring 2032", "Fall 2031"), texts);

        // the label's row bound again for a term shows the term
        DrawerListAdapter.ViewHolder label = (DrawerListAdapter.ViewHolder) drawer.findViewHolderForAdapterPosition(4);
        ((DrawerListAdapter) drawer.getAdapter()).onBindViewHolder(label, 5);
        // Binding a term makes the text and course count visible again, so a recycled label row
        // does not keep them hidden.
        assertEquals(View.VISIBLE, label.text.getVisibility());
        assertEquals(View.VISIBLE, label.courseCount.getVisibility());
    }

    @Test
    public void drawerSearchInChosenTermListsItsMatches() {
        HomeActivity home = home();
        RecyclerView drawer = home.findViewById(R.id.left_drawer);
        // Waits until the Search row at position 2 has been laid out.
        waitFor(() -> drawer.findViewHolderForAdapterPosition(2) != null);
        drawer.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The click opens a dialog listing the terms in the drawer's order, where index 2 is
        // Spring 2032.
        ListView terms = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Spring 2032", terms.getAdapter().getItem(2).toString());
        terms.performItemClick(null, 2, 2);

        // Choosing a term starts the search screen, and its intent is built into a SearchActivity
        // here.
        Intent intent = shadowOf(home).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText bar = search.findViewById(R.id.lex_search_edittext);
        assertEquals("Search Spring 2032", bar.getHint().toString());
        bar.setText("csc");
        // The search button starts the results list with the typed text as "searchQuery" and
        // clears the bar.
        Intent results = startedBy(search, search.findViewById(R.id.searchButton));
        assertEquals("csc", results.getStringExtra("searchQuery"));
        assertEquals("", bar.getText().toString());
        // CSC 245 is not offered in Spring 2032
        assertEquals(Arrays.asList("[header]", "CSC 110", "CSC 210"), titles(list(results)));
    }

    @Test
    public void searchBarWithoutChosenTermSearchesLatestTermOnImeAction() {
        home();
        // Built without an intent, so no term has been chosen.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText bar = search.findViewById(R.id.lex_search_edittext);
        // With no term chosen, the hint and the current code fall back to the newest term, Winter
        // 2032 (2323).
        assertEquals("Search Winter 2032", bar.getHint().toString());
        assertEquals(2323, search.app.getCurrentTermCode());
        bar.setText("calculus");
        // The keyboard's search action starts the same results list as the button does.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // a single match (one course in the answer, not a list)
        assertEquals(Arrays.asList("[header]", "MATH 129"), titles(list(shadowOf(search).getNextStartedActivity())));
    }

    @Test
    public void searchWithNoMatchOrNoServerShowsNotice() throws IOException {
        HomeActivity home = home();
        // Fixes the term that both searches run in at 2314, Fall 2031.
        home.app.setCurrentTermCode(2314);
        assertEquals(home.getString(R.string.no_results), emptyNotice("biology"));
        offline();
        // With every connection refused, the search returns no list, so the failure notice shows.
        assertEquals(home.getString(R.string.search_failed), emptyNotice("csc"));
    }

    @Test
    public void withoutConnectionHomeShowsPlaceholderAndDialogAndTapRefreshes() throws IOException {
        // Reports no active network; connections are refused separately by offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        offline();
        HomeActivity home = home();
        RecyclerView terms = home.findViewById(R.id.home_terms_recycler_view);
        // The single row is the placeholder term shown when loading failed.
        assertEquals(Collections.singletonList("Terms could not be loaded\n\nClick to refresh when a connection is available"),
                titles(terms));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.unable_to_connect_first),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Tapping the placeholder refreshes, which here finishes home and starts HomeActivity
        // again.
        Intent restart = startedBy(home, terms.getChildAt(0));
        assertTrue(home.isFinishing());
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
    }

    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView terms = home.findViewById(R.id.home_terms_recycler_view);
        // termsLoaded alone is not enough: the rows must also be laid out before a test can read
        // them.
        waitFor(() -> home.termsLoaded() && terms.getChildCount() > 0);
        return home;
    }

    /** Taps the term on home and returns the subjects list it opens. */
    private static ListActivity openSubjects(String term) {
        HomeActivity home = home();
        Intent intent = startedBy(home, row(home.findViewById(R.id.home_terms_recycler_view), term));
        // The term row's intent names the term and titles the list after it.
        assertEquals(term, intent.getStringExtra("term"));
        assertEquals(term + " Subjects", intent.getStringExtra("title"));
        ListActivity subjects = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        // Called only for its wait, so the subjects are shown before the test reads them.
        list(subjects);
        return subjects;
    }

    private static Intent startedBy(Activity activity, View view) {
        view.performClick();
        // Robolectric records started activities instead of launching them; this returns the one
        // that the click started, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the ListActivity the intent names and waits for its rows (header and at least one). */
    private static RecyclerView list(Intent intent) {
        // Fails early if the click opened some other screen.
        assertEquals(ListActivity.class.getName(), intent.getComponent().getClassName());
        return list(Robolectric.buildActivity(ListActivity.class, intent).setup().get());
    }

    private static RecyclerView list(ListActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.list);
        // More than one child means the header plus at least one row.
        waitFor(() -> activity.termsLoaded() && rv.getChildCount() > 1);
        return rv;
    }

    /** Runs the search on the results screen and returns its notice; the list stays empty. */
    private static String emptyNotice(String query) {
        Intent intent = new Intent().putExtra("searchQuery", query).putExtra("title", "Search Results");
        ListActivity list = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        TextView notice = list.findViewById(R.id.list_empty_text);
        // Waits on the notice, since showList shows it only when there is no adapter.
        waitFor(() -> notice.getVisibility() == View.VISIBLE);
        // No adapter was set, which confirms the notice path rather than an empty list.
        assertNull(((RecyclerView) list.findViewById(R.id.list)).getAdapter());
        return notice.getText().toString();
    }

    private static View row(RecyclerView rv, String title) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = rv.getChildViewHolder(rv.getChildAt(i));
            if (holder instanceof ViewHolder && ((ViewHolder) holder).title.getText().toString().equals(title)) {
                return holder.itemView;
            }
        }
        // The message lists the visible titles, to show what was there instead.
        throw new AssertionError("no row " + title + " in " + titles(rv));
    }

    private static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = rv.getChildViewHolder(rv.getChildAt(i));
            // Any holder that is not the row ViewHolder type, such as the header, is recorded as
            // "[header]".
            out.add(holder instanceof ViewHolder ? ((ViewHolder) holder).title.getText().toString() : "[header]");
        }
        return out;
    }

    /**
     * Every connection refused, as on a phone without a network. The app fetches without looking at
     * the connectivity state, so a missing active network alone still lets the stand-in answer.
     */
    private void offline() throws IOException {
        // Every URI is refused, and the replaced selector is saved for restoreNetwork.
        savedSelector = refuse(uri -> true);
    }
}
