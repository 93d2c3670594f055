/*
 * Resolves CUE media urls either to bundled Android resources or to remote images loaded through
 * the Fresco image pipeline. A url counts as bundled when it contains the bundle filename string,
 * and its type comes from its last four characters. prefetchResource blocks while a remote image
 * is prefetched to the disk cache, or checks an audio file on disk. loadDrawable returns a
 * drawable through a callback. The nested subscribers turn Fresco's asynchronous results into a
 * released latch or a callback call.
 */
package com.selrodor.live.utils.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.selrodor.live.StringResources
import com.selrodor.live.analytics.Analytics
import com.selrodor.live.utils.FileUtils
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.datasource.DataSubscriber
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import java.io.File
import java.util.Locale
import java.util.concurrent.CountDownLatch

object ResourceLoader {
    /**
     * Because this is a constant false, every debug log call is skipped.
     */
    private val debug = false

    private fun isImageUrl(file: String?): Boolean {
        return file != null && endsWithAny(file, "gif", "png", "jpg", "jpeg")
    }

    private fun isAudioUrl(file: String?): Boolean {
        return file != null && endsWithAny(file, "wav", "mp3")
    }

    /**
     * Blocks the calling thread until the prefetch ends; every path returns true, whether the
     * prefetch succeeded, failed or was cancelled.
     */
    private fun cacheImage(url: String): Boolean {
        val imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(ResizeOptions(1920, 1920))
                .build()

        val countDownLatch = CountDownLatch(1)
        val imagePipeline = Fresco.getImagePipeline()

        // Already in cache
        if (imagePipeline.isInDiskCacheSync(imageRequest)) {
            if (debug) {
                Log.i("CUEResourcesUtils", "Image cache already exists: $url")
            }
            return true
        }

        val dataSource = imagePipeline.prefetchToDiskCache(imageRequest, null)
        // CallerThreadExecutor runs the listener on whichever thread delivers the result, which is
        // what lets the latch be released while this thread waits.
        dataSource.subscribe(PrefetchListener(url, countDownLatch), CallerThreadExecutor.getInstance())

        try {
            // An interrupt ends the wait early, and the method still returns true.
            countDownLatch.await()
        } catch (ignore: InterruptedException) {}
        return true
    }

    private fun getBundleFilename(context: Context): String {
        return context.getString(StringResources.cue_bundle_filename)
    }

    private fun fetchImageDrawable(context: Context, url: String?, callback: (Drawable?) -> Unit) {
        val imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(ResizeOptions(1920, 1920))
                .build()

        val imagePipeline = Fresco.getImagePipeline()
        // This requests a decoded image, not a disk prefetch, and the callback may run on a
        // pipeline thread.
        val dataSource = imagePipeline.fetchDecodedImage(imageRequest, null)
        dataSource.subscribe(BitmapCallback(dataSource, callback, context), CallerThreadExecutor.getInstance())
    }

    // Pre-fetches an image into the cache or validates an audio file;
    // empty, bundled and unknown resources return false
    @JvmStatic
    fun prefetchResource(context: Context, url: String): Boolean {
        if (url.isEmpty()) {
            return false
        }

        if (isBundledResource(context, url)) {
            return false
        }

        if (debug) {
            Log.d("CUEResourcesUtils", "Pre-fetch.. $url")
        }

        var res = false
        if (isAudioUrl(url)) {
            res = isFileValid(context, url)
        } else if (isImageUrl(url)) {
            res = cacheImage(url)
        } else {
            val errorMsg = "Unknown resource type: $url"
            if (debug) {
                Log.w("CUEResourcesUtils", errorMsg)
            }
            // An unknown type is reported to analytics even when debug logging is off.
            Analytics.trackError(context, errorMsg)
        }

        return res
    }

    @JvmStatic
    fun isBundledResource(context: Context, url: String?): Boolean {
        // The bundle filename may appear anywhere in the url.
        return (url != null) && url.contains(getBundleFilename(context))
    }

    @JvmStatic
    fun getResourceType(url: String): String {
        if (isImageUrl(url)) {
            return "drawable"
        } else if (isAudioUrl(url)) {
            return "raw"
        }
        return "unknown"
    }

    @JvmStatic
    fun loadDrawable(context: Context, url: String, callback: (Drawable?) -> Unit) {
        if (isBundledResource(context, url)) {
            // A url that maps to no resource gives id 0, and the callback gets null for it.
            val resId = getResourceId(context, url)
            callback(if (resId != 0) context.resources.getDrawable(resId) else null)
        } else {
            fetchImageDrawable(context, url, callback)
        }
    }

    private fun isFileValid(context: Context, url: String): Boolean {
        val file = File(
            LightShowUtils.getFilePath(context, url)
        )
        return FileUtils.isValid(url, file)
    }

    private fun endsWithAny(file: String, vararg extensions: String): Boolean {
        // Only the last four characters are compared, so "a.jpeg" matches "jpeg" and "x.png"
        // matches through ".png"; no dot is required, and strings of three or fewer characters
        // never match.
        if (file.length > 3) {
            val extension: String = file.substring(file.length - 4).lowercase(Locale.ROOT)
            return extensions.any { extension.endsWith(it) }
        }
        return false
    }

    @JvmStatic
    fun getResourceId(context: Context, url: String): Int {
        if (TextUtils.isEmpty(url)) {
            return 0
        }

        val bundlePrefix = getBundleFilename(context)
        if (!url.contains(bundlePrefix)) {
            return 0
        }

        // The filename is everything after the first occurrence of the bundle filename.
        val filename = url.substring(url.indexOf(bundlePrefix) + bundlePrefix.length)
        if (filename.isEmpty()) {
            return 0
        }

        val resType: String
        if (isImageUrl(url)) {
            resType = "drawable"
        } else if (isAudioUrl(url)) {
            resType = "raw"
        } else {
            Analytics.trackError(context, "Unknown resource type: $url")
            return 0
        }

        // The name runs up to the first dot, is lowercased and has its dashes removed, so
        // "Intro-Image.PNG" becomes "introimage".
        val extensionIndex = filename.indexOf('.')
        val name = filename.substring(0, extensionIndex)
            .lowercase(Locale.ROOT)
            .replace("-", "")

        // getIdentifier returns 0 when no resource of that name and type exists in the package.
        return context.resources.getIdentifier(name, resType, context.packageName)
    }

    /**
     * Each terminal callback counts the latch down once, so the waiting cacheImage resumes on
     * success, failure or cancellation.
     */
    class PrefetchListener(
        private val url: String,
        private val latch: CountDownLatch
    ) : DataSubscriber<Void> {

        override fun onProgressUpdate(dataSource: DataSource<Void>) {
            // Not used
        }

        override fun onCancellation(dataSource: DataSource<Void>) {
            if (debug) {
                Log.w("CUEResourcesUtils", "Image cache canceled: $url")
            }

            latch.countDown()
        }

        override fun onNewResult(dataSource: DataSource<Void>) {
            if (debug) {
                Log.i("CUEResourcesUtils", "Image cache success: $url")
            }

            // The data source is closed only on success.
            dataSource.close()
            latch.countDown()
        }

        override fun onFailure(dataSource: DataSource<Void>) {
            if (debug) {
                Log.w("CUEResourcesUtils", "Image cache failed: $url")
            }

            latch.countDown()
        }
    }

    /**
     * Turns the decoded bitmap into a BitmapDrawable and hands it to the callback, then closes the
     * data source.
     */
    class BitmapCallback(
        private val dataSource: DataSource<CloseableReference<CloseableImage>>,
        private val callback: (Drawable?) -> Unit,
        private val context: Context
    ) : BaseBitmapDataSubscriber() {

        public override fun onNewResultImpl(bitmap: Bitmap?) {
            // Only a finished result reaches the callback, so intermediate results are ignored. An
            // image with no static bitmap, such as an animated GIF, gives null.
            if (dataSource.isFinished) {
                callback(bitmap?.let { BitmapDrawable(context.resources, it) })
                dataSource.close()
            }
        }

        /**
         * This parameter shadows the field; failure delivers null to the callback and closes the
         * failed source.
         */
        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            callback(null)
            dataSource.close()
        }
    }
}
