/*
 * Shows the search screen with the navigation drawer and a search bar preset to a term. If the
 * launching intent names no term, the term with the latest end date is chosen and made the app's
 * current term.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.os.Bundle;

import edu.evsanix.UAgenda.BaseActivity;
import edu.evsanix.UAgenda.R;

public class SearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        super.onCreateDrawer();

        String initialTerm = getIntent().getStringExtra("term");

        setTitleText("Search", getString(R.string.search));

        if (initialTerm == null) {
            // A placeholder starts the comparison, and a term replaces the current pick only with
            // a strictly later end date.
            Term latestTerm = new Term("temp");
            for (Term indivTerm : getTerms()) {
                if (indivTerm.endDate.after(latestTerm.endDate)) {
                    latestTerm = indivTerm;
                }
            }
            initialTerm = latestTerm.getDescription();
            app.setCurrentTermCode(latestTerm.code);
        }

        showSearchBar(initialTerm);

    }

}
