/*
 * Wraps MediaFiles image writes, and a delayed string, in LiveData. loadUri and loadResizedUri run
 * on the disk executor and post the Uri of the written file. delayString posts its value from the
 * main looper after five seconds.
 */
package com.selrodor.live.repository;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.helpers.MediaFiles;
import com.selrodor.live.viewmodel.livedata.MutableLiveResult;

@SuppressWarnings("WeakerAccess")
public class UriRepository {
    private final Context context;

    public UriRepository(Context context) {
        this.context = context;
    }

    /**
     * Input for loadResizedUri. name is not passed to the write; it only travels back beside the
     * Uri in the result pair.
     */
    public static class ImageRequest {
        final String name;
        final Uri sourceUri;
        final String overlaySource;
        final int rotation;

        public ImageRequest(String name, Uri sourceUri, String overlaySource, int rotation) {
            this.name = name;
            this.sourceUri = sourceUri;
            this.overlaySource = overlaySource;
            this.rotation = rotation;
        }
    }

    public static class ByteData {
        final byte[] bytes;

        public ByteData(byte[] bytes, int ignore) {
            this.bytes = bytes;
        }
    }

    public LiveData<Uri> loadUri(final ByteData data) {
        final MutableLiveResult<Uri> result = new MutableLiveResult<>();

        AppExecutors.getInstance().diskIO().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Whatever writeImage returns is posted, including null.
                        Uri uri = MediaFiles.writeImage(context, data.bytes);
                        result.postValue(uri);
                    }
                }
        );

        return result;
    }

    public LiveData<androidx.core.util.Pair<String, Uri>> loadResizedUri(final ImageRequest request) {
        final MutableLiveResult<androidx.core.util.Pair<String, Uri>> result = new MutableLiveResult<>();

        AppExecutors.getInstance().diskIO().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = MediaFiles.writeResizedImage(context,
                                request.sourceUri, request.overlaySource, request.rotation, 4, 5
                        );
                        // A null Uri posts nothing, so observers never see a value for this
                        // request, unlike loadUri, which posts null.
                        if (uri != null) {
                            result.postValue(new androidx.core.util.Pair<>(request.name, uri));
                        }
                    }
                }
        );

        return result;
    }

    public LiveData<String> delayString(final String value) {
        final MutableLiveResult<String> result = new MutableLiveResult<>();

        if (value == null) {
            // A null value is posted at once, without the delay.
            result.postValue(null);
        } else {
            // postDelayed takes milliseconds, so 5000L is five seconds; the main-looper Handler
            // waits without blocking any thread.
            new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        result.postValue(value);
                    }
                },
                5000L
            );
        }

        return result;
    }
}
