/*
 * Gives every named text a fixed int identifier, so that callers can refer to a string by a field
 * name while only the number travels through the code. All fields are public static final int.
 * Most take their value in the declaration and so are compile-time constants, while the rest are
 * declared blank and receive their value exactly once in the static initializer at the bottom,
 * which runs when the class is first initialized. Across both forms the values rise strictly in
 * declaration order, usually by one. Names are ordered by character code, so capitalized names
 * come before lowercase ones. No field changes after initialization.
 */
package com.selrodor.live;

/**
 * Useful for referencing string value
 *
 */
public final class StringResources {

    /**
     * View text for instructions.
     */
    public static final int InstructionalViewBodyLeft1;
    /**
     * View text for instructions.
     */
    public static final int InstructionalViewBodyLeft2;
    /**
     * View text for instructions.
     */
    public static final int InstructionalViewBodyLeft3;
    /**
     * View text for instructions.
     */
    public static final int InstructionalViewBodyRight1 = 2131820547;
    /**
     * View text for instructions.
     */
    public static final int InstructionalViewBodyRight2 = 2131820548;
    /**
     * View text for instructions.
     */
    public static final int InstructionalViewBodyRight3 = 2131820549;
    /**
     * View text for instructions.
     */
    public static final int InstructionalViewTitle = 2131820550;
    /**
     * The microphone view body.
     */
    public static final int MicViewBody = 2131820551;
    /**
     * The microphone view footer.
     */
    public static final int MicViewFooter = 2131820552;
    /**
     * The microphone view subtitle.
     */
    public static final int MicViewSubtitle = 2131820553;
    /**
     * The microphone view title.
     */
    public static final int MicViewTitle = 2131820554;
    /**
     * Button text for changing section.
     */
    public static final int ReselectSectionButtonText = 2131820555;
    /**
     * Like every field given a value in its declaration, this is a compile-time constant, so the
     * Java compiler copies the number into each class that reads it. After changing the number,
     * those readers must be recompiled or they keep using the old one.
     */
    public static final int SHOULD_REGISTER_FOR_PUSHES = 2131820556;
    /**
     * SectionDirections, cue_directions, kDIRECTIONS and kdirections each have their own value
     * (2131820557, 2131820645, 2131820757 and 2131820839). They are separate entries, not aliases,
     * so choosing one over another picks a different identifier.
     */
    public static final int SectionDirections = 2131820557;
    /**
     * The names follow character-code order, so SHOULD_REGISTER_FOR_PUSHES sorts before
     * SectionDirections and SectionSelectButtonText because uppercase H precedes lowercase e. The
     * values follow that same order: 2131820556, 2131820557, 2131820558.
     */
    public static final int SectionSelectButtonText = 2131820558;
    /**
     * The entries beginning with abc_ run without gaps from 2131820559 to 2131820585, one value
     * per field in declaration order. Every number inside this run is already taken, so a new
     * field placed here cannot reuse one of them without clashing with an existing entry.
     */
    public static final int abc_action_bar_home_description = 2131820559;
    public static final int abc_action_bar_up_description = 2131820560;
    public static final int abc_action_menu_overflow_description = 2131820561;
    public static final int abc_action_mode_done = 2131820562;
    public static final int abc_activity_chooser_view_see_all = 2131820563;
    public static final int abc_activitychooserview_choose_application = 2131820564;
    public static final int abc_capital_off = 2131820565;
    public static final int abc_capital_on = 2131820566;
    public static final int abc_menu_alt_shortcut_label = 2131820567;
    public static final int abc_menu_ctrl_shortcut_label = 2131820568;
    public static final int abc_menu_delete_shortcut_label = 2131820569;
    public static final int abc_menu_enter_shortcut_label = 2131820570;
    public static final int abc_menu_function_shortcut_label = 2131820571;
    public static final int abc_menu_meta_shortcut_label = 2131820572;
    public static final int abc_menu_shift_shortcut_label = 2131820573;
    public static final int abc_menu_space_shortcut_label = 2131820574;
    public static final int abc_menu_sym_shortcut_label = 2131820575;
    public static final int abc_prepend_shortcut_label = 2131820576;
    public static final int abc_search_hint = 2131820577;
    public static final int abc_searchview_description_clear = 2131820578;
    public static final int abc_searchview_description_query = 2131820579;
    public static final int abc_searchview_description_search = 2131820580;
    public static final int abc_searchview_description_submit = 2131820581;
    public static final int abc_searchview_description_voice = 2131820582;
    public static final int abc_shareactionprovider_share_with = 2131820583;
    public static final int abc_shareactionprovider_share_with_application = 2131820584;
    public static final int abc_toolbar_collapse_description = 2131820585;
    /**
     * app_name (2131820586) is a separate identifier from cue_app_name (2131820613). Because
     * cue_app_name is a blank final assigned in the static initializer, only app_name can serve as
     * a switch case label or an annotation element value.
     */
    public static final int app_name = 2131820586;
    public static final int appbar_scrolling_view_behavior = 2131820587;
    public static final int bottom_sheet_behavior = 2131820588;
    public static final int character_counter_content_description = 2131820589;
    public static final int character_counter_overflowed_content_description = 2131820590;
    /**
     * character_counter_pattern and every field whose name ends in _template hold only the int.
     * Any placeholders the text expects are defined with the text itself, and nothing in this
     * class checks that a caller supplies matching format arguments.
     */
    public static final int character_counter_pattern = 2131820591;
    public static final int chip_text = 2131820592;
    public static final int clear_text_end_icon_content_description = 2131820593;
    /**
     * clear_text_end_icon_content_description is 2131820593, and the next declared value here is
     * 2131820595. Adding one to an identifier therefore does not reliably yield the field declared
     * after it, so always name the field instead of computing its value.
     */
    public static final int common_google_play_services_enable_button = 2131820595;
    public static final int common_google_play_services_enable_text = 2131820596;
    public static final int common_google_play_services_enable_title = 2131820597;
    public static final int common_google_play_services_install_button = 2131820598;
    public static final int common_google_play_services_install_text = 2131820599;
    public static final int common_google_play_services_install_title = 2131820600;
    public static final int common_google_play_services_notification_channel_name = 2131820601;
    public static final int common_google_play_services_notification_ticker = 2131820602;
    public static final int common_google_play_services_unknown_issue = 2131820603;
    public static final int common_google_play_services_unsupported_text = 2131820604;
    public static final int common_google_play_services_update_button = 2131820605;
    public static final int common_google_play_services_update_text = 2131820606;
    public static final int common_google_play_services_update_title = 2131820607;
    public static final int common_google_play_services_updating_text = 2131820608;
    public static final int common_google_play_services_wear_update_text = 2131820609;
    /**
     * The entries beginning with common_ occupy 2131820595 through 2131820612 with no gaps. All of
     * them are compile-time constants, so readers embed these numbers directly.
     */
    public static final int common_open_on_phone = 2131820610;
    public static final int common_signin_button_text = 2131820611;
    public static final int common_signin_button_text_long = 2131820612;
    /**
     * cue_app_name is declared without a value and assigned 2131820613 in the static initializer.
     * Because it is not a constant variable, readers fetch it at runtime, and the first such read
     * initializes this class; it also cannot appear as a switch case label.
     */
    public static final int cue_app_name;
    /**
     * The two forms share one numbering: cue_app_name gets 2131820613 in the static initializer,
     * and cue_app_version is 2131820614 here. Neither form reserves a range of its own.
     */
    public static final int cue_app_version = 2131820614;
    public static final int cue_auto_update_end_time = 2131820615;
    public static final int cue_auto_update_start_time = 2131820616;
    public static final int cue_bundle_filename;
    /**
     * cue_client_api_key and cue_demo_api_key hold only the identifiers 2131820618 and 2131820623.
     * Whatever text they refer to is not stored in this class, so these fields carry a number and
     * never the text itself.
     */
    public static final int cue_client_api_key;
    public static final int cue_client_id = 2131820619;
    public static final int cue_data_json_file;
    public static final int cue_demo_airplane_mode = 2131820621;
    public static final int cue_demo_airplane_mode_description = 2131820622;
    public static final int cue_demo_api_key;
    public static final int cue_demo_continue = 2131820624;
    public static final int cue_demo_dj_title;
    public static final int cue_demo_failed_dialog_body = 2131820626;
    public static final int cue_demo_failed_retry = 2131820627;
    public static final int cue_demo_lightshow_title;
    public static final int cue_demo_list_description = 2131820629;
    public static final int cue_demo_list_title = 2131820630;
    public static final int cue_demo_loading;
    public static final int cue_demo_loading_description;
    public static final int cue_demo_ls_trigger_03;
    public static final int cue_demo_messaging_title;
    public static final int cue_demo_one_player;
    public static final int cue_demo_ready;
    public static final int cue_demo_ready_description;
    public static final int cue_demo_sc_trigger_03;
    public static final int cue_demo_selfiecam_title;
    /**
     * cue_demo_text (2131820640) and kDEMOTEXT (2131820755) are distinct identifiers despite the
     * similar names. Code that swaps one for the other changes which entry is looked up.
     */
    public static final int cue_demo_text = 2131820640;
    public static final int cue_demo_track_template = 2131820641;
    public static final int cue_demo_trivia_title;
    public static final int cue_demo_trivia_trigger_03;
    public static final int cue_demo_two_players;
    public static final int cue_directions = 2131820645;
    public static final int cue_email_rec = 2131820646;
    public static final int cue_email_subject = 2131820647;
    /**
     * cue_endpoint_url_template is assigned in the static initializer. This sets it apart from
     * cue_token_url, cue_info_url and tokenURL, which are constants in their declarations: it
     * cannot be used where Java demands a constant expression.
     */
    public static final int cue_endpoint_url_template;
    public static final int cue_font_directionsLabelFont;
    public static final int cue_font_infoFontBold;
    public static final int cue_font_infoFontItalics;
    public static final int cue_font_infoFontReg;
    public static final int cue_font_pref;
    public static final int cue_font_prefListeningLabelFont;
    /**
     * The cue_font_ group mixes both forms. prefSecondaryFont at 2131820655 is set here, while the
     * entries on either side, 2131820654 and 2131820656, are assigned in the static initializer.
     * Moving a field from one form to the other keeps its identity only if the same number is
     * carried over.
     */
    public static final int cue_font_prefSecondaryFont = 2131820655;
    public static final int cue_font_scoreboardFont;
    public static final int cue_font_triviaScore;
    public static final int cue_generic_error_message;
    public static final int cue_help_more = 2131820659;
    public static final int cue_help_q1_body = 2131820660;
    public static final int cue_help_q1_title = 2131820661;
    public static final int cue_help_q2_body = 2131820662;
    public static final int cue_help_q2_title = 2131820663;
    public static final int cue_help_title = 2131820664;
    public static final int cue_info_client = 2131820665;
    public static final int cue_info_url = 2131820666;
    public static final int cue_instructions_01_subtitle = 2131820667;
    public static final int cue_instructions_01_title = 2131820668;
    public static final int cue_instructions_02_subtitle = 2131820669;
    public static final int cue_instructions_02_title = 2131820670;
    public static final int cue_instructions_03_subtitle = 2131820671;
    public static final int cue_instructions_03_title = 2131820672;
    public static final int cue_instructions_04_subtitle = 2131820673;
    public static final int cue_instructions_04_title = 2131820674;
    public static final int cue_instructions_05_subtitle = 2131820675;
    public static final int cue_instructions_05_title = 2131820676;
    public static final int cue_instructions_title = 2131820677;
    public static final int cue_listening_label = 2131820678;
    public static final int cue_mic_enable = 2131820679;
    public static final int cue_mqtt_connection_url;
    /**
     * The three cue_notifications_channel_ fields take consecutive values, 2131820681 to
     * 2131820683, and all three are set in the static initializer rather than here.
     */
    public static final int cue_notifications_channel_description;
    public static final int cue_notifications_channel_id;
    public static final int cue_notifications_channel_name;
    public static final int cue_onboarding_description_camera;
    public static final int cue_onboarding_description_event;
    public static final int cue_onboarding_description_locations = 2131820686;
    public static final int cue_onboarding_description_mic;
    public static final int cue_onboarding_description_notifications;
    /**
     * The onboarding entries split by topic. The _locations variants of description, submit and
     * title (2131820686, 2131820699, 2131820704), along with the help_us_out, invitation and skip
     * entries, are constants here. The camera, event, mic and notifications variants are blank
     * finals set in the static initializer.
     */
    public static final int cue_onboarding_help_us_out_analytics = 2131820689;
    public static final int cue_onboarding_help_us_out_description = 2131820690;
    public static final int cue_onboarding_help_us_out_submit = 2131820691;
    public static final int cue_onboarding_help_us_out_terms = 2131820692;
    public static final int cue_onboarding_invitation_description = 2131820693;
    public static final int cue_onboarding_invitation_submit = 2131820694;
    public static final int cue_onboarding_invitation_title = 2131820695;
    public static final int cue_onboarding_skip = 2131820696;
    public static final int cue_onboarding_submit_camera;
    public static final int cue_onboarding_submit_event;
    public static final int cue_onboarding_submit_locations = 2131820699;
    public static final int cue_onboarding_submit_mic;
    public static final int cue_onboarding_submit_notifications;
    public static final int cue_onboarding_title_camera;
    public static final int cue_onboarding_title_event;
    public static final int cue_onboarding_title_locations = 2131820704;
    public static final int cue_onboarding_title_mic;
    public static final int cue_onboarding_title_notifications;
    public static final int cue_review_dialog_message = 2131820707;
    public static final int cue_review_dialog_negative_action = 2131820708;
    public static final int cue_review_dialog_positive_action = 2131820709;
    public static final int cue_review_dialog_title = 2131820710;
    public static final int cue_section_selector_submit = 2131820711;
    public static final int cue_section_selector_title = 2131820712;
    public static final int cue_section_selector_title_section_template;
    public static final int cue_support_email;
    public static final int cue_token_url = 2131820715;
    public static final int cue_trivia_leaderboard_url;
    public static final int cue_trivia_submit_score_url;
    public static final int cue_trivia_user_details_url;
    public static final int cue_use_fresco;
    public static final int cue_videoboard_url;
    /**
     * demo_failed_dialog_body and demo_failed_retry (2131820722, 2131820724) are separate
     * identifiers from cue_demo_failed_dialog_body and cue_demo_failed_retry (2131820626,
     * 2131820627). A dialog title entry exists only in the unprefixed group, as
     * demo_failed_dialog_title at 2131820723.
     */
    public static final int demo_failed_dialog_body = 2131820722;
    public static final int demo_failed_dialog_title = 2131820723;
    public static final int demo_failed_retry = 2131820724;
    /**
     * There are three separate entries here. emailSubject (2131820725) is a compile-time constant,
     * email_subject (2131820726) is assigned in the static initializer, and cue_email_subject
     * (2131820647) is a third value.
     */
    public static final int emailSubject = 2131820725;
    public static final int email_subject;
    public static final int error_icon_content_description = 2131820727;
    public static final int exposed_dropdown_menu_content_description = 2131820728;
    public static final int fab_transformation_scrim_behavior = 2131820729;
    public static final int fab_transformation_sheet_behavior = 2131820730;
    /**
     * The numbers in this area are not contiguous. After fab_transformation_sheet_behavior at
     * 2131820730, the next declared value is 2131820733. fragment_title_help and
     * fragment_title_info are assigned 2131820734 and 2131820735 in the static initializer, and
     * google_maps_key follows them at 2131820740.
     */
    public static final int fragment_title_demo = 2131820733;
    public static final int fragment_title_help;
    public static final int fragment_title_info;
    public static final int google_maps_key = 2131820740;
    public static final int hasBackgroundImageForLS = 2131820742;
    public static final int hide_bottom_view_on_scroll_behavior = 2131820743;
    public static final int icon_content_description = 2131820744;
    public static final int kALERT_BODY = 2131820745;
    public static final int kALERT_BUTTONTITLE = 2131820746;
    public static final int kALERT_TITLE = 2131820747;
    public static final int kBODY = 2131820748;
    /**
     * Each field whose name ends in _INITIAL_VALUE is a blank final set in the static initializer.
     * For example, kBODY is 2131820748 and kBODY_INITIAL_VALUE is 2131820749; they are distinct
     * identifiers, and the next declared value after them is 2131820751.
     */
    public static final int kBODY_INITIAL_VALUE;
    /**
     * kDEFAULT_TAKEPHOTOSENABLED, kDEFAULT_USEFRONTCAMERA, kDIFFMIN, kSEQTRANDUR and the similar
     * names nearby still hold int identifiers. The number here is never the setting's own number
     * or flag.
     */
    public static final int kDEFAULT_PHOTOASKEDPERMISSIONPRESSEDALLOW = 2131820751;
    public static final int kDEFAULT_SEQTRANDUR = 2131820752;
    public static final int kDEFAULT_TAKEPHOTOSENABLED = 2131820753;
    public static final int kDEFAULT_USEFRONTCAMERA = 2131820754;
    public static final int kDEMOTEXT = 2131820755;
    public static final int kDIFFMIN = 2131820756;
    public static final int kDIRECTIONS = 2131820757;
    public static final int kDISCLAIMER = 2131820758;
    public static final int kDISCLAIMERALT = 2131820759;
    /**
     * kDISCLAIMER_INITIAL_VALUE sorts after kDISCLAIMERALT because uppercase A has a lower
     * character code than the underscore. That is why the values run kDISCLAIMER 2131820758,
     * kDISCLAIMERALT 2131820759, then this field at 2131820760.
     */
    public static final int kDISCLAIMER_INITIAL_VALUE;
    public static final int kEMAIL = 2131820761;
    public static final int kENGINECONFIG = 2131820762;
    public static final int kFOMO = 2131820763;
    public static final int kFOMOALT = 2131820764;
    public static final int kFOMOBUTTON = 2131820765;
    public static final int kFOMOBUTTON_INITIAL_VALUE;
    public static final int kFOMO_INITIAL_VALUE;
    /**
     * The footer fields use two name shapes: kFOOTERBODYLEFT_INITIAL_VALUE and kFOOTERLEFTBODY.
     * All twelve have their own values, from 2131820768 to 2131820779, so pairing a footer body or
     * title with its initial value must be done by name, not by arithmetic on the numbers.
     */
    public static final int kFOOTERBODYCENTER_INITIAL_VALUE;
    public static final int kFOOTERBODYLEFT_INITIAL_VALUE;
    public static final int kFOOTERBODYRIGHT_INITIAL_VALUE;
    public static final int kFOOTERCENTERBODY = 2131820771;
    public static final int kFOOTERCENTERTITLE = 2131820772;
    public static final int kFOOTERLEFTBODY = 2131820773;
    public static final int kFOOTERLEFTTITLE = 2131820774;
    public static final int kFOOTERRIGHTBODY = 2131820775;
    public static final int kFOOTERRIGHTTITLE = 2131820776;
    public static final int kFOOTERTITLECENTER_INITIAL_VALUE;
    public static final int kFOOTERTITLELEFT_INITIAL_VALUE;
    public static final int kFOOTERTITLERIGHT_INITIAL_VALUE;
    public static final int kHAS_EXIT = 2131820780;
    /**
     * kHELP_Q1_BODY and kHELP_Q1_TITLE (2131820781, 2131820782) are separate from cue_help_q1_body
     * and cue_help_q1_title (2131820660, 2131820661). In each group the body name sorts before its
     * title, so the body also gets the lower number.
     */
    public static final int kHELP_Q1_BODY = 2131820781;
    public static final int kHELP_Q1_TITLE = 2131820782;
    public static final int kHELP_Q2_BODY = 2131820783;
    public static final int kHELP_Q2_TITLE = 2131820784;
    public static final int kHELP_SWITCH1_BODY = 2131820785;
    public static final int kHELP_SWITCH1_TITLE = 2131820786;
    public static final int kHELP_SWITCH2_BODY = 2131820787;
    public static final int kHELP_SWITCH2_TITLE = 2131820788;
    public static final int kHIDEDEMO = 2131820789;
    public static final int kINSTRUCTIONALVIEWTITLE = 2131820790;
    /**
     * kINSTRUCTIONALVIEW_BODYLEFT_1 to _3 (2131820791 to 2131820793) are different identifiers
     * from InstructionalViewBodyLeft1 to 3. Those are blank finals set to 2131820544 to 2131820546
     * in the static initializer, so the two naming schemes share no entries.
     */
    public static final int kINSTRUCTIONALVIEW_BODYLEFT_1 = 2131820791;
    public static final int kINSTRUCTIONALVIEW_BODYLEFT_2 = 2131820792;
    public static final int kINSTRUCTIONALVIEW_BODYLEFT_3 = 2131820793;
    public static final int kINSTRUCTIONALVIEW_BODYRIGHT_1 = 2131820794;
    public static final int kINSTRUCTIONALVIEW_BODYRIGHT_2 = 2131820795;
    public static final int kINSTRUCTIONALVIEW_BODYRIGHT_3 = 2131820796;
    public static final int kJSONDATA = 2131820797;
    public static final int kJSONLIGHTSHOWS = 2131820798;
    public static final int kJSONTriggers = 2131820799;
    public static final int kLINKURL = 2131820800;
    public static final int kLINKURLALT = 2131820801;
    /**
     * kLINKURL_INITIAL_VALUE (2131820802) is a blank final placed between two constants,
     * kLINKURLALT (2131820801) and kLISTENINGLABELTEXT (2131820803).
     */
    public static final int kLINKURL_INITIAL_VALUE;
    public static final int kLISTENINGLABELTEXT = 2131820803;
    public static final int kLoadingIndicatorGIFBlack = 2131820804;
    public static final int kLoadingIndicatorGIFGray = 2131820805;
    public static final int kLoadingIndicatorGIFWhite = 2131820806;
    /**
     * The kMENUTEXT fields are in alphabetical order of the spelled words FIVE, FOUR, ONE, THREE,
     * TWO. Their values, 2131820807 to 2131820811, therefore do not follow the order the words
     * spell: kMENUTEXTONE is 2131820809, not the smallest.
     */
    public static final int kMENUTEXTFIVE = 2131820807;
    public static final int kMENUTEXTFOUR = 2131820808;
    public static final int kMENUTEXTONE = 2131820809;
    public static final int kMENUTEXTTHREE = 2131820810;
    public static final int kMENUTEXTTWO = 2131820811;
    /**
     * kMICVIEWBODY, kMICVIEWFOOTER and kMICVIEWTITLE (2131820812, 2131820813, 2131820815) are
     * separate identifiers from MicViewBody, MicViewFooter and MicViewTitle (2131820551,
     * 2131820552, 2131820554).
     */
    public static final int kMICVIEWBODY = 2131820812;
    public static final int kMICVIEWFOOTER = 2131820813;
    public static final int kMICVIEWSECONDARYTITLE = 2131820814;
    public static final int kMICVIEWTITLE = 2131820815;
    /**
     * Each kMIC_DENIED_ALERT_ entry is paired with a _DEFAULT entry one value higher. For example,
     * kMIC_DENIED_ALERT_BODY is 2131820816 and kMIC_DENIED_ALERT_BODY_DEFAULT is 2131820817. The
     * two are distinct identifiers, and both are compile-time constants.
     */
    public static final int kMIC_DENIED_ALERT_BODY = 2131820816;
    public static final int kMIC_DENIED_ALERT_BODY_DEFAULT = 2131820817;
    public static final int kMIC_DENIED_ALERT_NOBUTTON = 2131820818;
    public static final int kMIC_DENIED_ALERT_NOBUTTON_DEFAULT = 2131820819;
    public static final int kMIC_DENIED_ALERT_SETTINGSBUTTON = 2131820820;
    public static final int kMIC_DENIED_ALERT_SETTINGSBUTTON_DEFAULT = 2131820821;
    public static final int kMIC_DENIED_ALERT_TITLE = 2131820822;
    public static final int kMIC_DENIED_ALERT_TITLE_DEFAULT = 2131820823;
    public static final int kSECTIONVALUES = 2131820824;
    public static final int kSEQTRANDUR = 2131820825;
    public static final int kSHOWLISTENERLABEL = 2131820826;
    public static final int kSHOW_INSTRUCTIONALVIEW = 2131820827;
    public static final int kSHOW_MICVIEW = 2131820828;
    public static final int kSHOW_MICVIEW_DISMISS_BUTTON = 2131820829;
    public static final int kSPINNER = 2131820830;
    public static final int kSUBTITLE = 2131820831;
    public static final int kSUBTITLE_INITIAL_VALUE;
    public static final int kTITLE = 2131820833;
    public static final int kTITLE_INITIAL_VALUE;
    public static final int kVERSIONS = 2131820835;
    /**
     * kdemoTrackURL comes after kVERSIONS because lowercase d sorts after uppercase V. It takes
     * 2131820836, the next value after kVERSIONS at 2131820835.
     */
    public static final int kdemoTrackURL = 2131820836;
    public static final int kdemoTriggerVolume = 2131820837;
    public static final int kdemotrack_DEFAULT = 2131820838;
    public static final int kdirections = 2131820839;
    public static final int kinfoClient = 2131820840;
    /**
     * menu_item1 to menu_item4 take 2131820841 to 2131820844. These numbers have no relation to
     * the kMENUTEXT fields.
     */
    public static final int menu_item1 = 2131820841;
    public static final int menu_item2 = 2131820842;
    public static final int menu_item3 = 2131820843;
    public static final int menu_item4 = 2131820844;
    /**
     * The 34 entries beginning with mtrl_ run without gaps from 2131820845 to 2131820878. Every
     * one is set in its declaration.
     */
    public static final int mtrl_badge_numberless_content_description = 2131820845;
    public static final int mtrl_chip_close_icon_content_description = 2131820846;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131820847;
    public static final int mtrl_picker_a11y_next_month = 2131820848;
    public static final int mtrl_picker_a11y_prev_month = 2131820849;
    public static final int mtrl_picker_announce_current_selection = 2131820850;
    public static final int mtrl_picker_cancel = 2131820851;
    public static final int mtrl_picker_confirm = 2131820852;
    public static final int mtrl_picker_date_header_selected = 2131820853;
    public static final int mtrl_picker_date_header_title = 2131820854;
    public static final int mtrl_picker_date_header_unselected = 2131820855;
    public static final int mtrl_picker_day_of_week_column_header = 2131820856;
    public static final int mtrl_picker_invalid_format = 2131820857;
    public static final int mtrl_picker_invalid_format_example = 2131820858;
    public static final int mtrl_picker_invalid_format_use = 2131820859;
    public static final int mtrl_picker_invalid_range = 2131820860;
    public static final int mtrl_picker_navigate_to_year_description = 2131820861;
    public static final int mtrl_picker_out_of_range = 2131820862;
    public static final int mtrl_picker_range_header_only_end_selected = 2131820863;
    public static final int mtrl_picker_range_header_only_start_selected = 2131820864;
    public static final int mtrl_picker_range_header_selected = 2131820865;
    public static final int mtrl_picker_range_header_title = 2131820866;
    public static final int mtrl_picker_range_header_unselected = 2131820867;
    public static final int mtrl_picker_save = 2131820868;
    public static final int mtrl_picker_text_input_date_hint = 2131820869;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131820870;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131820871;
    public static final int mtrl_picker_text_input_day_abbr = 2131820872;
    public static final int mtrl_picker_text_input_month_abbr = 2131820873;
    public static final int mtrl_picker_text_input_year_abbr = 2131820874;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131820875;
    public static final int mtrl_picker_toggle_to_day_selection = 2131820876;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131820877;
    public static final int mtrl_picker_toggle_to_year_selection = 2131820878;
    public static final int password_toggle_content_description = 2131820879;
    public static final int path_password_eye = 2131820880;
    public static final int path_password_eye_mask_strike_through = 2131820881;
    public static final int path_password_eye_mask_visible = 2131820882;
    public static final int path_password_strike_through = 2131820883;
    public static final int photoBody = 2131820884;
    public static final int photoTitle = 2131820885;
    public static final int prefs_file_name = 2131820886;
    /**
     * prefs_file_name is 2131820886 and search_menu_title is 2131820888, so one value is skipped
     * between these neighbours.
     */
    public static final int search_menu_title = 2131820888;
    /**
     * The selfie_cam_ group mixes both forms. retake, save and share (2131820893 to 2131820895)
     * are constants here. The entries around them are blank finals set in the static initializer,
     * covering 2131820889 to 2131820892 and 2131820896 to 2131820900.
     */
    public static final int selfie_cam_forwarding_dialog_open;
    public static final int selfie_cam_no_filter;
    public static final int selfie_cam_open_saved_message;
    public static final int selfie_cam_open_saved_picture;
    public static final int selfie_cam_retake = 2131820893;
    public static final int selfie_cam_save = 2131820894;
    public static final int selfie_cam_share = 2131820895;
    public static final int selfie_cam_share_action_title;
    public static final int selfie_cam_share_dialog_share;
    public static final int selfie_cam_share_dialog_title;
    public static final int selfie_cam_share_dialog_videoboard;
    public static final int selfie_cam_share_to_video_board_message;
    public static final int status_bar_notification_info_overflow = 2131820901;
    public static final int title_activity_maps = 2131820902;
    /**
     * tokenURL (2131820903) and cue_token_url (2131820715) are separate identifiers.
     */
    public static final int tokenURL = 2131820903;
    public static final int trivia_form_email_error;
    public static final int trivia_form_email_hint = 2131820905;
    public static final int trivia_form_fullname_error;
    public static final int trivia_form_fullname_hint = 2131820907;
    public static final int trivia_form_phone_error;
    public static final int trivia_form_phone_hint = 2131820909;
    /**
     * All trivia_form_result_ entries are blank finals set in the static initializer (2131820910
     * to 2131820917), while trivia_form_submit just after them is a constant at 2131820918. The
     * _error fields alternate with constant _hint fields, starting with email_error at 2131820904
     * and email_hint at 2131820905.
     */
    public static final int trivia_form_result_claim;
    public static final int trivia_form_result_continue;
    public static final int trivia_form_result_submit;
    public static final int trivia_form_result_submit_and_claim;
    public static final int trivia_form_result_submitted;
    public static final int trivia_form_result_title_error;
    public static final int trivia_form_result_title_percents_template;
    public static final int trivia_form_result_title_template;
    public static final int trivia_form_submit = 2131820918;
    /**
     * trivia_game_instruction_01 to _03, _countdown and _title are blank finals set to 2131820919
     * to 2131820923. trivia_game_total and trivia_game_total_template follow as constants at
     * 2131820924 and 2131820925.
     */
    public static final int trivia_game_instruction_01;
    public static final int trivia_game_instruction_02;
    public static final int trivia_game_instruction_03;
    public static final int trivia_game_instruction_countdown;
    public static final int trivia_game_instruction_title;
    public static final int trivia_game_total = 2131820924;
    public static final int trivia_game_total_template = 2131820925;
    /**
     * The seven trivia_loading_message_ entries take consecutive values, 2131820926 to 2131820932.
     * Because they are constants, they can be used as switch case labels.
     */
    public static final int trivia_loading_message_01 = 2131820926;
    public static final int trivia_loading_message_02 = 2131820927;
    public static final int trivia_loading_message_03 = 2131820928;
    public static final int trivia_loading_message_04 = 2131820929;
    public static final int trivia_loading_message_05 = 2131820930;
    public static final int trivia_loading_message_06 = 2131820931;
    public static final int trivia_loading_message_07 = 2131820932;
    /**
     * trivia_question_number_template (2131820933) is a blank final set in the static initializer.
     * It sits directly before the numbered question titles.
     */
    public static final int trivia_question_number_template;
    public static final int trivia_question_title_1 = 2131820934;
    /**
     * trivia_question_title_10 sorts between _1 and _2 because names are compared character by
     * character, so it gets 2131820935, with _1 at 2131820934 and _2 at 2131820936. Computing a
     * title as 2131820933 plus the question number gives the wrong field for every number from 2
     * up; for example, 2 yields title_10.
     */
    public static final int trivia_question_title_10 = 2131820935;
    public static final int trivia_question_title_2 = 2131820936;
    public static final int trivia_question_title_3 = 2131820937;
    public static final int trivia_question_title_4 = 2131820938;
    public static final int trivia_question_title_5 = 2131820939;
    public static final int trivia_question_title_6 = 2131820940;
    public static final int trivia_question_title_7 = 2131820941;
    public static final int trivia_question_title_8 = 2131820942;
    public static final int trivia_question_title_9 = 2131820943;
    /**
     * trivia_question_title_more, at 2131820944, follows title_9. Unlike the ten numbered titles,
     * it is assigned in the static initializer.
     */
    public static final int trivia_question_title_more;
    /**
     * trivia_watermark, at 2131820945, is the highest value in the class. It is 15662702 below
     * Integer.MAX_VALUE (2147483647), so adding more than that to it overflows to a negative int.
     */
    public static final int trivia_watermark = 2131820945;

    static {
        // The static initializer runs once, when the class is first initialized, and must assign
        // each blank final exactly once. Dropping a line here, or declaring a new blank field
        // without a matching assignment, is a compile error. InstructionalViewBodyLeft1 to 3 take
        // 2131820544 to 2131820546, the lowest values in the class, just below
        // InstructionalViewBodyRight1 at 2131820547.
        InstructionalViewBodyLeft1 = 2131820544;
        InstructionalViewBodyLeft2 = 2131820545;
        InstructionalViewBodyLeft3 = 2131820546;
        // Each assignment is an independent literal, so the order inside this block does not
        // change any result. They follow the declaration order, which makes it easy to match each
        // value against its neighbours, such as cue_app_name at 2131820613 beside cue_app_version
        // at 2131820614.
        cue_app_name = 2131820613;
        cue_bundle_filename = 2131820617;
        cue_client_api_key = 2131820618;
        cue_data_json_file = 2131820620;
        cue_demo_api_key = 2131820623;
        cue_demo_dj_title = 2131820625;
        cue_demo_lightshow_title = 2131820628;
        cue_demo_loading = 2131820631;
        cue_demo_loading_description = 2131820632;
        cue_demo_ls_trigger_03 = 2131820633;
        cue_demo_messaging_title = 2131820634;
        cue_demo_one_player = 2131820635;
        cue_demo_ready = 2131820636;
        cue_demo_ready_description = 2131820637;
        cue_demo_sc_trigger_03 = 2131820638;
        cue_demo_selfiecam_title = 2131820639;
        cue_demo_trivia_title = 2131820642;
        cue_demo_trivia_trigger_03 = 2131820643;
        cue_demo_two_players = 2131820644;
        // The fields set here are not constant variables, so every read goes to this class at
        // runtime. Changing one of these numbers therefore takes effect without recompiling the
        // classes that read it, unlike the constants given a value in their declarations.
        cue_endpoint_url_template = 2131820648;
        cue_font_directionsLabelFont = 2131820649;
        cue_font_infoFontBold = 2131820650;
        cue_font_infoFontItalics = 2131820651;
        cue_font_infoFontReg = 2131820652;
        cue_font_pref = 2131820653;
        cue_font_prefListeningLabelFont = 2131820654;
        cue_font_scoreboardFont = 2131820656;
        cue_font_triviaScore = 2131820657;
        cue_generic_error_message = 2131820658;
        // cue_mqtt_connection_url gets 2131820680, one above cue_mic_enable at 2131820679, which
        // is set in its declaration.
        cue_mqtt_connection_url = 2131820680;
        cue_notifications_channel_description = 2131820681;
        cue_notifications_channel_id = 2131820682;
        cue_notifications_channel_name = 2131820683;
        cue_onboarding_description_camera = 2131820684;
        cue_onboarding_description_event = 2131820685;
        cue_onboarding_description_mic = 2131820687;
        cue_onboarding_description_notifications = 2131820688;
        cue_onboarding_submit_camera = 2131820697;
        cue_onboarding_submit_event = 2131820698;
        cue_onboarding_submit_mic = 2131820700;
        cue_onboarding_submit_notifications = 2131820701;
        cue_onboarding_title_camera = 2131820702;
        cue_onboarding_title_event = 2131820703;
        cue_onboarding_title_mic = 2131820705;
        cue_onboarding_title_notifications = 2131820706;
        cue_section_selector_title_section_template = 2131820713;
        cue_support_email = 2131820714;
        cue_trivia_leaderboard_url = 2131820716;
        cue_trivia_submit_score_url = 2131820717;
        cue_trivia_user_details_url = 2131820718;
        cue_use_fresco = 2131820719;
        cue_videoboard_url = 2131820720;
        email_subject = 2131820726;
        fragment_title_help = 2131820734;
        fragment_title_info = 2131820735;
        kBODY_INITIAL_VALUE = 2131820749;
        kDISCLAIMER_INITIAL_VALUE = 2131820760;
        // kFOMOBUTTON_INITIAL_VALUE (2131820766) comes before kFOMO_INITIAL_VALUE (2131820767)
        // because uppercase B sorts before the underscore. As a result, the two initial values are
        // not in the order of their base entries, kFOMO (2131820763) and kFOMOBUTTON (2131820765).
        kFOMOBUTTON_INITIAL_VALUE = 2131820766;
        kFOMO_INITIAL_VALUE = 2131820767;
        kFOOTERBODYCENTER_INITIAL_VALUE = 2131820768;
        kFOOTERBODYLEFT_INITIAL_VALUE = 2131820769;
        kFOOTERBODYRIGHT_INITIAL_VALUE = 2131820770;
        kFOOTERTITLECENTER_INITIAL_VALUE = 2131820777;
        kFOOTERTITLELEFT_INITIAL_VALUE = 2131820778;
        kFOOTERTITLERIGHT_INITIAL_VALUE = 2131820779;
        kLINKURL_INITIAL_VALUE = 2131820802;
        kSUBTITLE_INITIAL_VALUE = 2131820832;
        kTITLE_INITIAL_VALUE = 2131820834;
        selfie_cam_forwarding_dialog_open = 2131820889;
        selfie_cam_no_filter = 2131820890;
        selfie_cam_open_saved_message = 2131820891;
        selfie_cam_open_saved_picture = 2131820892;
        selfie_cam_share_action_title = 2131820896;
        selfie_cam_share_dialog_share = 2131820897;
        selfie_cam_share_dialog_title = 2131820898;
        selfie_cam_share_dialog_videoboard = 2131820899;
        selfie_cam_share_to_video_board_message = 2131820900;
        trivia_form_email_error = 2131820904;
        trivia_form_fullname_error = 2131820906;
        trivia_form_phone_error = 2131820908;
        trivia_form_result_claim = 2131820910;
        trivia_form_result_continue = 2131820911;
        trivia_form_result_submit = 2131820912;
        trivia_form_result_submit_and_claim = 2131820913;
        trivia_form_result_submitted = 2131820914;
        trivia_form_result_title_error = 2131820915;
        trivia_form_result_title_percents_template = 2131820916;
        trivia_form_result_title_template = 2131820917;
        trivia_game_instruction_01 = 2131820919;
        trivia_game_instruction_02 = 2131820920;
        trivia_game_instruction_03 = 2131820921;
        trivia_game_instruction_countdown = 2131820922;
        trivia_game_instruction_title = 2131820923;
        trivia_question_number_template = 2131820933;
        // This is the last assignment in the block, and 2131820944 is the highest value set here.
        // The highest value in the whole class, 2131820945, belongs to trivia_watermark, which is
        // a constant.
        trivia_question_title_more = 2131820944;
    }
}
