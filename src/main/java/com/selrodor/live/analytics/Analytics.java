/*
 * Sends analytics events, errors and breadcrumbs as in-process broadcasts through
 * LocalBroadcastManager, each kind under its own action string. AnalyticsReceiver subclasses
 * subscribe to all three actions at once. Senders and receivers share only those action strings
 * and the extra keys, so a change on either side must keep them matching.
 */
package com.selrodor.live.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;

public class Analytics {

    /**
     * Flattens the event into one Intent: the name goes under a fixed key, then each param becomes
     * its own string extra. A param whose key equals the name key replaces the name.
     */
    public static void trackEvent(Context context, AnalyticsEvent event) {
        Intent intent = new Intent("com.selrodor.live.analytics.TRACK_EVENT");
        intent.putExtra("cue:analytics:name", event.getName());

        Map<String, String> params = event.getParams();
        for(String key: params.keySet()) {
            intent.putExtra(key, params.get(key));
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void trackError(Context context, String message) {
        trackError(context, message, null);
    }

    public static void trackError(Context context, String message, Throwable throwable) {
        Intent intent = new Intent("com.selrodor.live.analytics.TRACK_ERROR");
        intent.putExtra("cue:error:message", message);
        intent.putExtra("cue:error:throwable", throwable);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void setBreadcrumb(Context context, String name, String value) {
        Intent intent = new Intent("com.selrodor.live.analytics.SET_BREADCRUMB");
        intent.putExtra(name, value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * One registration covers all three actions, and the receiver's onReceive sorts them by
     * action.
     */
    public static <T extends AnalyticsReceiver> void registerReceiver(Context context, T reciever) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrodor.live.analytics.TRACK_EVENT");
        filter.addAction("com.selrodor.live.analytics.TRACK_ERROR");
        filter.addAction("com.selrodor.live.analytics.SET_BREADCRUMB");
        LocalBroadcastManager.getInstance(context).registerReceiver(reciever, filter);
    }
}
