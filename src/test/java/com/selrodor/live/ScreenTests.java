package com.selrodor.live;

import static org.junit.Assert.fail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.utils.FileUtils;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.live.viewmodel.CUEToneViewModel;
import com.selrodor.live.viewmodel.CUEViewModelFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import com.google.gson.JsonObject;
import com.selrodor.stubs.server.BackendServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.LockSupport;

/**
 * Steps shared by the screen tests: the app as a returning user starts it, with the bundled
 * configuration, on the Live screen.
 */
public final class ScreenTests {
    private ScreenTests() {
    }

    public static CUEActivity startOnLiveScreen() {
        return startOnLiveScreen(RuntimeEnvironment.getApplication().getString(StringResources.cue_client_api_key)).get();
    }

    /**
     * Starts with the given API key; the controller lets the test destroy the activity.
     */
    public static ActivityController<CUEActivity> startOnLiveScreen(String apiKey) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Onboarding was completed on an earlier start (PermissionGate's pref:terms).
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("pref:terms", true).commit();
        Intent intent = new Intent(app, CUEActivity.class)
                .putExtra(CUEActivity.EXTRA_CUE_API_KEY, apiKey)
                .putExtra(CUEActivity.EXTRA_CUE_ENABLE_NAVIGATION_MENU, true);
        ActivityController<CUEActivity> controller = Robolectric.buildActivity(CUEActivity.class, intent).setup();
        CUEActivity activity = controller.get();
        waitFor(() -> cueData(activity) != null && screen(activity) instanceof CUELightShowFragment);
        return controller;
    }

    /**
     * Saves the bundled configuration, with target replaced, as the stored one the next start loads.
     */
    public static void storeCueData(String target, String replacement) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        String file = app.getString(StringResources.cue_data_json_file);
        String json = FileUtils.readFile(app, file).replace(target, replacement);
        try (OutputStream out = app.openFileOutput(file, 0)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static CUEData cueData(CUEActivity activity) {
        return ViewModelProviders.of(activity).get(CUEDataViewModel.class).getCueData().getValue();
    }

    /**
     * The activity's tone view model, which CUEFragment observes.
     */
    public static CUEToneViewModel toneViewModel(CUEActivity activity) {
        CUEDataViewModel dataViewModel = ViewModelProviders.of(activity).get(CUEDataViewModel.class);
        return ViewModelProviders.of(activity, new CUEViewModelFactory(dataViewModel)).get(CUEToneViewModel.class);
    }

    public static CUEFragment host(CUEActivity activity) {
        return (CUEFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.cue_fragment);
    }

    /**
     * The screen CUEFragment shows.
     */
    public static Fragment screen(CUEActivity activity) {
        return host(activity).getChildFragmentManager().findFragmentById(ViewIds.cue_fragment_container);
    }

    /**
     * Runs the main looper, 50 ms of its clock at a time, while background work (disk, network,
     * audio) goes on, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 2000);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper, moving the clock on by stepMillis each round when it is above zero,
     * until done holds; background threads get 20 ms of real time between rounds (30 s at most).
     */
    public static void waitFor(BooleanSupplier done, long stepMillis) throws InterruptedException {
        for (int round = 0; round < 1500; round++) {
            if (stepMillis > 0) {
                ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS);
            } else {
                ShadowLooper.idleMainLooper();
            }
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /**
     * Posts a score to the stub server as another player's device does.
     */
    public static void postScore(int serviceId, String deviceId, int score, long edition) throws IOException {
        final JsonObject json = new JsonObject();
        json.addProperty("serviceId", serviceId);
        json.addProperty("deviceId", deviceId);
        json.addProperty("score", score);
        json.addProperty("triviaGameLastModified", edition);
        final HttpURLConnection connection = (HttpURLConnection)
                new URL("http://127.0.0.1:" + BackendServer.PORT + "/trivia/score").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    /**
     * Lets what the speaker (AudioTrack) plays, little-endian 16-bit PCM as CUEEngine plays it,
     * reach the microphone (AudioRecord); silence is heard at about its pace. Returns the speaker's
     * listener, which the test removes with the microphone's source.
     */
    public static ShadowAudioTrack.OnAudioDataWrittenListener connectSpeakerToMicrophone(Runnable onPlayed) {
        BlockingQueue<Short> air = new LinkedBlockingQueue<>();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
            for (int i = 0; i < data.length; i += 2) {
                air.add((short) (data[i] & 0xff | data[i + 1] << 8));
            }
            onPlayed.run();
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean blocking) {
                LockSupport.parkNanos(air.isEmpty() ? 2_000_000 : 0);
                for (int i = 0; i < size; i++) {
                    Short sample = air.poll();
                    audioData[offset + i] = sample == null ? 0 : sample;
                }
                return size;
            }
        });
        return speaker;
    }
}
