/*
 * Uploads a stored photo as base64 JSON to a URL carried in the job extras, doing the work on the
 * network executor off the job's callback thread. onStartJob validates the extras and calls
 * uploadPhoto. A non-200 reply or an exception goes to scheduleRetry, which ends the current job
 * and schedules a fresh one whose try count is one higher. The attempt limit is three.
 * AppExecutors must be initialized in onCreate before onStartJob calls getInstance.
 */
package com.selrodor.live.repository

import android.os.Bundle
import android.util.Log

import com.selrodor.live.utils.AppExecutors
import com.selrodor.live.utils.BitmapUtils
import com.selrodor.live.utils.helpers.JsonHttp
import com.selrodor.live.utils.helpers.ShareJobs

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import java.util.UUID

class CUEShareService : JobService() {
    private val gson = Gson()

    override fun onCreate() {
        super.onCreate()
        // Must run before onStartJob, which calls AppExecutors.getInstance().
        AppExecutors.initialize()
    }

    override fun onStartJob(job: JobParameters): Boolean {
        AppExecutors.getInstance().networkIO().execute {
            val data = job.extras
            if (data == null) {
                jobFinished(job, false)
                return@execute
            }

            // A job without a try count is treated as the first attempt.
            val attempt = data.getInt(ARG_TRY, 0)
            val serviceId = data.getString(ARG_SERVICE_ID)
            val url = data.getString(ARG_URL)
            val jsonPath = data.getString(ARG_DATA)
            val mime = data.getString(ARG_MIME)
            // Any missing required extra ends the job for good, since false asks for no
            // reschedule.
            if (serviceId == null || url == null || jsonPath == null || mime == null) {
                jobFinished(job, false)
                return@execute
            }

            try {
                if (DEBUG) Log.i(TAG, "Attempt to send a photo #$attempt")
                val response = uploadPhoto(serviceId, url, mime, jsonPath)
                // Null means encodeBase64 returned nothing, so no request was sent and no retry
                // follows.
                if (response != null) {
                    // Only the status is read, so the body is closed at once.
                    response.close()
                    // Only 200 counts as success; another 2xx such as 204 is handled like a
                    // failure and retried.
                    if (response.isSuccessful && response.code == 200) {
                        if (DEBUG) Log.i(TAG, "Photo has been successfully sent to video board")
                        jobFinished(job, false)
                    } else {
                        // attempt counts from 0, so attempt 2 is the third and last.
                        if (attempt + 1 >= 3) {
                            if (DEBUG) Log.i(TAG, "Sending photo failed. Skip: ${response.message}")
                            jobFinished(job, false)
                        } else {
                            if (DEBUG) Log.i(TAG, "Sending photo failed. Retry $attempt: ${response.message}")
                            scheduleRetry(job, attempt)
                        }
                    }
                } else {
                    jobFinished(job, false)
                }
            } catch (e: Exception) {
                // Covers network errors and timeouts from execute, and anything thrown while
                // encoding; all of them go through the same retry limit.
                if (DEBUG) Log.i(TAG, "Sending photo failed. Retry $attempt", e)
                scheduleRetry(job, attempt)
            }
        }

        // True keeps the job open while the upload runs; every path ends it with jobFinished.
        return true
    }

    /**
     * Returning false tells the dispatcher not to reschedule a job stopped before it finished.
     */
    override fun onStopJob(job: JobParameters): Boolean = false

    // Gives up after the third attempt
    private fun scheduleRetry(job: JobParameters, failedTry: Int) {
        // E.g. failedTry 0 schedules try 1, while failedTry 2 gives 3 and just finishes.
        val nextTry = failedTry + 1
        if (nextTry >= 3) {
            jobFinished(job, false)
        } else {
            // The extras are copied so the raised try count goes only into the new job's bundle.
            val data = Bundle(job.extras)
            data.putInt(ARG_TRY, nextTry)
            jobFinished(job, false)
            // The current job is finished first, and the replacement is then scheduled under the
            // same tag.
            ShareJobs.INSTANCE.schedule(this, job.tag, data, 5)
        }
    }

    private fun uploadPhoto(serviceId: String, url: String, mime: String, jsonPath: String): Response? {
        val photoBase64 = BitmapUtils.encodeBase64(jsonPath) ?: return null
        // The first 15 hex characters of a random UUID are sent as device-id, so each attempt
        // carries a new value.
        val serial = UUID.randomUUID().toString().replace("-", "").substring(0, 15)
        val body = PhotoBody(serviceId, serial, photoBase64, mime)
        val request = Request.Builder().apply {
            post(RequestBody.create(JsonHttp.INSTANCE.getJsonMediaType(), gson.toJson(body)))
            url(url)
        }.build()
        val client = JsonHttp.INSTANCE.buildClient(120000L)
        // execute blocks until the reply arrives, which is why this runs on the network executor;
        // the caller owns and closes the Response.
        return client.newCall(request).execute()
    }

    /**
     * Gson writes these fields under the hyphenated keys named in the annotations.
     */
    private data class PhotoBody(
        @SerializedName("service-id") private val serviceId: String,
        @SerializedName("device-id") private val deviceId: String,
        @SerializedName("photo-bytes") private val photo: String,
        @SerializedName("photo-type") private val photoType: String
    )

    companion object {
        private const val TAG = "CUEShareService"

        private const val ARG_TRY = "arg:try"
        private const val ARG_SERVICE_ID = "arg:serviceId"
        private const val ARG_URL = "arg:url"
        private const val ARG_DATA = "arg:data"
        private const val ARG_MIME = "arg:mime"

        /**
         * When false, every Log.i call in this class is skipped.
         */
        private val DEBUG = false
    }
}
