/*
 * Prefetches a single URL on the network executor and reports the outcome as a ResourceInfo in
 * LiveData. ResourceLoader classifies the URL first. For the type "unknown" nothing is fetched and
 * the info is marked as not loaded. For any other type, ResourceLoader.prefetchResource does the
 * fetch and its result becomes the loaded flag.
 */
package com.selrodor.live.repository;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.helpers.ResourceLoader;

@SuppressWarnings("WeakerAccess")
public final class ResourceRepository {

    /**
     * Compile-time false, so the log call below never runs unless this constant is changed.
     */
    private static final boolean debugEnabled = false;

    private final Context context;

    public ResourceRepository(Context context) {
        this.context = context;
    }

    public final LiveData<ResourceInfo> loadResource(final String url) {
        final MutableLiveData<ResourceInfo> result = new MutableLiveData<>();

        AppExecutors.getInstance().networkIO().execute(
                new Runnable() {
                    @Override
                    public final void run() {
                        ResourceInfo info;
                        String type = ResourceLoader.getResourceType(url);

                        // The type check comes before the empty test, so an empty URL classified
                        // as "unknown" still gets a not-loaded info posted.
                        if ("unknown".equals(type)) {
                            info = new ResourceInfo(url, type, false);
                        } else {
                            // An empty URL of any other type returns without posting, and the
                            // LiveData never receives a value.
                            if (TextUtils.isEmpty(url)) {
                                return;
                            }

                            boolean loaded = ResourceLoader.prefetchResource(context, url);
                            info = new ResourceInfo(url, type, loaded);
                        }

                        if (debugEnabled) {
                            Log.i("DownloadResourceRepo", "Loaded resource: " + info);
                        }

                        result.postValue(info);
                    }
                }
        );

        return result;
    }

    /**
     * Value object. Equality and hashCode use all three fields, so two results for the same url
     * and type differ if only one of them loaded.
     */
    public static final class ResourceInfo {
        private final String url;
        private final String type;
        private final boolean loaded;

        public ResourceInfo(String url, String type, boolean loaded) {
            this.url = url;
            this.type = type;
            this.loaded = loaded;
        }

        public final String getType() {
            return type;
        }

        public final String getUrl() {
            return url;
        }

        public final boolean isLoaded() {
            return loaded;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof ResourceInfo)) return false;

            ResourceInfo that = (ResourceInfo) other;
            return (this.url == null ? that.url == null : this.url.equals(that.url)) &&
                    (this.type == null ? that.type == null : this.type.equals(that.type)) &&
                    this.loaded == that.loaded;
        }

        @Override
        public int hashCode() {
            // Uses the usual multiply-by-31 hash over url, type and loaded, which matches equals;
            // null strings count as 0.
            int result = url != null ? url.hashCode() : 0;
            result = 31 * result + (type != null ? type.hashCode() : 0);
            result = 31 * result + (loaded ? 1 : 0);
            return result;
        }

        @Override
        public String toString() {
            return "CUEResource(" +
                    "url=" + url +
                    ", type=" + type +
                    ", isLoaded=" + loaded +
                    ')';
        }
    }
}
