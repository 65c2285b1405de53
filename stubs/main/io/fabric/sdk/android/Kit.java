// Stand-in for the Fabric SDK (crash reporting): one of the parts that Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    protected void start(Context context) {
    }
}
