/*
 * Adds a floating button to a CoordinatorLayout that starts CartActivity when tapped.
 * attachToCoordinatorLayout takes the screen's coordinator layout, and each call adds one more
 * button to it.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import edu.evsanix.UAgenda.R;

/**
 * Builds the floating cart button of the course screen; a tap opens the cart.
 */
public class CartFabBuilder {
    private final Activity activity;

    public CartFabBuilder(Activity activity) {
        this.activity = activity;
    }

    public void attachToCoordinatorLayout(CoordinatorLayout container) {
        FloatingActionButton fab = new FloatingActionButton(activity);
        fab.setImageResource(R.drawable.cart_icon_dark);
        // The cart title serves as the spoken description, since the button shows an icon and no
        // text.
        fab.setContentDescription(activity.getString(R.string.cart_title));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, CartActivity.class));
            }
        });

        // Converts 16 dp to pixels for this screen's density; at a density of 2 this gives 32 px.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                activity.getResources().getDisplayMetrics());
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchors the button to the bottom corner on the end side, which is the right in
        // left-to-right layouts.
        params.gravity = Gravity.BOTTOM | Gravity.END;
        params.setMargins(margin, margin, margin, margin);
        container.addView(fab, params);
    }
}
