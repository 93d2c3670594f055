/*
 * Runs CUEEngine's send and receive paths against each other under Robolectric, with no device
 * audio. A listener on ShadowAudioTrack collects what the engine plays, a ShadowAudioRecord source
 * replays those samples, and the receiver callback's JSON must parse to the queued indices. The
 * second test first makes every microphone read fail, so the engine must listen again after the
 * error before the same round trip can pass. CUEEngine is one shared instance, so tearDown resets
 * its callback, its transmitting flag and both shadow hooks after each test.
 */
package com.selrodor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays a trigger through the engine's AudioTrack, feeds the written PCM back as the microphone
 * input of Robolectric's AudioRecord and expects the engine to hear the same trigger.
 */
@RunWith(RobolectricTestRunner.class)
public class CUEEngineTest {

    /**
     * The latch opens on the first written buffer, so the recording that assertHeard takes holds
     * only what had been written up to that moment.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final CountDownLatch playedLatch = new CountDownLatch(1);
    private final ShadowAudioTrack.OnAudioDataWrittenListener trackListener = (track, data, format) -> {
        played.write(data, 0, data.length);
        playedLatch.countDown();
    };

    @After
    public void tearDown() {
        CUEEngine.getInstance().setReceiverCallback(null);
        CUEEngine.getInstance().setTransmittingEnabled(false);
        ShadowAudioTrack.removeAudioDataListener(trackListener);
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void queuedTriggerIsHeard() throws Exception {
        CUEEngine engine = CUEEngine.getInstance();
        engine.init(RuntimeEnvironment.getApplication());
        assertHeard(engine, "1.4.12");
    }

    @Test
    public void listeningStartsAgainAfterTheRecordFailedToRead() throws Exception {
        CUEEngine engine = CUEEngine.getInstance();
        engine.init(RuntimeEnvironment.getApplication());
        CountDownLatch failed = new CountDownLatch(1);
        // Each read fails with AudioRecord.ERROR and opens the latch, so the test knows a read was
        // attempted and failed.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean blocking) {
                failed.countDown();
                return AudioRecord.ERROR;
            }
        });
        // A callback is set so the engine reads from the failing source; the wait fails the test
        // after 10 seconds without a read.
        engine.setReceiverCallback(json -> { });
        assertTrue(failed.await(10, TimeUnit.SECONDS));
        // Half a second of slack after the failure, before assertHeard swaps in the recorded
        // source and a new callback.
        Thread.sleep(500);

        assertHeard(engine, "1.4.12");
    }

    /**
     * The order matters: the speaker listener is added before transmitting starts, and the
     * recorded source is in place before the receiver callback is set, so reads meet the played
     * samples.
     */
    private void assertHeard(CUEEngine engine, String indices) throws Exception {
        ShadowAudioTrack.addAudioDataListener(trackListener);

        engine.setTransmittingEnabled(true);
        engine.queueTrigger(indices);
        assertTrue(playedLatch.await(10, TimeUnit.SECONDS));

        // The engine writes little-endian 16-bit mono PCM; after it, the microphone hears silence.
        ShortBuffer recording = ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean blocking) {
                // Each read copies the samples that remain, zero-fills the rest and reports a full
                // read; for example, with 300 samples left and a size of 1024 it copies 300 and
                // zeros 724.
                int n = Math.min(size, recording.remaining());
                recording.get(audioData, offset, n);
                Arrays.fill(audioData, offset + n, offset + size, (short) 0);
                return size;
            }
        });

        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        engine.setReceiverCallback(heard::add);
        // poll gives null after 10 seconds without a hearing, and the next assertion turns that
        // into a failure.
        String json = heard.poll(10, TimeUnit.SECONDS);

        assertNotNull(json);
        CUETrigger trigger = CUETrigger.parse(json);
        assertEquals(indices, trigger.getRawIndices());
        // Only mode 0 and a latency above zero are required, not a particular latency value.
        assertEquals(0, trigger.getMode());
        assertTrue(trigger.getLatency() > 0);
    }
}
