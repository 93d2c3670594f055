/*
 * Holds the client configuration as Gson fills it from JSON, one field per key, and hands each
 * value back unchanged through a getter. Only getClientThemeColor derives anything: it turns the
 * stored colour string into an ARGB int on every call. The boxed Boolean demo flags keep an absent
 * key as null, apart from an explicit false, while the primitive flags and timings fall to false
 * and 0. Arrays, lists and nested models are returned as the same objects the fields hold, so a
 * caller that edits them changes what every later caller reads.
 */
package com.selrodor.live.model;

import android.graphics.Color;

/**
 * Gson root model of the client configuration (the file named by cue_data_json_file). Keys are
 * the field names. Keys absent from the JSON leave null, false or 0, and every screen falls back
 * to its resources for a null text.
 */
public class CUEData {
    // Client and theme
    private String clientImageUrl;
    /**
     * "#RRGGBB" or "#AARRGGBB".
     */
    private String clientThemeColor;

    // Drawer: titles by menu position (Live, Demo, Help, Info), and custom web links
    private String[] menuTexts;
    /**
     * Null when the key is absent; otherwise each entry is one CUEMenuItem, in the order of the
     * JSON array.
     */
    private CUEMenuItem[] customMenu;

    // Help
    private CUEFaq[] faqs;
    private String email;

    // Info page
    private String title;
    private String subtitle;
    private String body;
    private String fomo;
    private String fomoButton;
    private String footerLeftTitle;
    private String footerCenterTitle;
    private String footerRightTitle;
    private String footerLeftBody;
    private String footerCenterBody;
    private String footerRightBody;
    private String linkUrl;

    // Trivia rules screen
    private String instructionalViewTitle;
    private String instructionalViewBodyRight1;
    private String instructionalViewBodyRight2;
    private String instructionalViewBodyRight3;
    private String instructionalViewBodyLeft1;
    private String instructionalViewBodyLeft2;
    private String instructionalViewBodyLeft3;

    /**
     * Null when the JSON has no services key; each per-kind list inside it can be null too.
     */
    private CUEServices services;
    private String shareToVideoboardText;

    // Demo: trigger symbols that override the cue_demo_*_trigger_03 strings, and the list flags
    private String demoTriggerLightShow;
    private String demoTriggerSelfieCam;
    private String demoTriggerTrivia;
    private String demoTrackUrl;
    /**
     * Boxed so that an absent key stays null; unboxing one of these flags without a null check
     * throws NullPointerException.
     */
    private Boolean demoLightShow;
    private Boolean demoSelfieCam;
    private Boolean demoTrivia;
    private Boolean demoMessaging;
    private Boolean demoDJMode;

    // Flags
    private boolean requestReviewEnabled;
    /**
     * Primitive, so an absent key reads as false rather than null.
     */
    private boolean usesMqtt;
    private boolean usesMqttDryRun;

    // Trivia scoring timings, all in ms
    private long rankQueryDelayTime;
    private long rankQueryRetryInterval;
    private long triviaMaxDelayTime;
    private long rankerQueryTimeout;

    public String getClientImageUrl() {
        return clientImageUrl;
    }

    /**
     * @return the parsed theme colour, or null when the key is absent
     */
    public Integer getClientThemeColor() {
        // Parses again on each call, so "#FF0000" becomes 0xFFFF0000 because the six-digit form is
        // made fully opaque. A string Color.parseColor cannot read makes it throw
        // IllegalArgumentException, and a caller unboxing the result must handle null first.
        return clientThemeColor != null ? Color.parseColor(clientThemeColor) : null;
    }

    public String[] getMenuTexts() {
        return menuTexts;
    }

    public CUEMenuItem[] getCustomMenu() {
        return customMenu;
    }

    public CUEFaq[] getFaqs() {
        return faqs;
    }

    public String getEmail() {
        return email;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getBody() {
        return body;
    }

    public String getFomo() {
        return fomo;
    }

    public String getFomoButton() {
        return fomoButton;
    }

    public String getFooterLeftTitle() {
        return footerLeftTitle;
    }

    public String getFooterCenterTitle() {
        return footerCenterTitle;
    }

    public String getFooterRightTitle() {
        return footerRightTitle;
    }

    public String getFooterLeftBody() {
        return footerLeftBody;
    }

    public String getFooterCenterBody() {
        return footerCenterBody;
    }

    public String getFooterRightBody() {
        return footerRightBody;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getInstructionalViewTitle() {
        return instructionalViewTitle;
    }

    public String getInstructionalViewBodyRight1() {
        return instructionalViewBodyRight1;
    }

    public String getInstructionalViewBodyRight2() {
        return instructionalViewBodyRight2;
    }

    public String getInstructionalViewBodyRight3() {
        return instructionalViewBodyRight3;
    }

    public String getInstructionalViewBodyLeft1() {
        return instructionalViewBodyLeft1;
    }

    public String getInstructionalViewBodyLeft2() {
        return instructionalViewBodyLeft2;
    }

    public String getInstructionalViewBodyLeft3() {
        return instructionalViewBodyLeft3;
    }

    public CUEServices getServices() {
        return services;
    }

    public String getShareToVideoboardText() {
        return shareToVideoboardText;
    }

    public String getDemoTriggerLightShow() {
        return demoTriggerLightShow;
    }

    public String getDemoTriggerSelfieCam() {
        return demoTriggerSelfieCam;
    }

    public String getDemoTriggerTrivia() {
        return demoTriggerTrivia;
    }

    public String getDemoTrackUrl() {
        return demoTrackUrl;
    }

    public Boolean getDemoLightShow() {
        return demoLightShow;
    }

    public Boolean getDemoSelfieCam() {
        return demoSelfieCam;
    }

    public Boolean getDemoTrivia() {
        return demoTrivia;
    }

    public Boolean getDemoMessaging() {
        return demoMessaging;
    }

    public Boolean getDemoDJMode() {
        return demoDJMode;
    }

    public boolean isRequestReviewEnabled() {
        return requestReviewEnabled;
    }

    public boolean getUsesMqtt() {
        return usesMqtt;
    }

    /**
     * Read separately from usesMqtt; nothing in this class ties the two flags to each other.
     */
    public boolean getUsesMqttDryRun() {
        return usesMqttDryRun;
    }

    /**
     * Returned exactly as read, in ms, with no clamping or default applied here.
     */
    public long getRankQueryDelayTime() {
        return rankQueryDelayTime;
    }

    public long getRankQueryRetryInterval() {
        return rankQueryRetryInterval;
    }

    public long getTriviaMaxDelayTime() {
        return triviaMaxDelayTime;
    }

    public long getRankerQueryTimeout() {
        return rankerQueryTimeout;
    }
}
