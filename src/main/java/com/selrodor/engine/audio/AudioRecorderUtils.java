package com.selrodor.engine.audio;

import android.media.MediaRecorder;

/**
 * Picks the audio source the recorder opens.
 */
public final class AudioRecorderUtils {

    private AudioRecorderUtils() {
    }

    /**
     * VOICE_RECOGNITION is tuned for little processing (no noise suppression or gain control), so
     * tones pass unchanged. Some devices deliver only silence from it; the fallback is the plain
     * microphone.
     */
    public static int getAudioRecorderSource(boolean fallbackToDefaultSource) {
        return fallbackToDefaultSource
                ? MediaRecorder.AudioSource.MIC
                : MediaRecorder.AudioSource.VOICE_RECOGNITION;
    }
}
