package com.selrodor.live.model.upn;

/**
 * Gson model of a UPN button. "action" is "openUrl" (opens "url"), "openMaps" (opens
 * "latitude"/"longitude" with the location texts) or "dismiss". The location keys are those of
 * {@link CUEUpn}.
 */
public class CUEUpnButton {
    private String title;
    private String action;
    private String url;
    private double latitude;
    private double longitude;
    private String locationTitle;
    private String locationSubtitle;

    public String getTitle() {
        return title;
    }

    public String getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }

    public double getLat() {
        return latitude;
    }

    public double getLng() {
        return longitude;
    }

    public String getLocationTitle() {
        return locationTitle;
    }

    public String getLocationSubtitle() {
        return locationSubtitle;
    }
}
