package com.selrodor.live.utils.helpers;

import h.u;
import h.v;

import java.util.concurrent.TimeUnit;

/**
 * Shared HTTP client and JSON media type helpers
 */
public final class JsonHttp {
    private JsonHttp() {}

    public static final JsonHttp INSTANCE = new JsonHttp();

    /**
     * Built once and shared by every caller.
     */
    private static final u JSON_MEDIA_TYPE = u.e.b("application/json; charset=utf-8");

    public final u getJsonMediaType() {
        return JSON_MEDIA_TYPE;
    }

    /**
     * The same timeout, in milliseconds, is passed to all three builder setters.
     */
    public final v buildClient(long timeout) {
        v.a builder = new v.a();
        builder.a(timeout, TimeUnit.MILLISECONDS);
        builder.b(timeout, TimeUnit.MILLISECONDS);
        builder.c(timeout, TimeUnit.MILLISECONDS);
        return builder.a();
    }
}
