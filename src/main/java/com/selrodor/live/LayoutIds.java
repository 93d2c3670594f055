/*
 * Holds int identifiers of layouts as public constants. CUEDemoListFragment inflates
 * cue_fragment_demo_list for its screen and cue_li_demo for each row.
 */
package com.selrodor.live;

/**
 * Useful for referencing layout values
 *
 */
public final class LayoutIds {

    public static final int cue_activity_main = 2130903068;
    /**
     * Inflated by CUEDemoListFragment.onCreateView; it holds the cue_demo_content, cue_demo_list
     * and cue_demo_container views that the fragment looks up.
     */
    public static final int cue_fragment_demo_list = 2130903069;
    public static final int cue_fragment_demo_page = 2130903070;
    public static final int cue_fragment_help = 2130903071;
    public static final int cue_fragment_info = 2130903072;
    /**
     * Inflated by CUELightShowFragment as the Live screen.
     */
    public static final int cue_fragment_live = 2130903073;
    public static final int cue_fragment_onboarding = 2130903074;
    public static final int cue_fragment_onboarding_invitation = 2130903075;
    public static final int cue_fragment_onboarding_page = 2130903076;
    public static final int cue_fragment_selfie_cam = 2130903077;
    public static final int cue_fragment_trivia_game = 2130903078;
    public static final int cue_fragment_trivia_instructions = 2130903079;
    public static final int cue_fragment_upn = 2130903080;
    public static final int cue_fragment_webview = 2130903081;
    /**
     * One row of the demo list, inflated once for each demo item on every data update.
     */
    public static final int cue_li_demo = 2130903082;
    public static final int cue_li_faq = 2130903083;
    public static final int cue_li_selfie_cam_filter_text = 2130903084;
    /**
     * Inflated once for each answer and cast to Button, so its root view must be a Button.
     */
    public static final int cue_li_trivia_game_answer = 2130903085;
    public static final int cue_view_upn_image = 2130903088;
    public static final int cue_view_upn_images = 2130903089;
    public static final int cue_view_upn_map = 2130903090;
    public static final int cue_view_upn_web = 2130903091;
}
