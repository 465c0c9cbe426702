/* Stand-in for the Fabric/Crashlytics SDK, which no registry serves: only the members the app calls; all output goes to android.util.Log. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    /**
     * Only logs kits, unlike Fabric, which initializes them.
     */
    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) Log.d("Fabric", "with " + kit.getClass().getSimpleName());
        return new Fabric();
    }
}
