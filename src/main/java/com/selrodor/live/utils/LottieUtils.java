/*
 * Recolors a Lottie animation view with one color by registering a color-filter value callback on
 * it.
 */
package com.selrodor.live.utils;

import android.graphics.ColorFilter;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

public final class LottieUtils {
    private LottieUtils() {}

    /**
     * Draws every layer of the animation in color.
     */
    public static void tint(LottieAnimationView view, int color) {
        // The "**" key path matches layers at any nesting depth, and the SimpleColorFilter paints
        // each matched layer's drawn pixels in the given color.
        view.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER,
                new LottieValueCallback<ColorFilter>(new SimpleColorFilter(color)));
    }
}
