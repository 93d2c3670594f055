/*
 * Passes analytics events to Firebase Analytics unchanged and sends error messages, plus any
 * throwable, to Crashlytics.
 */
package com.selrodor.lightshow;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.selrodor.live.analytics.AnalyticsReceiver;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseEventLogger extends AnalyticsReceiver {

    private final FirebaseAnalytics firebaseAnalytics;

    FirebaseEventLogger(Context context) {
        // Uses the application context, so any Context can be passed without being kept.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    @Override
    protected void onEvent(String event, Bundle params) {
        firebaseAnalytics.logEvent(event, params);
    }

    @Override
    protected void onError(@NonNull String message, Throwable throwable) {
        Crashlytics.log(message);
        if (throwable != null) {
            Crashlytics.logException(throwable);
        }
    }
}
