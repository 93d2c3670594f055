/*
 * Holds one MQTT client connection and hands received messages to listeners registered per topic.
 * The constructor starts an asynchronous connect with automatic reconnect and a persistent
 * session. subscribe records the listener and sends a server subscription only when the client is
 * connected, while resubscribeAll replays every recorded topic after the first connect and after
 * each reconnect. connectToken is shared between the connect callback and subscribe to tell
 * whether that first connect is still pending.
 */
package com.selrodor.live.repository;

import android.content.Context;
import android.util.Log;

import com.selrodor.live.StringResources;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.text.Charsets;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;

/**
 * Connection to the MQTT server that dispatches received messages to per-topic listeners.
 */
public final class MqttRepository {
    /**
     * Topic to listeners; the linked collections keep registration order, and a set emptied by
     * unsubscribe stays in the map with no listeners to replay.
     */
    private final Map<String, Set<MessageListener>> subscriptions = new LinkedHashMap<>();

    private final MqttAndroidClient client;
    /**
     * Non-null while the first connect is in flight; cleared once it succeeds.
     */
    private IMqttToken connectToken;

    private final MqttCallbackExtended callback = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            if (DEBUG) {
                Log.i(tag, "Connection to MQTT established. reconnect=" + reconnect);
            }
            // A listener added while the connection was down has no server subscription yet.
            if (reconnect) {
                // reconnect is true only for automatic reconnects; the first connect resubscribes
                // in the constructor's success callback.
                resubscribeAll();
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
            if (DEBUG) {
                Log.w(tag, "Connection to MQTT server is lost", cause);
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {

        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            String msg = new String(message.getPayload(), Charsets.UTF_8);
            // Lookup uses the exact topic string; a message for a topic with no listeners is
            // dropped.
            Set<MessageListener> listeners = subscriptions.get(topic);
            if (listeners != null) {
                for (MessageListener listener : listeners) {
                    listener.onMessage(topic, msg);
                }
            }
        }
    };

    public interface MessageListener {
        void onMessage(String topic, String message);
    }

    public MqttRepository(Context context) {
        MqttAndroidClient client = new MqttAndroidClient(context.getApplicationContext(),
                context.getString(StringResources.cue_mqtt_connection_url), MqttAsyncClient.generateClientId());
        client.setCallback(callback);
        this.client = client;

        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        // A non-clean session asks the server to keep this client id's subscriptions and queued
        // messages across reconnects.
        options.setCleanSession(false);

        try {
            connectToken = client.connect(options, null, new ActionCallback("mqtt connection") {
                @Override
                public void onSuccess(IMqttToken token) {
                    super.onSuccess(token);

                    // While the connection is down, at most one outgoing message is kept for
                    // sending after reconnecting.
                    DisconnectedBufferOptions bufferOpts = new DisconnectedBufferOptions();
                    bufferOpts.setBufferEnabled(true);
                    bufferOpts.setBufferSize(1);

                    client.setBufferOpts(bufferOpts);

                    // With the token cleared, subscribe sends server subscriptions directly from
                    // now on.
                    connectToken = null;

                    // Sends subscriptions for listeners that were added before the connection
                    // finished.
                    resubscribeAll();
                }
            });
        } catch (MqttException ex) {
            if (DEBUG) {
                Log.e(tag, "Failed to connect to server", ex);
            }
        }
    }

    private void resubscribeAll() {
        for (String topic : subscriptions.keySet()) {
            Set<MessageListener> listeners = subscriptions.get(topic);
            if (listeners != null) {
                for (MessageListener listener : listeners) {
                    // Goes through subscribe per listener, so a topic with three listeners is
                    // subscribed three times; adding an existing listener to the set changes
                    // nothing.
                    subscribe(topic, listener);
                }
            }
        }
    }

    public void subscribe(String topic, MessageListener listener) {
        try {
            Set<MessageListener> listeners = subscriptions.get(topic);
            if (listeners == null) {
                listeners = new LinkedHashSet<>();
                subscriptions.put(topic, listeners);
            }
            listeners.add(listener);

            // skip while the initial connection is still in progress; it resubscribes on success
            if (connectToken == null || connectToken.isComplete()) {
                if (!client.isConnected())
                    return;

                // QoS 2 asks for exactly-once delivery.
                client.subscribe(topic, 2, null, new ActionCallback("subscription"));
            }
        } catch (MqttException ex) {
            if (DEBUG) {
                Log.e(tag, "Failed to subscribe to topic", ex);
            }
        }
    }

    public void publish(String topic, String msg) throws MqttException {
        // UTF-8 payload sent with QoS 2 and not retained; a client error is thrown to the caller.
        client.publish(topic, msg.getBytes(Charsets.UTF_8), 2, false, null, new ActionCallback("publish-" + topic));
    }

    public void unsubscribe(String topic, MessageListener listener) throws MqttException {
        Set<MessageListener> listeners = subscriptions.get(topic);
        if (listeners != null) {
            listeners.remove(listener);
            // The server subscription ends only when the last listener of the topic is removed.
            if (listeners.isEmpty()) {
                client.unsubscribe(topic);
            }
        }
    }

    /**
     * Logs the outcome of one MQTT action under the given name; the connect callback extends
     * onSuccess.
     */
    private static class ActionCallback implements IMqttActionListener {
        private final String name;

        public ActionCallback(String name) {
            this.name = name;
        }

        @Override
        public void onSuccess(IMqttToken token) {
            if (DEBUG) {
                Log.d(tag, name + " success");
            }
        }

        @Override
        public void onFailure(IMqttToken token, Throwable exception) {
            if (DEBUG) {
                Log.e(tag, name + " failed", exception);
            }
        }
    }

    /**
     * False turns off every log call in this class.
     */
    private static final boolean DEBUG = false;
    private static final String tag = "CUEMqttRepository";
}
