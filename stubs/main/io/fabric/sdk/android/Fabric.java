// Stand-in for the Fabric SDK (crash reporting), which can't be had here: it starts the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.start(context);
            Log.i("Fabric", "Started " + kit.getClass().getSimpleName());
        }
    }
}
