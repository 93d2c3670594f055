/*
 * Captures microphone audio on one background thread and hands each block to a listener as float
 * samples. startRecording sets the flag and submits RecordingTask to a single-thread executor. The
 * task opens an AudioRecord through start, reads blocks of up to 128 samples, scales them to
 * floats and passes them on, until the flag clears, a read fails or the record stops. start, stop
 * and each read hold the same instance lock, so the record is only swapped or released between
 * reads. A long run of zero samples makes the task reopen the record with the fallback source.
 */
package com.selrodor.engine.audio;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Process;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

class AudioRecorder implements Recorder {
    private static final String LOG_TAG = AudioRecorder.class.getSimpleName();

    /**
     * Caps each read; the float buffer has the same length, so only its first samplesGot entries
     * are fresh on each delivery.
     */
    private static final int MAX_BUFF_LEN = 128;
    /**
     * Zero samples in a row, counted across reads, before the source is treated as silent; with
     * full 128-sample reads that takes 782 reads (100000 / 128 = 781.25).
     */
    private static final int MAX_ZEROS_COUNT = 100_000;
    /**
     * Reused for every read: the listener gets the same array each time, with new contents in its
     * first samplesGot slots.
     */
    private static float[] audioBufferFloat = new float[MAX_BUFF_LEN];

    private final AudioManager audioManager;
    private final AudioDataReceivedListener listener;

    /**
     * One worker, so submitted tasks run one after another; the factory raises the worker to audio
     * priority.
     */
    private final ExecutorService thread = Executors.newSingleThreadExecutor(new RecordingThreadFactory());
    /**
     * A single Runnable is resubmitted each time; it keeps its counters in locals, so every run
     * starts from zero.
     */
    private final RecordingTask recordingTask = new RecordingTask();
    /**
     * Set by startRecording and cleared by stopRecording; the loop checks it before each read.
     */
    private final AtomicBoolean isRecording = new AtomicBoolean(false);
    /**
     * Future of the latest submission, checked to tell whether the task has ended.
     */
    private Future<?> runningTask;

    /**
     * Null when no record is open; read and written under the instance lock.
     */
    private AudioRecord audioRecord;

    private AudioRecorder(@Nullable AudioManager audioManager, @Nullable AudioDataReceivedListener listener) {
        this.audioManager = audioManager;
        this.listener = listener;
    }

    /**
     * Returns null when the audio service is unavailable, so callers must check the result.
     */
    @Nullable
    static AudioRecorder newInstance(@NonNull Context context, @Nullable AudioDataReceivedListener listener) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            return new AudioRecorder(audioManager, listener);
        }
        return null;
    }

    /**
     * Closes any open record first, so the silence fallback can call it again to swap records.
     * Throws IllegalStateException when no record can be made or it won't enter the recording
     * state; a record that fails to start stays in the field until the task's finally releases it.
     */
    private synchronized void start(boolean fallbackToDefaultSource) {
        stop();

        Log.v(LOG_TAG, "audio record: start");

        int audioSource = AudioRecorderUtils.getAudioRecorderSource(fallbackToDefaultSource);
        audioRecord = AudioRecorderProvider.newAudioRecord(audioManager, audioSource);
        if (audioRecord == null) {
            throw new IllegalStateException("Fail to create audio record");
        }

        audioRecord.startRecording();
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            throw new IllegalStateException("Audio recorder fail to start recording: " + audioRecord.getRecordingState());
        }

        Log.v(LOG_TAG, "audio recording started");
    }

    /**
     * Returns early when nothing is open. When stopRecording calls it, it waits for an in-progress
     * read to return, because the read holds the same lock. Clearing the field also ends the loop.
     */
    private synchronized void stop() {
        if (audioRecord == null) {
            return;
        }

        Log.v(LOG_TAG, "audio record: stop");

        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            audioRecord.stop();
        }
        audioRecord.release();
        audioRecord = null;
    }

    @Override
    public boolean isRecording() {
        // The flag stays set when the task ends by itself on an error, so a finished task counts
        // as stopped and the next startRecording starts a new one.
        return isRecording.get() && runningTask != null && !runningTask.isDone();
    }

    @Override
    public void release() {
        // Stops recording before shutting down the executor; shutdown lets a running task finish
        // rather than interrupting it.
        stopRecording();
        thread.shutdown();
    }

    @Override
    public String[] requiredPermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    @Override
    public void startRecording() {
        if (isRecording()) {
            return;
        }
        // A task still alive here had its flag cleared but has not exited yet. It is interrupted,
        // and the new submission waits behind it on the single worker.
        if (runningTask != null && !runningTask.isDone()) {
            runningTask.cancel(true);
        }

        Log.v(LOG_TAG, "starting recording thread");
        // Set before submitting, or the new task's loop could see false and exit at once.
        isRecording.set(true);
        runningTask = thread.submit(recordingTask);
    }

    @Override
    public void stopRecording() {
        if (!isRecording.get()) {
            return;
        }

        Log.v(LOG_TAG, "stopping recording thread");
        // Clearing the flag ends the loop at its next check, and stop releases the record.
        // cancel(false) drops a submission that has not started and leaves a running one alone.
        isRecording.set(false);
        stop();
        if (runningTask != null) {
            runningTask.cancel(false);
        }
    }

    private class RecordingTask implements Runnable {
        @Override
        public void run() {
            Log.v(LOG_TAG, "recorder task: run");
            try {
                start(false);

                short[] audioBuffer = new short[MAX_BUFF_LEN];
                // zero counters span successive reads and are reset only after switching the source
                int consecZeros = 0;
                int maxConsecZeros = 0;
                // Also fails once stop on another thread has cleared the record.
                while (isRecording.get() && audioRecord != null
                        && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    int samplesGot;
                    // stop() releases the record under the same lock, so no read runs on a
                    // released or cleared record.
                    synchronized (AudioRecorder.this) {
                        samplesGot = audioRecord != null ? audioRecord.read(audioBuffer, 0, MAX_BUFF_LEN)
                                : AudioRecord.ERROR_INVALID_OPERATION;
                    }
                    // Negative values are AudioRecord error codes, including the one used when the
                    // record was cleared; the task then ends.
                    if (samplesGot < 0) {
                        Log.w(LOG_TAG, "Fail to read audio stream: " + samplesGot);
                        break;
                    }
                    if (samplesGot > MAX_BUFF_LEN) {
                        Log.v(LOG_TAG, "samplesGot > audioBuffer.length");
                        continue;
                    }

                    for (int i = 0; i < samplesGot; i++) {
                        if (audioBuffer[i] == 0) {
                            consecZeros++;
                        } else {
                            if (consecZeros > maxConsecZeros) {
                                maxConsecZeros = consecZeros;
                                Log.v(LOG_TAG, "max consec zeros: " + maxConsecZeros);
                            }
                            consecZeros = 0;
                        }
                        // Dividing a 16-bit sample by 32768 maps -32768..32767 to -1.0..about
                        // 0.99997; for example 16384 becomes 0.5.
                        audioBufferFloat[i] = (float) audioBuffer[i] / 32768.0f;
                    }

                    // consecZeros is the run of zeros at the end of this read, carried over from
                    // earlier reads. Once it reaches the limit, this block is not delivered.
                    if (consecZeros >= MAX_ZEROS_COUNT) { // big silence detected
                        Log.w(LOG_TAG, "consecZeros >= MAX_ZEROS_COUNT -- fallback to default audio source");
                        // Reopens the record with the fallback source; if that throws, the task
                        // ends.
                        start(true);
                        consecZeros = 0;
                        maxConsecZeros = 0;
                        continue;
                    }

                    // The sample rate is read on each delivery because the fallback may have
                    // replaced the record.
                    listener.onAudioDataReceived(audioBufferFloat, samplesGot, audioRecord.getSampleRate());
                }
            } catch (Exception e) {
                // Any exception, including one from the listener, ends the task with the flag
                // still set, which isRecording accounts for.
                Log.e(LOG_TAG, "Audio stream failed", e);
            } finally {
                Log.v(LOG_TAG, "recorder task: finally");
                // Releases whatever record is open, however the task ended.
                stop();
            }
        }
    }

    private static class RecordingThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r) {
                @Override
                public void run() {
                    // Set inside run because setThreadPriority applies to the calling thread.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                    super.run();
                }
            };
        }
    }
}
