package com.selrodor.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's trigger signal. A trigger is a list of symbol indices 0 to 15, written as a string
 * joined with '.' (e.g. "1.4.12"). It is sent as one pure tone per symbol: a start tone, the
 * symbol tones, then an end tone. Tone k (0..15 for the symbols, 16 start, 17 end) is
 * 1000 + 200 * k Hz, lasts 60 ms and is followed by 30 ms of silence. The receiver cuts the input
 * into 10 ms blocks, runs Goertzel filters for the 18 frequencies on each block and takes a block
 * as tone k when that frequency holds most of the block's energy. A run of at least 3 such blocks
 * is one symbol.
 */
final class TriggerSignal {

    static final int SYMBOL_COUNT = 16;
    private static final int START = SYMBOL_COUNT;
    private static final int END = SYMBOL_COUNT + 1;
    private static final int TONE_COUNT = SYMBOL_COUNT + 2;

    private static final int TONE_MS = 60;
    private static final int GAP_MS = 30;
    private static final int RAMP_MS = 2;
    private static final float AMPLITUDE = 0.5f;

    /** Block length is 1/100 s, so every tone frequency (a multiple of 100 Hz) is an exact bin. */
    private static final int BLOCKS_PER_SECOND = 100;
    private static final int MIN_RUN_BLOCKS = 3;
    private static final int MAX_SYMBOLS = 32;
    /** Blocks quieter than this mean square (RMS 0.01) are silence. */
    private static final double MIN_POWER = 1e-4;
    /** Share of the block energy the strongest tone needs. */
    private static final double MIN_SHARE = 0.5;

    private TriggerSignal() {
    }

    static double frequency(int tone) {
        return 1000 + 200 * tone;
    }

    /**
     * Returns the symbol indices of a trigger string; throws NumberFormatException or
     * IllegalArgumentException when it is not indices 0 to 15 joined with '.'.
     */
    static int[] parseIndices(String trigger) {
        String[] parts = trigger.split("\\.");
        int[] indices = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            indices[i] = Integer.parseInt(parts[i]);
            if (indices[i] < 0 || indices[i] >= SYMBOL_COUNT) {
                throw new IllegalArgumentException("Symbol out of range in trigger: " + trigger);
            }
        }
        return indices;
    }

    /**
     * Returns the 16-bit samples of the trigger at the given rate, followed by trailingSamples of
     * silence.
     */
    static short[] encode(int[] indices, int sampleRate, int trailingSamples) {
        int toneLength = sampleRate * TONE_MS / 1000;
        int slotLength = toneLength + sampleRate * GAP_MS / 1000;
        int ramp = sampleRate * RAMP_MS / 1000;
        short[] pcm = new short[slotLength * (indices.length + 2) + trailingSamples];

        for (int slot = 0; slot < indices.length + 2; slot++) {
            int tone = slot == 0 ? START : slot == indices.length + 1 ? END : indices[slot - 1];
            double step = 2 * Math.PI * frequency(tone) / sampleRate;
            for (int i = 0; i < toneLength; i++) {
                // Short linear fades at both ends keep the speaker from clicking.
                double gain = Math.min(1.0, Math.min(i, toneLength - 1 - i) / (double) ramp);
                pcm[slot * slotLength + i] = (short) (AMPLITUDE * gain * Math.sin(step * i) * Short.MAX_VALUE);
            }
        }
        return pcm;
    }

    static String joinIndices(List<Integer> indices) {
        StringBuilder builder = new StringBuilder();
        for (int index : indices) {
            if (builder.length() > 0) {
                builder.append('.');
            }
            builder.append(index);
        }
        return builder.toString();
    }

    /**
     * Called with the joined indices and the ms of signal from the start tone to the detection.
     */
    interface Listener {
        void onTrigger(String rawIndices, int latency);
    }

    /**
     * Decodes triggers from successive sample buffers. Not thread-safe: it is fed from the
     * recording thread only.
     */
    static final class Decoder {
        private final Listener listener;

        private int sampleRate;
        private double[] coefficients;
        private float[] block;
        private int blockFill;
        /** Samples consumed since the last reset. */
        private long position;

        private int runTone = -1;
        private int runBlocks;
        private long runStart;

        /** Symbols after a start tone, or null outside a trigger. */
        private List<Integer> frame;
        private long frameStart;

        Decoder(Listener listener) {
            this.listener = listener;
        }

        void reset() {
            sampleRate = 0;
        }

        void process(float[] samples, int count, int rate) {
            if (rate != sampleRate) {
                sampleRate = rate;
                block = new float[rate / BLOCKS_PER_SECOND];
                coefficients = new double[TONE_COUNT];
                for (int k = 0; k < TONE_COUNT; k++) {
                    coefficients[k] = 2 * Math.cos(2 * Math.PI * frequency(k) / rate);
                }
                blockFill = 0;
                position = 0;
                runTone = -1;
                runBlocks = 0;
                frame = null;
            }
            for (int i = 0; i < count; i++) {
                block[blockFill++] = samples[i];
                position++;
                if (blockFill == block.length) {
                    onBlock(classify());
                    blockFill = 0;
                }
            }
        }

        /**
         * Returns the tone that holds most of the block's energy, or -1 for silence or noise.
         */
        private int classify() {
            int n = block.length;
            double energy = 0;
            for (float sample : block) {
                energy += sample * sample;
            }
            if (energy / n < MIN_POWER) {
                return -1;
            }
            int best = -1;
            double bestPower = 0;
            for (int k = 0; k < TONE_COUNT; k++) {
                double s1 = 0;
                double s2 = 0;
                for (float sample : block) {
                    double s0 = sample + coefficients[k] * s1 - s2;
                    s2 = s1;
                    s1 = s0;
                }
                double power = s1 * s1 + s2 * s2 - coefficients[k] * s1 * s2;
                if (power > bestPower) {
                    bestPower = power;
                    best = k;
                }
            }
            // A full-block sine at a bin frequency gives a share of 1.
            return 2 * bestPower / (n * energy) >= MIN_SHARE ? best : -1;
        }

        private void onBlock(int tone) {
            if (tone == runTone) {
                runBlocks++;
                return;
            }
            if (runTone >= 0 && runBlocks >= MIN_RUN_BLOCKS) {
                onSymbol(runTone);
            }
            runTone = tone;
            runBlocks = 1;
            runStart = position - block.length;
        }

        private void onSymbol(int tone) {
            if (tone == START) {
                frame = new ArrayList<>();
                frameStart = runStart;
            } else if (frame == null) {
                return;
            } else if (tone == END) {
                if (!frame.isEmpty()) {
                    listener.onTrigger(joinIndices(frame), (int) ((position - frameStart) * 1000 / sampleRate));
                }
                frame = null;
            } else if (frame.size() < MAX_SYMBOLS) {
                frame.add(tone);
            } else {
                frame = null;
            }
        }
    }
}
