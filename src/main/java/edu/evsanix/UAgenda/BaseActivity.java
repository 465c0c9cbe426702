/*
 * Provides the shared screen behaviour for the app's activities: a Play Services check, a
 * navigation drawer holding menu options and a term list, a search bar that opens ListActivity,
 * and a toolbar whose colour animates as content scrolls. The app field is set in onCreate and
 * read by nearly every other method, so onCreate must run first. A subclass sets its content view
 * and then calls onCreateDrawer, which builds the drawer, stores its adapter on the application
 * object and starts loading term data. Term data goes from AppData through getData into
 * refreshTermsList, which fills the adapter and sets the termsLoaded and disableDrawer flags.
 */
package edu.evsanix.UAgenda;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import edu.evsanix.UAgenda.UAgenda.Term;
import edu.evsanix.UAgenda.UAgenda.UAgendaConfig;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";

    /**
     * Indices used by attachLayoutToBottomSection and getOnClickListener. setupBottomSections
     * attaches only the About and Feedback rows, and only those two indices get a click listener.
     */
    private static final int NOTIFICATION_LAYOUT = 0;
    private static final int SETTINGS_LAYOUT = 1;
    private static final int TUTORIAL_LAYOUT = 2;
    private static final int FEEDBACK_LAYOUT = 3;
    private static final int ABOUT_LAYOUT = 4;

    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout menuDrawerLayout;

    /**
     * termsLoaded becomes true once term loading has finished, either when the background task
     * ends or straight away when cached data is used. refreshTermsList reads it to choose between
     * a loading placeholder and a failure placeholder. disableDrawer is set only when loading
     * finished with no terms.
     */
    private boolean termsLoaded = false;
    private boolean disableDrawer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is initialised before any Crashlytics.log call, including the one at the end
        // of this method.
        Fabric.with(this, new Crashlytics());

        checkPlayServices();

        // Must be assigned before onPause, setupDrawer, setHeroImage and the term methods run,
        // because they all dereference app.
        app = (BaseApplication)getApplication();

        Crashlytics.log(Log.VERBOSE, TAG, "onCreate successful");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Close the active snackbar, if one exists
        app.dismissSnackBarIfActive();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Running the check again on resume repeats it after the user leaves the error dialog or
        // returns from another app.
        checkPlayServices();

        Crashlytics.log(Log.VERBOSE, TAG, "onResume()");
    }

    /**
     * Ensures that the device has an updated version of Google Play Services installed.
     */
    private void checkPlayServices() {
        // Request code passed to the error dialog; nothing in this class reads it back.
        int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // A dialog appears only when Play Services is not available and the status can be fixed by
        // the user; any other failure passes silently.
        if(status != ConnectionResult.SUCCESS) {
            if(googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(this, status, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
        }
    }

    // Initializes the top Toolbar.
    protected void onCreateDrawer() {
        // Uses findViewById, so the subclass must set its content view before calling this. The
        // drawer toggle is also created here, before the toolbar becomes the support action bar.
        setupDrawer();

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu_black_24dp); // Set Navigation (hamburger) icon before actionbar
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            // The built-in title is hidden because the toolbar_title TextView shows the term text
            // instead, through setTitleText.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // titleText is assigned only here, so setTitleText works only after onCreateDrawer has
        // run.
        titleText = findViewById(R.id.toolbar_title);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if(drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the event
        if(drawerToggle.onOptionsItemSelected(item)) {
            Log.d("debugOnClick", "Menu button click");
            return true;
        }
        else if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void closeDrawer() {
        // Closes the start-side drawer; the About and Feedback row listeners call this.
        menuDrawerLayout.closeDrawer(Gravity.START);
    }

    // Initializes the left section drawer.
    private void setupDrawer() {
        // The list starts with a "header_image" marker, then the menu options, then the terms
        // heading string. With three menu options it holds five entries: marker, three options,
        // heading. The terms themselves are added later by refreshTermsList through addToList.
        String[] menuOptions = getResources().getStringArray(R.array.menu_options);
        ArrayList<Object> list = new ArrayList<>(Arrays.asList(menuOptions));
        list.add(0, "header_image");
        list.add(getString(R.string.terms));

        menuDrawerLayout = findViewById(R.id.drawer_layout);
        RecyclerView drawerList = findViewById(R.id.left_drawer);


        // Kept on the application object. It must be assigned before populateTermData, because
        // refreshTermsList and removeLoading write to app.drawerListAdapter.
        app.drawerListAdapter = new DrawerListAdapter(this, list);
        drawerList.setAdapter(app.drawerListAdapter);
        drawerList.setLayoutManager(new LinearLayoutManager(this));

        populateTermData();


        drawerToggle = new ActionBarDrawerToggle(
                this, /* Host activity */
                menuDrawerLayout, /* DrawerLayout object */
                R.string.drawer_open, /* "open drawer" description */
                R.string.drawer_close) /* "close drawer" description */
        {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(R.string.menu_title);
                }
            }

            // The keyboard is hidden when the drawer opens, so a focused search field does not
            // leave the keyboard covering the drawer.
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if(imm != null) {
                    imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
                }
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(R.string.app_name);
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Passing 0 instead of slideOffset keeps the toggle's icon drawn in its closed
                // state while the drawer is dragged.
                super.onDrawerSlide(drawerView, 0f);
            }
        };

        menuDrawerLayout.addDrawerListener(drawerToggle);

        // Tapping the toolbar navigation icon opens the drawer if it is closed and closes it if it
        // is open.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(menuDrawerLayout.isDrawerOpen(Gravity.START)){
                    menuDrawerLayout.closeDrawer(Gravity.START);
                }else{
                    menuDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        // Bottom rows are added after the drawer list and toggle are ready.
        setupBottomSections();
    }

    protected void showTabs() {
        // setHeroImage shows a toast instead of an image when no hero is available; the tabs are
        // shown either way.
        setHeroImage();
        findViewById(R.id.tabs).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the title, makes the toolbar transparent and shows the search field. The keyboard's
     * search action and the search button both start ListActivity with the same two extras.
     */
    protected void showSearchBar(final String hint) {
        findViewById(R.id.toolbar_title).setVisibility(View.GONE);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        ImageButton searchButton = findViewById(R.id.searchButton);

        // Change toolbar background
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        // Searchbar setup
        findViewById(R.id.lex_search_edittext).setVisibility(View.VISIBLE);
        final EditText searchBar = findViewById(R.id.lex_search_edittext);
        searchBar.setHint(getResources().getString(R.string.search_term, hint));
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String query = searchBar.getText().toString();
                // Only the search action starts a search. Other editor actions return false, so
                // the default handling still runs. The field is cleared before the new activity
                // starts, so it is empty on return.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    Intent intent;
                    intent = new Intent(BaseActivity.this, ListActivity.class);
                    intent.putExtra("searchQuery", query);
                    intent.putExtra("title", getString(R.string.search_title));
                    searchBar.setText("");
                    startActivity(intent);

                    return true;
                }
                return false;
            }
        });
        // Same launch as the search action, with no check on the query, so an empty string is sent
        // as is.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = searchBar.getText().toString();
                Intent intent = new Intent(BaseActivity.this, ListActivity.class);
                intent.putExtra("searchQuery", query);
                intent.putExtra("title", getString(R.string.search_title));
                searchBar.setText("");
                startActivity(intent);
            }
        });
    }

    /**
     * The term is shown as text and the college as hint; the hint is visible only while the text
     * is empty.
     */
    protected void setTitleText(String term, String college) {
        titleText.setText(term);
        titleText.setHint(college);
    }

    TextView titleText;

    protected void setHeroImage(){
        ImageView heroImage = findViewById(R.id.hero_image);
        // A null drawable from the application means no hero is available, and the user gets the
        // no-term error toast instead.
        Drawable heroImageDrawable = app.getCurrentHero();

        if(heroImageDrawable != null) {
            heroImage.setImageDrawable(heroImageDrawable);
        } else {
            Toast.makeText(this, R.string.no_term_set_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * termData is the AppData entry for SOC_JSON_URL, assigned in populateTermData. terms is the
     * list most recently handed to the drawer adapter.
     */
    AppData termData;
    private ArrayList<Object> terms;

    private void getData() {
        // The cache is read only when nothing is held in memory yet.
        if (termData.content == null) {
            termData.readCache();
        }

        boolean upToDate = termData.isUpToDate();
        // A GetData task starts when content is still null after the cache read, or when
        // isUpToDate returns true. Otherwise the content in memory is shown at once.
        if (termData.content == null || upToDate) {
            // Create refresh task
            termData.new GetData() {
                @Override
                protected void onPreExecute() {
                    refreshTermsList();
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    termsLoaded = true;
                    refreshTermsList();
                }
            }.execute();
        } else {
            // The refresh runs before the flag is set, so removeLoading is skipped on this pass.
            refreshTermsList();
            termsLoaded = true;
        }
    }


    void populateTermData() {
        // A UAgendaConfig is added to app.data the first time, so getData can find it. Later calls
        // reuse that same instance.
        if (app.getData(BaseApplication.SOC_JSON_URL) == null) {
            app.data.add(new UAgendaConfig().setName("UAgenda config (JSON)"));
        }

        termData = app.getData(BaseApplication.SOC_JSON_URL);

        getData();
    }

    private void refreshTermsList() {
        // Unchecked cast; content is expected to be a list whose elements are Term, as
        // removeLoading and getTerms assume.
        terms = (ArrayList<Object>) termData.content;

        // Null content becomes a one-element placeholder list. For example, after the task ends
        // with content still null and no internet, the user gets the dialog, the failure Term, and
        // disableDrawer set to true.
        if (terms == null) {
            terms = new ArrayList<>();

            if (termsLoaded) {
                if(!app.hasInternet()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.unable_to_connect_first)
                            .setCancelable(false)
                            .setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                terms.add(new Term("Terms could not be loaded\n\nClick to refresh when a connection is available"));
                disableDrawer = true;
            } else {
                terms.add(new Term("Loading terms..."));
            }
        }

        // The loading entry is removed only after loading has finished. terms is handed to
        // addToList on every call.
        if (termsLoaded) {
            removeLoading();
        }
        app.drawerListAdapter.addToList(terms);
    }

    private void removeLoading() {
        // If any Term reads "Loading terms...", the adapter is notified once and the loop stops.
        // The adapter's removeLoading then runs in every case.
        for (Object obj: terms) {
            Term term = (Term) obj;
            if(term.getDescription().equals("Loading terms...")) {
                app.drawerListAdapter.notifyDataSetChanged();
                break;
            }
        }
        app.drawerListAdapter.removeLoading();
    }
    boolean termsLoaded() {
        return termsLoaded;
    }

    /**
     * Builds a new typed list on each call, so callers can change the result without touching
     * terms.
     */
    public ArrayList<Term> getTerms() {
        ArrayList<Term> array = new ArrayList<>();
        for(Object t: terms) {
            array.add((Term) t);
        }
        return array;
    }

    /**
     * Accessor function for the current term name.
     */
    public String getCurTermName() {
        // Null becomes an empty string, so callers never receive null.
        if(termName == null) {
            return "";
        }
        return termName;
    }

    /**
     * Mutator function for the current term name.
     */
    void setCurTermName(String name) {
        termName = name;
    }
    private String termName;

    private void setupBottomSections() {
        LinearLayout mainBottomLayout = findViewById(R.id.bottom_nav_drawer_linear);
        // Rows are inflated in this order, About then Feedback, so About shows first and Feedback
        // below it.
        attachLayoutToBottomSection(mainBottomLayout, ABOUT_LAYOUT);
        attachLayoutToBottomSection(mainBottomLayout, FEEDBACK_LAYOUT);
    }

    private void attachLayoutToBottomSection(ViewGroup parent, int layout_index){

        // Because a parent is passed, inflate attaches the row to it and returns the parent
        // itself. The last child is therefore the row just added.
        LinearLayout newView = (LinearLayout) getLayoutInflater().inflate(R.layout.drawer_bottom_item, parent);
        RelativeLayout clickToTop = (RelativeLayout) newView.getChildAt(newView.getChildCount()-1);

        // The child positions come from drawer_bottom_item: 0 is the clickable background view, 1
        // is the title, 2 is the icon.
        View clickNotTextOrImage = clickToTop.getChildAt(0);
        TextView titleText = (TextView) clickToTop.getChildAt(1);
        ImageView notificationImage = (ImageView) clickToTop.getChildAt(2);

        // The notification, settings and tutorial cases set only text, icon and id, with no click
        // listener.
        switch (layout_index){
            case NOTIFICATION_LAYOUT:
                titleText.setText(getString(R.string.notifications));
                notificationImage.setImageResource(R.drawable.ic_notifications_black_24dp);
                clickToTop.setId(R.id.drawer_notification);

                break;
            case SETTINGS_LAYOUT:
                titleText.setText(getString(R.string.settings));
                notificationImage.setImageResource(R.drawable.ic_settings_black_24dp);
                clickToTop.setId(R.id.drawer_settings);
                break;
            case TUTORIAL_LAYOUT:
                titleText.setText(getString(R.string.tutorial));
                notificationImage.setImageResource(R.drawable.ic_help_black_24dp);
                clickToTop.setId(R.id.drawer_tutorial);
                break;
            case FEEDBACK_LAYOUT:
                titleText.setText(getString(R.string.feedback));
                notificationImage.setImageResource(R.drawable.ic_feedback_black_24dp);
                clickToTop.setId(R.id.drawer_feedback);
                clickNotTextOrImage.setOnClickListener(getOnClickListener(FEEDBACK_LAYOUT));
                break;
            case ABOUT_LAYOUT:
                titleText.setText(getString(R.string.about));
                notificationImage.setImageResource(R.drawable.ic_info_black_24dp);
                clickToTop.setId(R.id.drawer_about);
                clickNotTextOrImage.setOnClickListener(getOnClickListener(ABOUT_LAYOUT));
                break;
            default:
                break;
        }

    }


    /**
     * Returns the click listener for a bottom drawer item, or null if it has none.
     */
    private View.OnClickListener getOnClickListener(int layout_index) {
        switch(layout_index) {
            case TUTORIAL_LAYOUT:
                return null;
            case FEEDBACK_LAYOUT:
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the feedback form in a browser and closes the drawer before
                        // leaving.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://feedback.example/form"));
                        closeDrawer();
                        startActivity(browserIntent);

                    }
                };
            case ABOUT_LAYOUT:
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts AboutActivity, then closes the drawer.
                        Intent intent_about = new Intent(BaseActivity.this, AboutActivity.class);
                        startActivity(intent_about);
                        closeDrawer();
                    }
                };
            default:
                return null;

        }
    }

    /**
     * Holds a colour resource id, not a colour value, naming the target of the last animation
     * started. The scroll handlers compare against it so each animation starts once per change of
     * state, not on every scroll event.
     */
    private int curToolbarColor;

    protected void setupScrollingColorChange(boolean isList) {
        // Animates the toolbar background as the hero image scrolls in and out of view
        final Toolbar toolbar = findViewById(R.id.toolbar);

        curToolbarColor = R.color.toolbar_background;

        // Both resource ids are resolved to ARGB ints, which ArgbEvaluator blends channel by
        // channel.
        final int color_source = ContextCompat.getColor(this, R.color.toolbar_background);
        final int color_destination = ContextCompat.getColor(this, R.color.arizona_ash);

        // "On" animates back to toolbar_background and "Off" animates to arizona_ash. Both
        // animators write to the same toolbar.
        final ValueAnimator colorAnimationOn = new ValueAnimator();
        colorAnimationOn.setIntValues(color_destination, color_source);
        colorAnimationOn.setEvaluator(new ArgbEvaluator());
        colorAnimationOn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                toolbar.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });

        final ValueAnimator colorAnimationOff = new ValueAnimator();
        colorAnimationOff.setIntValues(color_source, color_destination);
        colorAnimationOff.setEvaluator(new ArgbEvaluator());
        colorAnimationOff.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                toolbar.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });

        // In list mode, first visible position 0 means the top item is at least partly on screen.
        if(isList) {
            final RecyclerView listView = findViewById(R.id.list);
            final LinearLayoutManager llm = (LinearLayoutManager) listView.getLayoutManager();
            if(llm != null) {
                listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // For example, when scrolling makes position 3 the first visible item,
                        // "Off" starts once. Later scrolls with a nonzero offset see arizona_ash
                        // already set and do nothing.
                        int offset = llm.findFirstVisibleItemPosition();
                        Log.d("SoC debug", "First visible: " + offset);
                        if(offset != 0) {
                            if(curToolbarColor != R.color.arizona_ash) {
                                curToolbarColor = R.color.arizona_ash;
                                colorAnimationOff.start();
                            }
                        }
                        else if(offset == 0) {
                            if(curToolbarColor != R.color.toolbar_background) {
                                curToolbarColor = R.color.toolbar_background;
                                colorAnimationOn.start();
                            }
                        }
                    }
                });
            }
        } else {
            final NestedScrollView scrollView = findViewById(R.id.main_scroll_view);
            // Waits for layout so the hero height is known. The listener removes itself on its
            // first call, so the scroll listener is registered only once. Older API levels use the
            // older removal method.
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final ViewTreeObserver viewTreeObserver = scrollView.getViewTreeObserver();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                    else
                        viewTreeObserver.removeGlobalOnLayoutListener(this);
                    final int statusBarHeight = getStatusBarHeight();
                    final int heroHeight = findViewById(R.id.hero_image).getHeight();
                    viewTreeObserver.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                        @Override public void onScrollChanged() {
                            int[] location = new int[2];
                            findViewById(R.id.hero_image).getLocationInWindow(location);
                            // window_top is the hero's top edge measured below the status bar. For
                            // a 600px hero, window_top -650 gives -50, which is at most 0, so
                            // "Off" starts. window_top -200 gives 400, so "On" starts.
                            int window_top = location[1] - statusBarHeight;
                            if(heroHeight + window_top <= 0) {
                                if(curToolbarColor != R.color.arizona_ash) {
                                    curToolbarColor = R.color.arizona_ash;
                                    colorAnimationOff.start();
                                }
                            } else if(heroHeight + window_top > 0) {
                                if(curToolbarColor != R.color.toolbar_background) {
                                    curToolbarColor = R.color.toolbar_background;
                                    colorAnimationOn.start();
                                }
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * Returns rectangle.top minus the content view's top. For a visible-frame top of 72 and a
     * content top of 0, titleBarHeight is -72 and the method returns 72.
     */
    private int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight = contentViewTop - statusBarHeight;

        return titleBarHeight * -1;
    }

    /**
     * Set in onCreate from getApplication(); holds the shared adapter, data list and hero image.
     */
    public BaseApplication app;

    // Used for when we need to display "No Terms Loaded"
    public boolean getDisableDrawer() {
        return disableDrawer;
    }

    /**
     * Restarts the screen with the same intent. The new instance runs onCreate again and rebuilds
     * its state.
     */
    public void refresh() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }
}
