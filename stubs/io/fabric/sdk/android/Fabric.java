// Stand-in for Fabric (crash-report service, not rebuilt): starting its kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
