package com.selrodor.live.broadcast;

import android.Manifest;
import android.content.Context;
import android.os.Build;

/**
 * The Bluetooth side of broadcast tones. The radio itself is on the device; the app asks for the
 * permissions that scanning for it needs.
 */
public class CUEBroadcastLifecycle {
    private final Context context;

    public CUEBroadcastLifecycle(Context context) {
        this.context = context;
    }

    /**
     * Bluetooth scanning needs the location permission; apps targeting Android 12 (API 31) on such
     * a device also need BLUETOOTH_SCAN.
     */
    public String[] getRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= 31 && context.getApplicationInfo().targetSdkVersion >= 31) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }
}
