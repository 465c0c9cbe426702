/*
 * Hosts the cart screen. It loads the cached cart entries through CartCacheHelper, shows an
 * empty-cart notice when there are none, and attaches a CartListAdapter to the RecyclerView. A
 * right swipe removes a row through the adapter's onItemDismissed and then asks CartActivity to
 * recheck whether the cart is empty. The host activity must be a BaseActivity, since its app field
 * supplies the cache helper.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;

import edu.evsanix.UAgenda.BaseActivity;
import edu.evsanix.UAgenda.R;

import java.util.ArrayList;

public class CartListFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cart_list_fragment, container, false);
        Crashlytics.log("CartListFragment created.");
        return initViews(root);
    }

    private View initViews(View root) {
        CartCacheHelper cacheHelper = new CartCacheHelper(((BaseActivity) getActivity()).app);
        final RecyclerView rv = root.findViewById(R.id.cart_list_recycler);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip a
        // relayout when rows change.
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
        // An unchecked cast of the cached content; a null or empty result shows the empty notice
        // below.
        ArrayList<CartDataContainer> cacheData = (ArrayList<CartDataContainer>) cacheHelper.getCache().content;

        // The notice is only made visible here, never hidden; CartActivity.checkCartEmpty is
        // called after later changes.
        if (cacheData == null || cacheData.isEmpty()) {
            root.findViewById(R.id.cart_empty_text).setVisibility(View.VISIBLE);
        }

        CartListAdapter cartListAdapter = new CartListAdapter(cacheData, getActivity());
        // The swipe callback fetches the adapter through rv.getAdapter() when a swipe happens, so
        // setting the adapter after this call works.
        setupSwipeGesture(rv);
        rv.setAdapter(cartListAdapter);
        return root;
    }

    private void setupSwipeGesture(final RecyclerView rv) {
        // Up and down drags are allowed, but onMove returns false, so rows never reorder; only
        // right swipes act.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                Crashlytics.log("Cart item swiped");
                ((CartListAdapter) rv.getAdapter()).onItemDismissed(viewHolder.getAdapterPosition());
                // getActivity() returns null once the fragment is detached; the resulting
                // NullPointerException is logged instead of crashing.
                try {
                    ((CartActivity) getActivity()).checkCartEmpty();
                } catch (NullPointerException exception) {
                    Crashlytics.log("NPE in CartListFragment.java's onSwipe");
                    Crashlytics.logException(exception);
                }
            }
        };
        new ItemTouchHelper(simpleCallback).attachToRecyclerView(rv);
    }

}
