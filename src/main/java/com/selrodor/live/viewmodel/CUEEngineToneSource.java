/*
 * Connects the CUE engine singleton to the tone listener. start installs this object as the
 * engine's receiver callback and stop sets it to null. While installed, each run call parses the
 * symbols JSON into a CUETrigger, logs it to analytics unless its mode is 2, and forwards mode,
 * raw indices and latency to the listener.
 */
package com.selrodor.live.viewmodel;

import android.content.Context;

import com.selrodor.engine.CUEEngine;
import com.selrodor.engine.CUEReceiverCallbackInterface;
import com.selrodor.engine.CUETrigger;
import com.selrodor.live.analytics.Analytics;
import com.selrodor.live.analytics.AnalyticsEvent;

public final class CUEEngineToneSource extends ToneSource implements CUEReceiverCallbackInterface {

    private final Context context;

    public CUEEngineToneSource(Context context, CUEToneLiveData.TriggerListener callback) {
        super(callback);
        this.context = context;
    }

    @Override
    public void start() {
        CUEEngine.getInstance().setReceiverCallback(this);
    }

    @Override
    public void stop() {
        CUEEngine.getInstance().setReceiverCallback(null);
    }

    @Override
    public void run(String symbolsJson) {
        // The raw indices string serves both as the analytics payload and as the trigger message
        // passed on.
        CUETrigger trigger = CUETrigger.parse(symbolsJson);
        int mode = trigger.getMode();
        String message = trigger.getRawIndices();

        // Mode 2 triggers are not reported to analytics
        if (2 != mode) {
            AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder("event_triggerHeard");
            builder.put("timestampTrigger", System.currentTimeMillis() + "-" + message);
            AnalyticsEvent event = builder.build();
            Analytics.trackEvent(context, event);
        }

        getCallback().heardTrigger(mode, message, trigger.getLatency(), this);
    }

    @Override
    public String getSourceName() {
        return "CUEEngineToneSource";
    }
}
