/* Stand-in for the Fabric/Crashlytics SDK, which no registry serves: only the members the app calls; all output goes to android.util.Log. */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Log.d("Answers", String.valueOf(event));
    }

    public void logAddToCart(AddToCartEvent event) {
        Log.d("Answers", String.valueOf(event));
    }
}
