/*
 * Keeps at most one RestoreTrigger in the private "restore-trigger" SharedPreferences file, stored
 * as Gson JSON under the key "trigger". saveTrigger overwrites any earlier trigger. loadTrigger
 * reads it back, or returns null when none is stored. clearTrigger deletes it.
 */
package com.selrodor.live.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

@SuppressWarnings("WeakerAccess")
public final class RestoreTriggerRepository {
    private final SharedPreferences preferences;
    private final Gson gson;

    public RestoreTriggerRepository(Context context) {
        gson = new Gson();
        preferences = context.getSharedPreferences("restore-trigger", Context.MODE_PRIVATE);
    }

    public void saveTrigger(RestoreTrigger trigger) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a loadTrigger right afterwards already sees the new value.
        preferences.edit().putString("trigger", gson.toJson(trigger)).apply();
    }

    public RestoreTrigger loadTrigger() {
        String triggerString = preferences.getString("trigger", null);
        // Gson fills the final fields by reflection, so RestoreTrigger needs no setters; malformed
        // stored JSON makes fromJson throw.
        return triggerString != null ? gson.fromJson(triggerString, RestoreTrigger.class) : null;
    }

    public void clearTrigger() {
        preferences.edit().remove("trigger").apply();
    }

    /**
     * Value object whose equals and hashCode cover all four fields.
     */
    public static final class RestoreTrigger {
        private final int mode;
        private final String tone;
        private final long detectionLatency;
        private final long timestamp;

        public RestoreTrigger(int mode, String tone, long detectionLatency, long timestamp) {
            this.mode = mode;
            this.tone = tone;
            this.detectionLatency = detectionLatency;
            this.timestamp = timestamp;
        }

        public long getDetectionLatency() {
            return detectionLatency;
        }

        public int getMode() {
            return mode;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getTone() {
            return tone;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof RestoreTrigger)) return false;

            RestoreTrigger that = (RestoreTrigger) other;
            return this.mode == that.mode &&
                    (this.tone == null ? that.tone == null : this.tone.equals(that.tone)) &&
                    this.detectionLatency == that.detectionLatency &&
                    this.timestamp == that.timestamp;
        }

        @Override
        public int hashCode() {
            int result = mode;
            result = 31 * result + (tone != null ? tone.hashCode() : 0);
            // Folds each 64-bit long into an int by XORing its two halves, as Long.hashCode does;
            // for example 1L << 32 contributes 1.
            result = 31 * result + (int) (detectionLatency ^ (detectionLatency >>> 32));
            result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return "CUETriggerSource(" +
                    "mode=" + mode +
                    ", tone=" + tone +
                    ", detectionLatency=" + detectionLatency +
                    ", timestamp=" + timestamp +
                    ')';
        }
    }
}
