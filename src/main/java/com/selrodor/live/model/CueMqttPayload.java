/*
 * Gson-mapped payload read from the JSON fields date, delay_s and trigger, with the delay given in
 * milliseconds.
 */
package com.selrodor.live.model;

import com.google.gson.annotations.SerializedName;

public final class CueMqttPayload {
    @SerializedName("date")
    private final long timestamp;
    @SerializedName("delay_s")
    private final int delaySec;
    @SerializedName("trigger")
    private final String trigger;

    public CueMqttPayload(long timestamp, int delaySec, String trigger) {
        this.timestamp = timestamp;
        this.delaySec = delaySec;
        this.trigger = trigger;
    }

    /**
     * @return delay in milliseconds
     */
    public final long getDelay() {
        // Converts seconds to milliseconds, so 5 becomes 5000.
        return delaySec * 1000;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final String getTrigger() {
        return trigger;
    }
}
