package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics: once installed through Fabric.with with a core that is not disabled,
 * messages and exceptions go to the Android log under the tag "Crashlytics" instead of a crash
 * report server. Before that, or with a disabled core, they are dropped.
 */
public final class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    private static volatile Crashlytics installed;

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    protected void onInstall() {
        installed = this;
    }

    private static boolean isActive() {
        Crashlytics kit = installed;
        return kit != null && !kit.core.isDisabled();
    }

    public static void log(String msg) {
        if (isActive()) {
            Log.i(TAG, msg);
        }
    }

    public static void logException(Throwable throwable) {
        if (isActive()) {
            Log.e(TAG, "Non-fatal exception", throwable);
        }
    }

    public static final class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
