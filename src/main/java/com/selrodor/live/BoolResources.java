/*
 * Named int constants for boolean values; being compile-time constants, callers inline them.
 */
package com.selrodor.live;

/**
 * Useful for referencing boolean values
 *
 */
public final class BoolResources {

    public static final int cue_ble_notifications = 2131623942;
    public static final int cue_clean_fresco_cache_on_low_memory = 2131623941;
    public static final int cue_show_microphone_screen = 2131623940;
}
