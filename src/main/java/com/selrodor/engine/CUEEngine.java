package com.selrodor.engine;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrodor.engine.audio.AudioDataReceivedListener;
import com.selrodor.engine.audio.AudioRecorderProvider;
import com.selrodor.engine.audio.Recorder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The trigger modem. While a receiver callback is set it listens on the microphone and reports
 * each trigger it decodes; while transmitting is enabled it plays queued triggers on the music
 * stream. See {@link TriggerSignal} for the signal format. {@link #init(Context)} must be called
 * once, from the application, before listening.
 */
public final class CUEEngine implements AudioDataReceivedListener, TriggerSignal.Listener {
    private static final String LOG_TAG = CUEEngine.class.getSimpleName();

    private static final CUEEngine INSTANCE = new CUEEngine();

    private final TriggerSignal.Decoder decoder = new TriggerSignal.Decoder(this);
    /** Plays queued triggers one after another. */
    private final ExecutorService player = Executors.newSingleThreadExecutor();

    private Recorder recorder;
    private volatile CUEReceiverCallbackInterface receiverCallback;
    private volatile boolean transmittingEnabled;

    private CUEEngine() {
    }

    public static CUEEngine getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the recorder for the context's audio service. A second call replaces the recorder,
     * keeping a callback that is already set listening.
     */
    public synchronized void init(@NonNull Context context) {
        if (recorder != null) {
            recorder.release();
        }
        recorder = AudioRecorderProvider.newRecorder(context.getApplicationContext(), this);
        if (receiverCallback != null && recorder != null) {
            recorder.startRecording();
        }
    }

    /**
     * Starts listening and reports each heard trigger to the callback on the recording thread;
     * null stops listening.
     */
    public synchronized void setReceiverCallback(@Nullable CUEReceiverCallbackInterface callback) {
        receiverCallback = callback;
        if (recorder == null) {
            Log.w(LOG_TAG, "no recorder: init(Context) was not called");
            return;
        }
        if (callback != null) {
            if (!recorder.isRecording()) {
                decoder.reset();
                recorder.startRecording();
            }
        } else {
            recorder.stopRecording();
        }
    }

    public void setTransmittingEnabled(boolean enabled) {
        transmittingEnabled = enabled;
    }

    /**
     * Plays the trigger (symbol indices 0 to 15 joined with '.') after any trigger queued before
     * it. Does nothing while transmitting is disabled; a malformed trigger throws here.
     */
    public void queueTrigger(String trigger) {
        if (!transmittingEnabled) {
            return;
        }
        final int[] indices = TriggerSignal.parseIndices(trigger);
        player.execute(new Runnable() {
            @Override
            public void run() {
                play(indices);
            }
        });
    }

    private void play(int[] indices) {
        int sampleRate = AudioRecorderProvider.SAMPLE_RATE;
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // Silence the length of the track buffer at the end, so stopping and releasing after the
        // blocking write cuts only silence.
        short[] pcm = TriggerSignal.encode(indices, sampleRate, bufferSize / 2);
        byte[] bytes = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            bytes[2 * i] = (byte) pcm[i];
            bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
        }

        AudioTrack track = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                .setAudioFormat(new AudioFormat.Builder()
                        .setSampleRate(sampleRate)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .build())
                .setTransferMode(AudioTrack.MODE_STREAM)
                .setBufferSizeInBytes(bufferSize)
                .build();
        try {
            track.play();
            // Little-endian 16-bit PCM, written in one blocking call.
            track.write(bytes, 0, bytes.length);
            track.stop();
        } finally {
            track.release();
        }
    }

    @Override
    public void onAudioDataReceived(float[] samples, int count, int sampleRate) {
        decoder.process(samples, count, sampleRate);
    }

    @Override
    public void onTrigger(String rawIndices, int latency) {
        CUEReceiverCallbackInterface callback = receiverCallback;
        if (callback != null) {
            callback.run(new CUETrigger(CUETrigger.MODE_TRIGGER, rawIndices, latency).toJson());
        }
    }
}
