package com.selrodor.live.model.selfiecam;

/**
 * Gson model of a named overlay ("name", "url"). The url is an image URL, a bundled resource
 * name, or null for "no filter".
 */
public class Filter {
    private final String name;
    private final String url;

    public Filter(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
