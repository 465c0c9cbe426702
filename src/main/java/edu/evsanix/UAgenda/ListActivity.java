/*
 * Shows one scrolling list whose rows come either from a background data load or from a course
 * search, then asks the application for an adapter that fits the list. onCreate sets the layout
 * and drawer and titles the toolbar from the intent extras. It takes the search path whenever a
 * "searchQuery" extra is present. Both paths end in showList, run from onPostExecute, which shows
 * either the adapter's rows or a notice text.
 */
package edu.evsanix.UAgenda;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import edu.evsanix.UAgenda.UAgenda.Course;
import edu.evsanix.UAgenda.UAgenda.SearchLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists terms, subjects or courses: those of the registered data source named by the "data"
 * extra, or the search results for the "searchQuery" extra in the current term.
 */
public class ListActivity extends BaseActivity {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Runs after setContentView, so the drawer is set up on the layout this screen has just
        // inflated.
        super.onCreateDrawer();

        Intent intent = getIntent();
        setTitleText(intent.getStringExtra("title"), app.currentTermName);
        // Records the term named by the "term" extra, which the subjects list opened from a term
        // row carries.
        setCurTermName(intent.getStringExtra("term"));

        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setupScrollingColorChange(true);

        String query = intent.getStringExtra("searchQuery");
        if (query != null) {
            search(query);
        } else {
            // Without a query, the "data" extra is the key under which the application holds the
            // AppData to load.
            load(app.getData(intent.getStringExtra("data")));
        }
    }

    private void load(final AppData data) {
        data.new GetData() {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // content is shown as whatever List the loader produced, with the data's own
                // emptyString as the notice.
                showList((List) data.content, data.emptyString);
            }
        }.execute();
    }

    private void search(String query) {
        new SearchLoader(query, app.getCurrentTermCode()) {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                ArrayList<Course> results = getSearchResults();
                // A null result means the search itself failed; a list, even an empty one, gets
                // the no-results notice instead.
                if (results == null) {
                    showList(null, getString(R.string.search_failed));
                } else {
                    showList(results, getString(R.string.no_results));
                }
            }
        }.execute();
    }

    /**
     * Shows the list through the application's adapter for its type, or the given text when there
     * is nothing to show.
     */
    private void showList(List list, String emptyText) {
        // A null adapter is the only case that shows the notice instead of rows.
        AbstractAdapter adapter = app.getAdapter(list, recyclerView);
        if (adapter == null) {
            TextView empty = findViewById(R.id.list_empty_text);
            empty.setText(emptyText);
            empty.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setAdapter(adapter);
        }
    }
}
