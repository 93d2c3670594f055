package com.selrodor.live.utils.helpers;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Class for intent-related stuff -- like choosers and intent URI generation
 */
public class IntentUtils {

    public static Intent createViewChooser(String uri, String title) {
        return Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), title);
    }

    public static Intent createGeoIntent(double latitude, double longitude, String address, String title) {

        // Note: address is OK as an empty string s/w the (...) portion won't show up
        String uri = "geo:0,0?q=" + latitude + "," + longitude + (!TextUtils.isEmpty(address) ? ("(" + Uri.encode(address) + ")") : "");
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }
}
