/*
 * Holds int identifiers of raw resources as public constants under the names the code uses for
 * them. The class carries only these values.
 */
package com.selrodor.live;

/**
 * Useful for referencing raw resource values
 *
 */
public final class RawIds {

    public static final int cue_answer_correct = 2131230720;
    public static final int cue_answer_incorrect = 2131230721;
    public static final int cue_demo_loading = 2131230722;
    public static final int cue_onboard_camera = 2131230723;
    public static final int cue_onboard_event = 2131230724;
    public static final int cue_onboard_mic = 2131230725;
    public static final int cue_question_countdown = 2131230726;
    public static final int cue_rules_countdown = 2131230727;
}
