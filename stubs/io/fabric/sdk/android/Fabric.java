package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric: installs the given kits in-process and logs it; nothing is sent anywhere.
 */
public final class Fabric {
    private static final String TAG = "Fabric";

    private Fabric() {}

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.onInstall();
            Log.i(TAG, "Installed " + kit.getClass().getSimpleName());
        }
        return new Fabric();
    }
}
