package com.selrodor.engine;

import com.google.gson.Gson;

/**
 * A trigger heard by {@link CUEEngine}, as passed in JSON to its receiver callback.
 */
public final class CUETrigger {

    /**
     * Mode of the triggers the engine decodes. 2 would be a live tone, which the engine never
     * sends.
     */
    public static final int MODE_TRIGGER = 0;

    private static final Gson GSON = new Gson();

    private final int mode;
    /**
     * The decoded symbol indices joined with '.', e.g. "1.4.12": the tone id the services match.
     */
    private final String rawIndices;
    /**
     * Milliseconds of signal from the start of the trigger to its detection.
     */
    private final int latency;

    CUETrigger(int mode, String rawIndices, int latency) {
        this.mode = mode;
        this.rawIndices = rawIndices;
        this.latency = latency;
    }

    public static CUETrigger parse(String json) {
        return GSON.fromJson(json, CUETrigger.class);
    }

    String toJson() {
        return GSON.toJson(this);
    }

    public int getMode() {
        return mode;
    }

    public String getRawIndices() {
        return rawIndices;
    }

    public int getLatency() {
        return latency;
    }
}
