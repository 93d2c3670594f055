package com.selrodor.live;

/**
 * Useful for referencing integer values
 *
 */
public final class IntegerResources {

    public static final int cue_notification_id = 2131427350;
}
