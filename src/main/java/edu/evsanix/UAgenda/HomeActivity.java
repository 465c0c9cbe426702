/*
 * Shows the terms on the home screen once the app has finished loading them. onCreate sets up the
 * drawer and marks the current term name as "home", builds the RecyclerView with an adapter that
 * has no data yet, then starts setupSemesters. setupSemesters polls termsLoaded every 500 ms on a
 * Handler until it is true, then passes the terms to the adapter. An empty list after loading
 * counts as a failure: it shows an empty image and a dialog that sends the app to the background.
 */
package edu.evsanix.UAgenda;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;

import edu.evsanix.UAgenda.UAgenda.Term;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity {

    private static final String TAG = "HomeActivity";

    private ArrayList<Term> terms;
    private HomeTermAdapter adapter;
    private ProgressBar progressBar;

    // delay in ms before checking to see if the terms are done loading
    private static final int REFRESH_TIME = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        super.onCreateDrawer();
        // The drawer's cart row reads this name to decide whether to ask for a term before opening
        // the cart.
        setCurTermName("home");

        // set up the RecyclerView
        RecyclerView recyclerView = findViewById(R.id.home_terms_recycler_view);
        // The terms field is still null here. setupSemesters passes the real list later through
        // setListData.
        adapter = new HomeTermAdapter(this, terms);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        progressBar = findViewById(R.id.progress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The animated drawable replaces the default spinner only on Lollipop and later.
            progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(this, R.drawable.block_a_animation));
        }

        setupSemesters();
        Crashlytics.log(Log.VERBOSE, TAG, "onCreate()");
    }

    /**
     * Check every 0.5 seconds to see if the data is done loading.
     * Once the data is done, then pass it in to the adapter
     */
    private void setupSemesters() {
        // Terms are fetched again on each call, so the list handed to the adapter is the one
        // present once loading has finished.
        terms = getTerms();
        if (termsLoaded()) {
            progressBar.setVisibility(View.GONE);
            adapter.setListData(terms);
            // error has occurred
            if (terms.size() == 0) {
                ((ImageView) findViewById(R.id.background_image)).setImageResource(R.drawable.empty_cart);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("There was a problem loading the data needed for UAgenda. Please try again later.")
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // OK moves the whole task to the background instead of finishing
                                // the activity. The dialog cannot be cancelled, so this is the
                                // only way out.
                                HomeActivity.this.moveTaskToBack(true);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        else {
            // Created on the main thread in onCreate, so the Runnable runs on the UI thread and
            // can touch views.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Polling ends with the activity.
                    if (isDestroyed()) {
                        return;
                    }
                    if (!termsLoaded()) {
                        // Reposts the same Runnable, so polling keeps going until termsLoaded is
                        // true.
                        handler.postDelayed(this, REFRESH_TIME);
                    } else {
                        // Calling setupSemesters again reuses the same path, including the check
                        // for an empty list, once loading is done.
                        setupSemesters();
                    }
                }
            }, REFRESH_TIME);
        }
    }
}
