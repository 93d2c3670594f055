/*
 * Named int constants for drawable values, listed by name; as compile-time constants they are
 * inlined into every caller that reads them.
 */
package com.selrodor.live;

/**
 * Useful for referencing drawable values
 *
 */
public final class DrawableIds {

    /**
     * The seven demo icon constants hold consecutive values in name order.
     */
    public static final int cue_demo_ic_dj = 2130837619;
    public static final int cue_demo_ic_lightshows = 2130837620;
    public static final int cue_demo_ic_message = 2130837621;
    public static final int cue_demo_ic_one_player = 2130837622;
    public static final int cue_demo_ic_selfiecam = 2130837623;
    public static final int cue_demo_ic_trivia = 2130837624;
    public static final int cue_demo_ic_two_player = 2130837625;
    public static final int cue_header = 2130837626;
    /**
     * Values skip from cue_menu_dark to cue_menu_live, so the numbers here are not dense.
     */
    public static final int cue_menu = 2130837627;
    public static final int cue_menu_dark = 2130837628;
    public static final int cue_menu_live = 2130837632;
    public static final int cue_notification_icon = 2130837633;
    public static final int cue_onboarding_notification = 2130837634;
}
