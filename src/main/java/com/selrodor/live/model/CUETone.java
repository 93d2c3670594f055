package com.selrodor.live.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of matching a heard trigger, passed to screens under the key "cue:tone".
 * <p>
 * A tone from a matched trigger, a demo trigger or a light show carries its service's id and
 * type. Empty, live and ignored tones have type 0, so nothing routes on them; an ignored
 * (expired) tone still carries its service id.
 */
public final class CUETone implements Parcelable {
    /**
     * The trigger of a tone built from an empty string.
     */
    public static final String EMPTY_TONE = "";

    private static final int KIND_EMPTY = 0;
    private static final int KIND_LIVE = 1;
    private static final int KIND_TRIGGER = 2;
    private static final int KIND_DEMO = 3;
    private static final int KIND_IGNORED = 4;

    private final int id;
    private final int type;
    private final String trigger;
    /**
     * When the trigger was heard, ms since the epoch.
     */
    private final long timestamp;
    private final long detectionLatency;
    private final int kind;

    private CUETone(int id, int type, String trigger, long timestamp, long detectionLatency, int kind) {
        this.id = id;
        this.type = type;
        this.trigger = trigger;
        this.timestamp = timestamp;
        this.detectionLatency = detectionLatency;
        this.kind = kind;
    }

    /**
     * A tone that matched nothing, or was dropped (UPN cooldown, demo tone without service).
     */
    public static CUETone empty(String tone) {
        return new CUETone(0, 0, tone, System.currentTimeMillis(), 0, KIND_EMPTY);
    }

    /**
     * A tone heard in live mode (engine mode 2); it carries only its string.
     */
    public static CUETone live(String tone) {
        return new CUETone(0, 0, tone, System.currentTimeMillis(), 0, KIND_LIVE);
    }

    public static CUETone demo(CUETriggerable triggerable, String tone, long detectionLatency,
                               long timestamp) {
        return new CUETone(triggerable.getService().getId(), triggerable.getType(), tone, timestamp,
                detectionLatency, KIND_DEMO);
    }

    public static CUETone fromTrigger(CUETriggerable triggerable, String tone, long detectionLatency,
                                      long timestamp) {
        return new CUETone(triggerable.getService().getId(), triggerable.getType(), tone, timestamp,
                detectionLatency, KIND_TRIGGER);
    }

    /**
     * A service started from a light show, heard now. An empty trigger makes screens match the
     * service by id.
     */
    public static CUETone fromLightShow(int serviceId, String trigger, int type) {
        return new CUETone(serviceId, type, trigger, System.currentTimeMillis(), 0, KIND_TRIGGER);
    }

    /**
     * A tone of the given service heard outside its show window.
     */
    public static CUETone ignore(CUETriggerable triggerable, String tone) {
        return new CUETone(triggerable.getService().getId(), 0, tone, System.currentTimeMillis(), 0,
                KIND_IGNORED);
    }

    public int getId() {
        return id;
    }

    /**
     * @return a {@link CUETriggerable} TYPE_* constant, or 0 for empty, live and ignored tones
     */
    public int getType() {
        return type;
    }

    public String getTrigger() {
        return trigger;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getDetectionLatency() {
        return detectionLatency;
    }

    public boolean isDemo() {
        return kind == KIND_DEMO;
    }

    public boolean isIgnored() {
        return kind == KIND_IGNORED;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(trigger);
        dest.writeLong(timestamp);
        dest.writeLong(detectionLatency);
        dest.writeInt(kind);
    }

    public static final Creator<CUETone> CREATOR = new Creator<CUETone>() {
        @Override
        public CUETone createFromParcel(Parcel in) {
            return new CUETone(in.readInt(), in.readInt(), in.readString(), in.readLong(),
                    in.readLong(), in.readInt());
        }

        @Override
        public CUETone[] newArray(int size) {
            return new CUETone[size];
        }
    };
}
