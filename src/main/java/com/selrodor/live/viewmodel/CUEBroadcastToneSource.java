/*
 * Turns broadcast tone messages into triggers. The anonymous BroadcastToneReceiver built in the
 * constructor logs each message as an analytics event, then passes it to the listener given to the
 * base class. start and stop register and unregister that receiver. Triggers from this source
 * always carry mode 0 and latency 0.
 */
package com.selrodor.live.viewmodel;

import android.content.Context;

import com.selrodor.live.analytics.Analytics;
import com.selrodor.live.analytics.AnalyticsEvent;
import com.selrodor.live.broadcast.BroadcastToneReceiver;

public final class CUEBroadcastToneSource extends ToneSource {

    private final Context appContext;
    private final BroadcastToneReceiver receiver;

    public CUEBroadcastToneSource(final Context context, final CUEToneLiveData.TriggerListener callback) {
        super(callback);
        // start and stop both use this one application context, so register and unregister act on
        // the same context.
        this.appContext = context.getApplicationContext();
        this.receiver = new BroadcastToneReceiver() {
            @Override
            protected void onTone(String message) {
                AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder("event_bleTrigger");
                builder.put("timestampTrigger", System.currentTimeMillis() + "-" + message);
                AnalyticsEvent event = builder.build();
                Analytics.trackEvent(context, event);
                callback.heardTrigger(0, message, 0L, CUEBroadcastToneSource.this);
            }
        };
    }

    @Override
    public void start() {
        receiver.register(appContext);
    }

    @Override
    public void stop() {
        receiver.unregister(appContext);
    }

    @Override
    public String getSourceName() {
        return "CUEBroadcastToneSource";
    }

}
