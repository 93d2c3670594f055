package com.selrodor.live.model;

/**
 * Gson model of a custom drawer entry: "title", an "icon" image URL and the "url" it opens in a
 * web view.
 */
public class CUEMenuItem {
    private String title;
    private String icon;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
