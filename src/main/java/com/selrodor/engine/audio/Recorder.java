package com.selrodor.engine.audio;

/**
 * Audio capture that can be started and stopped, and that names the runtime permissions it needs.
 */
public interface Recorder {

    boolean isRecording();

    /**
     * Stops recording and frees the audio input.
     */
    void release();

    String[] requiredPermissions();

    void startRecording();

    void stopRecording();
}
