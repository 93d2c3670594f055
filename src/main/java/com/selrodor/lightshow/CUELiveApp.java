/*
 * Sets up the application at startup. After the base setup it turns on crash reporting through
 * Fabric, sends Analytics events to Firebase through FirebaseEventLogger, and creates the
 * notification channel. It then schedules data updates with the client key and the start and end
 * times read from string resources.
 */
package com.selrodor.lightshow;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.selrodor.live.analytics.Analytics;
import com.selrodor.live.notification.NotificationHelper;
import com.selrodor.live.repository.CUEDataUpdateService;
import com.rader.southcarolina.R;

import base.app.BaseApplication;

import io.fabric.sdk.android.Fabric;

public class CUELiveApp extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        // Set up Crashlytics
        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build())
                .build();

        // Initialize Fabric with Crashlytics.
        Fabric.with(this, crashlyticsKit);

        Analytics.registerReceiver(this, new FirebaseEventLogger(this));
        NotificationHelper.createChannel(this);

        // Runs on each app start with the same key and time window from resources.
        CUEDataUpdateService.Companion.scheduleRange(
                CUELiveApp.this, getString(R.string.cue_client_api_key),
                getString(R.string.cue_auto_update_start_time),
                getString(R.string.cue_auto_update_end_time));
    }
}
