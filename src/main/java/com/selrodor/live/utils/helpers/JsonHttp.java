/*
 * Holds one shared JsonHttp instance that exposes the JSON media type (application/json, UTF-8)
 * and builds OkHttp clients.
 */
package com.selrodor.live.utils.helpers;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * Shared HTTP client and JSON media type helpers
 */
public final class JsonHttp {
    private JsonHttp() {}

    public static final JsonHttp INSTANCE = new JsonHttp();

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public final MediaType getJsonMediaType() {
        return JSON_MEDIA_TYPE;
    }

    /**
     * Returns a new client on each call, with one value in milliseconds for connect, read and
     * write. For example, 15000 gives 15-second limits for all three.
     */
    public final OkHttpClient buildClient(long timeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(timeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(timeout, TimeUnit.MILLISECONDS);
        return builder.build();
    }
}
