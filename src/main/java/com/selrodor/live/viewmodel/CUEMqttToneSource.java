/*
 * Receives triggers over MQTT on the topic "live/" plus the API key. onCueData reads from the CUE
 * data whether MQTT is used, then starts or stops the subscription. start will not subscribe until
 * that flag is set, so a start before any data does nothing. Each message is parsed from JSON and
 * logged to analytics. Unless the data marks a dry run, the trigger is then timed against TrueTime
 * to reach the listener at the payload's timestamp plus its delay.
 */
package com.selrodor.live.viewmodel;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.selrodor.live.analytics.Analytics;
import com.selrodor.live.analytics.AnalyticsEvent;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CueMqttPayload;
import com.selrodor.live.repository.MqttRepository;
import com.selrodor.live.utils.TrueTime;
import com.selrodor.live.utils.helpers.CueHelper;
import com.google.gson.Gson;

import org.eclipse.paho.client.mqttv3.MqttException;

public final class CUEMqttToneSource extends ToneSource implements MqttRepository.MessageListener {

    private static final String TAG = "CUEMqttToneSource";

    private static final boolean DEBUG = false;

    private final Context appContext;
    private final String topic;
    private final Gson gson;
    private final MqttRepository mqttClient;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that built this
     * source, and delayed triggers run there.
     */
    private final Handler handler;
    /**
     * Set by onCueData: true when either the MQTT flag or the dry-run flag is on.
     */
    private boolean usesMqtt;
    /**
     * True only for the dry-run flag; messages are then tracked in analytics but never delivered
     * to the listener.
     */
    private boolean dryRun;
    /**
     * True from a start that subscribed until the next stop; onCueData uses it to avoid
     * subscribing twice.
     */
    private boolean started;

    public CUEMqttToneSource(Context context, CUEToneLiveData.TriggerListener callback) {
        super(callback);
        this.appContext = context.getApplicationContext();
        this.topic = "live" + "/" + CueHelper.getApiKey(context);
        this.gson = new Gson();
        this.mqttClient = new MqttRepository(context);
        handler = new Handler();
    }

    @Override
    public void onCueData(CUEData cueData) {
        super.onCueData(cueData);
        usesMqtt = cueData.getUsesMqtt() || cueData.getUsesMqttDryRun();
        dryRun = cueData.getUsesMqttDryRun();

        if (DEBUG) Log.i(TAG, "MQTT is enabled=" + usesMqtt + " isStarted=" + started);

        // started keeps a later onCueData from subscribing a second time, and data that turns
        // MQTT off ends the subscription.
        if (usesMqtt && !started) {
            start();
        } else if (!usesMqtt && started) {
            stop();
        }
    }

    @Override
    public void start() {
        if (!usesMqtt) return;
        started = true;
        mqttClient.subscribe(topic, this);
    }

    @Override
    public void stop() {
        try {
            mqttClient.unsubscribe(topic, this);
        } catch (MqttException ex) {
            if (DEBUG) Log.e(TAG, "Failed to unsubscribe from topic", ex);
        }
        // started is cleared even when unsubscribe throws, so a later onCueData can subscribe
        // again.
        started = false;
    }

    @Override
    public void onMessage(String topic, String data) {
        if (DEBUG) Log.d(TAG, "payload topic=" + topic + " data=" + data);
        // Empty or null payloads are ignored before any JSON parsing or analytics.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        final CueMqttPayload payload = gson.fromJson(data, CueMqttPayload.class);
        AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder("event_mqtt_triggerHeard");
        builder.put("timestampTrigger", System.currentTimeMillis() + "-" + payload.getTrigger());
        AnalyticsEvent event = builder.build();
        Analytics.trackEvent(appContext, event);

        if (DEBUG) {
            Log.i(TAG, "isDryRun=" + dryRun);
        }
        if (!dryRun) {
            final long now = TrueTime.INSTANCE.now();
            final long currentTimeMillis = System.currentTimeMillis();

            if (DEBUG) {
                Log.d(TAG, "now system=" + currentTimeMillis + " truetime=" + now + " diff=" + (currentTimeMillis - now));
            }

            if (DEBUG) {
                Log.d(TAG, "timestamp=" + payload.getTimestamp() + " delay=" + payload.getDelay());
                Log.d(TAG, "timestamp - now = " + (payload.getTimestamp() - now));
            }

            // Example: timestamp 10000, TrueTime now 9500 and delay 200 give a timeout of 700, so
            // the trigger fires 700 ms later. With timestamp 9000 the result is -300, so it fires
            // at once with latency 300.
            final long timeout = (payload.getTimestamp() - now) + payload.getDelay();

            if (DEBUG) Log.d(TAG, "trigger timeout=" + timeout);

            // Fire when the scheduled time arrives, or at once with the overdue time as latency
            if (timeout > 0) {
                // Delayed triggers report latency 0, because they fire at the scheduled time.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getCallback().heardTrigger(0, payload.getTrigger(),
                                0L, CUEMqttToneSource.this);
                    }
                }, timeout);
            } else {
                getCallback().heardTrigger(0, payload.getTrigger(),
                        -timeout, this);
            }
        }
    }

    @Override
    public String getSourceName() {
        return "CUEMqttToneSource";
    }

}
