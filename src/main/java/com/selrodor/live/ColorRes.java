/*
 * Named int constants for colour values; callers inline them at compile time, so a changed value
 * needs its callers rebuilt.
 */
package com.selrodor.live;

/**
 * Useful for referencing colour values
 *
 */
public final class ColorRes {

    public static final int cue_onboarding_image_background_camera = 2131492984;
    public static final int cue_onboarding_image_background_event = 2131492987;
    public static final int cue_onboarding_image_background_mic = 2131492985;
    public static final int cue_onboarding_image_background_notification = 2131492986;
    public static final int cue_primary_color = 2131492981;
}
