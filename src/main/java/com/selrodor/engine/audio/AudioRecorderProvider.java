package com.selrodor.engine.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Builds the audio objects of the engine: the recorder and the AudioRecord it reads.
 */
public final class AudioRecorderProvider {

    /**
     * 44100 Hz is the one rate every Android device must support for capture and playback; the
     * engine plays its tones at this rate too.
     */
    public static final int SAMPLE_RATE = 44100;

    /**
     * At least 200 ms of 16-bit samples, so reads of 128 samples never overrun the record.
     */
    private static final int MIN_BUFFER_BYTES = SAMPLE_RATE / 5 * 2;

    private AudioRecorderProvider() {
    }

    /**
     * Returns a recorder that passes every buffer it reads to the listener, or null when the
     * context has no audio service.
     */
    @Nullable
    public static Recorder newRecorder(@NonNull Context context, @NonNull AudioDataReceivedListener listener) {
        return AudioRecorder.newInstance(context, listener);
    }

    /**
     * Returns an initialised mono 16-bit record at {@link #SAMPLE_RATE}, or null when the device
     * refuses the parameters. The audio manager is not needed for this fixed format.
     */
    @Nullable
    static AudioRecord newAudioRecord(@Nullable AudioManager audioManager, int audioSource) {
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize <= 0) {
            return null;
        }

        AudioRecord audioRecord = new AudioRecord(audioSource, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, MIN_BUFFER_BYTES));
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            return null;
        }
        return audioRecord;
    }
}
