/*
 * Publishes each detected tone's trigger and API key as JSON to the "watcher" MQTT topic.
 * applyConfig must run first: until then watching is false and publishTone does nothing. The MQTT
 * connection opens in the constructor.
 */
package com.selrodor.live.repository;

import android.content.Context;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.CUEToneWatcherPayload;
import com.selrodor.live.utils.helpers.CueHelper;

import org.eclipse.paho.client.mqttv3.MqttException;

public final class WatcherPublisher {
    private final Context context;
    private final MqttRepository mqtt;

    private boolean watching;
    private boolean dryRun;

    private final com.google.gson.Gson gson;
    private final String topic = "watcher";

    public WatcherPublisher(Context context) {
        this.context = context.getApplicationContext();
        this.mqtt = new MqttRepository(context);
        this.gson = new com.google.gson.Gson();
    }

    public final void applyConfig(CUEData cueData) {
        watching = cueData.getUsesMqtt() || cueData.getUsesMqttDryRun();
        dryRun = cueData.getUsesMqttDryRun();
    }

    public final void publishTone(CUETone tone) throws MqttException {
        // Dry-run mode counts as watching but still sends nothing.
        if (!watching || dryRun)
            return;

        String json = gson.toJson(new CUEToneWatcherPayload(tone.getTrigger(), CueHelper.getApiKey(context)));
        mqtt.publish(topic, json);
    }
}
