/*
 * Collects the image URLs that selfie cam, light show and trivia models refer to, and hands them
 * to ResourceLoader for prefetching. The filter, flash and sponsor URLs are each skipped when
 * ResourceLoader reports them as bundled. Each collector returns a HashSet, so a URL used twice is
 * fetched once. prefetch then loads each non-null entry and counts the successes.
 */
package com.selrodor.live.utils.helpers;

import android.content.Context;
import android.util.Log;

import com.selrodor.live.model.lightshow.Flash;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.model.selfiecam.Filter;
import com.selrodor.live.model.selfiecam.SelfieCam;
import com.selrodor.live.model.trivia.TriviaGame;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Iterates CUE objects to find external resource URLs to prefetch
 */
public final class PrefetchUrls {
    private static final String LOG_TAG = "CUECacheUtils";
    /**
     * Compile-time false, so the logging in prefetch stays off unless this value is changed.
     */
    private static final boolean debug = false;

    private PrefetchUrls() {}

    public static final Set<String> selfieCamUrls(Context context, SelfieCam selfieCam) {
        final Set<String> urls = new HashSet<>();

        // Added without the null or bundled checks that filter URLs get, so the set may hold null.
        // prefetch skips null entries.
        final String bottomImageUrl = selfieCam.getBottomImageUrl();
        urls.add(bottomImageUrl);

        final List<Filter> filters = selfieCam.getFilters();
        // A null filter list returns only the bottom image entry.
        if (filters == null) {
            return urls;
        }

        for (final Filter filter : filters) {
            final String url = filter.getUrl();
            if (url != null && !ResourceLoader.isBundledResource(context, url)) {
                urls.add(url);
            }
        }

        return urls;
    }

    public static final Set<String> lightShowUrls(Context context, LightShow lightShow) {
        final Set<String> urls = new HashSet<>();

        final List<Flash> flashes = lightShow.getSequence();

        for (final Flash flash : flashes) {
            final String url = flash.getUrl();
            if (url != null && !ResourceLoader.isBundledResource(context, url)) {
                urls.add(url);
            }
        }

        return urls;
    }

    public static final Set<String> triviaGameUrls(Context context, TriviaGame triviaGame) {
        final Set<String> urls = new HashSet<>();

        final String sponsorImageURL = triviaGame.getSponsorImageURL();
        // No sponsor image means an empty set.
        if (sponsorImageURL == null) {
            return urls;
        }

        if (!ResourceLoader.isBundledResource(context, sponsorImageURL)) {
            urls.add(sponsorImageURL);
        }

        return urls;
    }

    /**
     * Returns the number of successful loads, with no retries here. For example, three URLs with
     * one failure returns 2.
     */
    public static final int prefetch(Context context, Set<String> urls) {
        int count = 0;

        for (final String url : urls) {
            if (url == null) {
                continue;
            }
            final boolean prefetchSuccessful = ResourceLoader.prefetchResource(context, url);
            if (prefetchSuccessful) {
                if (debug) {
                    Log.d(LOG_TAG, "Pre-fetched success: " + url);
                }
                ++count;
            }
            else if (debug) {
                Log.w(LOG_TAG, "Pre-fetched failed: " + url);
            }
        }

        return count;
    }
}
