/*
 * Named int constants for array values, listed by name rather than by value; as compile-time
 * constants they are inlined into every caller.
 */
package com.selrodor.live;

/**
 * Useful for referencing array values
 *
 */
public final class ArrayRes {

    public static final int cue_app_name_templates = 2131755009;
    public static final int cue_help_bodies = 2131755011;
    public static final int cue_help_titles = 2131755010;
    public static final int cue_instructions_images = 2131755014;
    public static final int cue_instructions_subtitles = 2131755013;
    public static final int cue_instructions_titles = 2131755012;
    public static final int cue_menu = 2131755008;
}
