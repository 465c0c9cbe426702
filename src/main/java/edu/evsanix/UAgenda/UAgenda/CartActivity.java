package edu.evsanix.UAgenda.UAgenda;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import edu.evsanix.UAgenda.AppData;
import edu.evsanix.UAgenda.BaseActivity;
import edu.evsanix.UAgenda.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the cart as a list tab and a weekly tab, or an empty cart graphic when the cart is empty.
 * The drawer is set up by the base class.
 */
public class CartActivity extends BaseActivity {
    public static final String CART_CACHE_ID = "current_cart_cache";
    public static final String CART_CACHE_SCHEDULE_ID = "current_cart_schedule_cache";
    private static final String TAG = "CartActivity";
    private final String[] tabs = {"List", "Weekly"};
    private AppBarLayout appBarLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private RelativeLayout cartEmptyContainer;
    private ViewPagerAdapter adapter;
    private CartCacheHelper cartCacheHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        /* First create the UI */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_activity);

        /*
         * If the intent carries extras, a "term_code" entry selects the current term
         */
        Bundle extras = getIntent().getExtras();
        // Every extra is read with getString, so a non-string value is treated like a missing one
        // and becomes an empty string.
        if(extras != null) {
            for(String key : extras.keySet()) {
                String value = extras.getString(key);
                if(value == null) {
                    value = "";
                }

                /* Log the extras (for debugging) */
                Log.d("TEST", "Key: " + key + " Value: " + value);

                // A "term_code" that is empty or not a number makes Integer.parseInt throw, which
                // ends onCreate.
                if(key.equals("term_code")) {
                    // The term must be set before the cache helper below is built, because
                    // getCache keys the cart by the current term code.
                    app.setCurrentTermCode(Integer.parseInt(value));
                    app.setCurrentHeroByTermCode(value);
                }
            }
        }

        /* Create drawer and tabs*/
        super.onCreateDrawer();
        showTabs();
        setTitleText(getResources().getString(R.string.cart_title), getResources().getString(R.string.cart_title));
        appBarLayout = findViewById(R.id.app_bar_layout);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        cartEmptyContainer = findViewById(R.id.cart_empty_container);
        cartCacheHelper = new CartCacheHelper(app);

        // The pager and tabs are only wired when the cart has items; an empty cart leaves adapter
        // null, so later calls to checkCartEmpty skip the fragment refresh.
        if(!checkCartEmpty()) {
            setupViewPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
        }

        Crashlytics.log(Log.VERBOSE, TAG, "onCreate successful");
    }

    @Override
    public void onRestart(){
        Crashlytics.log(Log.VERBOSE, TAG, "onRestart...");
        super.onRestart();
        // Returning to this screen closes it and starts it again with the same intent, so the cart
        // is read afresh and the tabs are rebuilt in onCreate.
        finish();
        startActivity(getIntent());
    }

    /**
     * Page order matters: position 0 is the list and position 1 is the weekly view, matching the
     * tab titles.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new CartListFragment(), tabs[0]);
        adapter.addFragment(new CartWeeklyFragment(), tabs[1]);

        viewPager.setAdapter(adapter);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The first child of the TabLayout is the strip holding one view per tab, and
                // child 1 of each tab view is taken to be its TextView; a different tab layout
                // would break these casts.
                ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
                LinearLayout vgTab = (LinearLayout) vg.getChildAt(tab.getPosition());

                TextView tabTextView = (TextView) vgTab.getChildAt(1);
                // Bold is used for the selected tab and regular for the rest; the font file is
                // loaded again from assets on every change.
                tabTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
                LinearLayout vgTab = (LinearLayout) vg.getChildAt(tab.getPosition());

                TextView tabTextView = (TextView) vgTab.getChildAt(1);
                tabTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Checks to see whether the cart is empty; if it is, displays the empty
     * cart graphic; else, displays the list that shows the items
     *
     * @return whether the cart is empty
     */
    public boolean checkCartEmpty() {
        AppData data = cartCacheHelper.getCache();
        // A null content and an empty list both count as an empty cart.
        boolean isEmpty = data.content == null || ((ArrayList<CartDataContainer>) data.content).isEmpty();

        if(isEmpty) {
            displayEmptyGraphic();
        } else {
            hideEmptyGraphic();

            /*
             * Refreshes both the list and the weekly fragments
             */
            if(adapter != null) {
                // Detaching and re-attaching both pages forces their views to rebuild from the
                // cache; this relies on the manager holding exactly the two pager fragments, in
                // order, at indices 0 and 1.
                adapter.mManager.beginTransaction()
                        .detach(adapter.mManager.getFragments().get(0))
                        .attach(adapter.mManager.getFragments().get(0))
                        .detach(adapter.mManager.getFragments().get(1))
                        .attach(adapter.mManager.getFragments().get(1))
                        .commit();
            }

        }
        return isEmpty;
    }

    /**
     * Displays an empty container with a descriptive message explaining
     * to the user that their cart is empty; the background and viewpager is set
     * to transparent to ensure that the empty cart layout shows the cactus image
     */
    private void displayEmptyGraphic() {
        int color = ResourcesCompat.getColor(getResources(), R.color.transparent, null);
        appBarLayout.setBackgroundColor(color);
        // The colour set above is replaced by clearing the background resource, so the app bar
        // ends up with no background drawable at all.
        appBarLayout.setBackgroundResource(0);

        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        cartEmptyContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the empty container with the empty messaging
     * and reverts the background and viewpager back to their
     * non-transparency states
     */
    private void hideEmptyGraphic() {
        // Restores the term's hero image that displayEmptyGraphic removed.
        appBarLayout.setBackground(app.getCurrentHero());

        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        cartEmptyContainer.setVisibility(View.GONE);
    }

    /**
     * Handles the content of the individual layouts pages
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        /**
         * The manager is kept so that checkCartEmpty can detach and attach the pages it holds.
         */
        private final FragmentManager mManager;

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            this.mManager = manager;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Titles are kept in a parallel list, so a fragment and its title must always be added
         * together.
         */
        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
