package com.selrodor.live.utils.maps;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class MapUtils {
    /**
     * Metres in one degree of latitude.
     */
    private static final double METERS_PER_DEGREE = 111_320;

    private MapUtils() {}

    /**
     * A camera update centred on center that shows radiusMeters around it in every direction, for
     * a map as large as the screen.
     */
    public static CameraUpdate createCameraUpdate(Context context, LatLng center, int radiusMeters) {
        final double latitudeSpan = radiusMeters / METERS_PER_DEGREE;
        final double longitudeSpan = radiusMeters / (METERS_PER_DEGREE * Math.cos(Math.toRadians(center.latitude)));
        final LatLngBounds bounds = new LatLngBounds(
                new LatLng(center.latitude - latitudeSpan, center.longitude - longitudeSpan),
                new LatLng(center.latitude + latitudeSpan, center.longitude + longitudeSpan));
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return CameraUpdateFactory.newLatLngBounds(bounds, metrics.widthPixels, metrics.heightPixels, 0);
    }
}
