package com.selrodor.engine.audio;

/**
 * Receives each buffer read by a {@link Recorder}, on the recording thread.
 */
public interface AudioDataReceivedListener {

    /**
     * @param samples    shared buffer, reused on the next read; only the first count entries are
     *                   valid, each in [-1, 1)
     * @param count      number of valid samples
     * @param sampleRate sample rate of the recording in Hz
     */
    void onAudioDataReceived(float[] samples, int count, int sampleRate);
}
