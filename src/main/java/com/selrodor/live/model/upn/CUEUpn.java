/*
 * Gson model read from JSON under the listed field names, covering auto-swipe, BLE texts, buttons,
 * cooldown, images, location and a URL. Getters return fields as stored, with a few exceptions.
 * The duration getters convert seconds to milliseconds, getImages wraps the list read-only, and
 * getBleShowUpnOnTap turns null into false.
 */
package com.selrodor.live.model.upn;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class CUEUpn {
    @SerializedName("autoSwipe")
    private boolean mAutoSwipe;
    @SerializedName("autoSwipeDuration_seconds")
    private float mAutoSwipeDuration;
    @SerializedName("bleBody")
    private String mBleBody;
    @SerializedName("bleEnabled")
    private boolean mBleEnabled;
    @SerializedName("bleSubtitle")
    private String mBleSubtitle;
    @SerializedName("bleTitle")
    private String mBleTitle;
    @SerializedName("buttons")
    private List<CUEUpnButton> mButtons;
    @SerializedName("cooldown_seconds")
    private Float mCooldown;
    @SerializedName("images")
    private List<String> mImages;
    @SerializedName("latitude")
    private double mLat;
    @SerializedName("longitude")
    private double mLng;
    @SerializedName("locationSubtitle")
    private String mLocationSubtitle;
    @SerializedName("locationTitle")
    private String mLocationTitle;
    @SerializedName("type")
    private String mType;
    @SerializedName("url")
    private String mUrl;
    /**
     * Starts as true, so it stays true when the JSON leaves out the key; an explicit null reads as
     * false through the getter.
     */
    @SerializedName("bleShowOnTap")
    private Boolean mBleShowUpnOnTap = true;

    /**
     * @return auto swipe duration in milliseconds
     */
    public long getAutoSwipeDuration() {
        // The cast truncates toward zero, so 2.5 s becomes 2500 ms and 0.0004 s becomes 0.
        return (long) (mAutoSwipeDuration * 1000.0F);
    }

    public String getBleBody() {
        return mBleBody;
    }

    public boolean getBleShowUpnOnTap() {
        return mBleShowUpnOnTap != null && mBleShowUpnOnTap;
    }

    public String getBleSubtitle() {
        return mBleSubtitle;
    }

    public String getBleTitle() {
        return mBleTitle;
    }

    public List<CUEUpnButton> getButtons() {
        return mButtons;
    }

    /**
     * @return cooldown in milliseconds, or -1 if not set
     */
    public long getCooldown() {
        // Null means the JSON had no cooldown, which is reported as -1; a value of 1.5 gives 1500.
        return mCooldown != null ? (long) (mCooldown.floatValue() * 1000.0F) : -1L;
    }

    public List<String> getImages() {
        // Returns a read-only view, so callers cannot change the model's list; a null list is
        // returned as null.
        return mImages != null ? Collections.unmodifiableList(mImages) : null;
    }

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }

    public String getLocationSubtitle() {
        return mLocationSubtitle;
    }

    public String getLocationTitle() {
        return mLocationTitle;
    }

    public String getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isAutoSwipe() {
        return mAutoSwipe;
    }

    public boolean isBleEnabled() {
        return mBleEnabled;
    }
}
