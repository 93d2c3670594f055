package com.selrodor.live.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selrodor.engine.CUEEngine;
import com.selrodor.live.CUEActivity;
import com.selrodor.live.ScreenTests;
import com.selrodor.live.broadcast.BroadcastToneReceiver;
import com.selrodor.live.fragments.CUESelfieCamFragment;
import com.selrodor.live.fragments.CUETriviaInstructionsFragment;
import com.selrodor.live.fragments.CUEUpnFragment;
import com.selrodor.live.repository.MqttRepository;
import com.selrodor.live.utils.TrueTime;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Each tone source opens the screen its tone asks for. A key of its own keeps the MQTT topics apart.
 */
@RunWith(RobolectricTestRunner.class)
public class ToneListeningTest {

    /** Triggers of the bundled data's first selfie cam, trivia game and UPN. */
    private static final String SELFIE_CAM = "3.5.1", TRIVIA = "4.2.2", UPN = "5.1.1";
    /**
     * JUnit makes a new instance for each test, so each test gets its own key and topics.
     */
    private final String apiKey = "tones-" + UUID.randomUUID();
    private ShadowAudioTrack.OnAudioDataWrittenListener speaker;
    private ActivityController<CUEActivity> controller;
    private CUEActivity activity;
    private MqttClient broker;

    @Before
    public void setUp() {
        speaker = ScreenTests.connectSpeakerToMicrophone(() -> { });
        controller = ScreenTests.startOnLiveScreen(apiKey);
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // The engine is reached through getInstance in every test, so transmitting is switched off
        // before the next test.
        CUEEngine.getInstance().setTransmittingEnabled(false);
        ShadowAudioTrack.removeAudioDataListener(speaker);
        ShadowAudioRecord.clearSource();
        // Only the MQTT tests set broker.
        if (broker != null) {
            broker.publish("live/" + apiKey, new byte[0], 1, true); // clears the retained message
            broker.disconnect();
            broker.close();
        }
    }

    @Test
    public void broadcastToneOpensTheSelfieCam() {
        // The selfie-cam symbol rides as the broadcast's message extra.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(BroadcastToneReceiver.ACTION_TONE)
                .putExtra(BroadcastToneReceiver.EXTRA_MESSAGE, SELFIE_CAM));

        ScreenTests.waitFor(() -> ScreenTests.screen(activity) instanceof CUESelfieCamFragment);
        // Exactly one entry on the host's child back stack shows a single screen was pushed.
        assertEquals(1, ScreenTests.host(activity).getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void triggerPlayedByTheEngineIsHeardAndOpensItsScreen() {
        CUEEngine.getInstance().setTransmittingEnabled(true);
        // With transmitting on, the queued trigger plays through the shadow speaker into the
        // microphone linked in setUp.
        CUEEngine.getInstance().queueTrigger(TRIVIA);

        ScreenTests.waitFor(() -> ScreenTests.screen(activity) instanceof CUETriviaInstructionsFragment);
    }

    @Test
    public void mqttTriggerFiresAtItsTimeAndOtherTonesGoToTheWatcher() throws Exception {
        BlockingQueue<String> watched = new LinkedBlockingQueue<>();
        broker = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
        broker.connect();
        // Every test shares the watcher topic, so only messages naming this key are kept.
        broker.subscribe("watcher", (topic, message) -> {
            String json = new String(message.getPayload(), UTF_8);
            if (json.contains(apiKey)) {
                watched.add(json);
            }
        });
        // The trigger is dated 2 s ahead on TrueTime, and the payload adds delay_s of 1.
        long date = TrueTime.INSTANCE.now() + 2000;
        // Retained, so the app gets it whenever its subscription is in place.
        broker.publish("live/" + apiKey, ("{\"date\":" + date + ",\"delay_s\":1,\"trigger\":\"" + UPN + "\"}")
                .getBytes(UTF_8), 1, true);

        CUEToneViewModel toneViewModel = ScreenTests.toneViewModel(activity);
        // The main looper's clock does not run ahead of the wall clock.
        for (int i = 0; !(ScreenTests.screen(activity) instanceof CUEUpnFragment); i++) {
            assertTrue("timed out", i < 2000);
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
        }
        // The screen opened no earlier than the date plus the one-second delay.
        assertTrue(TrueTime.INSTANCE.now() >= date + 1000);
        // A trigger that arrives over MQTT reports a detection latency of 0.
        assertEquals(0, toneViewModel.getTrigger().getValue().getDetectionLatency());

        // The tone heard over MQTT is not sent back; a tone from another source is.
        toneViewModel.processTone(TRIVIA);
        // poll waits up to 10 s and returns null on timeout, which fails the comparison.
        assertEquals("{\"trigger\":\"" + TRIVIA + "\",\"apiKey\":\"" + apiKey + "\"}", watched.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void listenerAddedWhileTheConnectionIsDownHearsItsTopicAfterTheReconnect() throws Exception {
        MqttRepository mqtt = new MqttRepository(activity);
        // The repository keeps its client in a private field, so it is read by reflection.
        MqttAndroidClient client = ReflectionHelpers.getField(mqtt, "client");
        ScreenTests.waitFor(client::isConnected);
        // A client with the same id takes the connection over until it leaves; the app's client then reconnects.
        MqttClient other = new MqttClient("tcp://127.0.0.1:1883", client.getClientId(), new MemoryPersistence());
        other.connect();
        ScreenTests.waitFor(() -> !client.isConnected());
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        // The subscription is added while the app's client is disconnected.
        mqtt.subscribe("news/" + apiKey, (topic, message) -> heard.add(message));
        // Retained with QoS 1, so the broker still holds it when the app's client reconnects.
        other.publish("news/" + apiKey, "kick-off".getBytes(UTF_8), 1, true);
        other.disconnect();
        other.close();

        ScreenTests.waitFor(() -> !heard.isEmpty());
        assertEquals("kick-off", heard.poll());
        broker = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
        broker.connect();
        // An empty retained message clears kick-off for later runs; tearDown then disconnects and
        // closes this client.
        broker.publish("news/" + apiKey, new byte[0], 1, true);
    }
}
