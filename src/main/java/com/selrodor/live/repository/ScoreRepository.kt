/*
 * Sends a device's game score, polls a leaderboard for that device's rank and sends user contact
 * details, each as a JSON POST made with OkHttp. Score work runs on a private HandlerThread that
 * start() creates and stop() shuts down. submitScore queues a job on that thread that tries the
 * submit up to twice, then schedules a poller that reposts itself every mRankRetry ms until it
 * gets a rank, the timeout passes or the network fails. Every submitScore call returns the same
 * shared live result, so all observers see one stream. start() must come before submitScore;
 * without it, submitScore returns that live result and sends nothing.
 */
package com.selrodor.live.repository

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import com.selrodor.live.StringResources
import com.selrodor.live.analytics.Analytics
import com.selrodor.live.analytics.AnalyticsEvent
import com.selrodor.live.utils.AppExecutors
import com.selrodor.live.utils.helpers.JsonHttp
import com.selrodor.live.viewmodel.livedata.MutableLiveResult
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.Random

class ScoreRepository(context: Context) {
    private val appContext: Context
    private val submitScoreUrl: String
    private val leaderboardUrl: String
    private val userDetailsUrl: String
    private val gson = Gson()
    /**
     * Seeded from the clock and used only to add a random extra delay in [0, mMaxDelay) before the
     * first leaderboard poll.
     */
    private val random = Random(System.currentTimeMillis())
    private val submitUserInfoResult = MutableLiveResult<Boolean?>()
    /**
     * Shared by all submitScore calls: null means the submit failed, and a timeout rank means no
     * rank was obtained.
     */
    private val resultsLiveData = MutableLiveResult<Results?>()
    /**
     * Null before start() and after stop(); submitScore sends nothing while it is null.
     */
    private var handler: Handler? = null

    @Keep
    class FormData(
            @SerializedName("name")
            val fullname: String,
            @SerializedName("email")
            val email: String,
            @SerializedName("phone")
            val phone: String,
            @SerializedName("deviceId")
            val deviceId: String,
            @SerializedName("serviceId")
            val gameId: Int
    )

    @Keep
    data class Rank(
            @SerializedName("rank")
            val rank: Int,
            @SerializedName("of")
            val of: Int
    ) {
        companion object {
            /**
             * Int.MIN_VALUE is below any winner count, so rank <= mWinners alone would count it as
             * a win; every result carrying it therefore sets isWinner to false directly.
             */
            private const val TIMEOUT_RANK = Int.MIN_VALUE
            fun createTimeoutRank(): Rank {
                return Rank(TIMEOUT_RANK, 0)
            }
        }
    }

    data class Results(val rank: Rank, val isWinner: Boolean)

    @Keep
    data class SubmitConfig(
            val mIsDemo: Boolean,
            val mType: String,
            val mWinners: Int,
            val mRankDelay: Long,
            val mRankRetry: Long,
            val mMaxDelay: Long,
            val mTimeout: Long
    )

    @Keep
    data class ScoreData(
            @SerializedName("serviceId")
            val mGameId: Int,
            @SerializedName("deviceId")
            val mDeviceId: String,
            @SerializedName("score")
            private val mScore: Int,
            @SerializedName("triviaGameLastModified")
            private val mLastModified: Long
    )

    /**
     * Pairs the server payload with the local settings that control polling, winner counting and
     * analytics.
     */
    data class SubmitBundle(val mConfig: SubmitConfig, val mScoreData: ScoreData)

    @Keep
    private data class LeaderboardData(
            @SerializedName("serviceId")
            private val mGameId: Int,
            @SerializedName("deviceId")
            private val mDeviceId: String
    )

    // Polls the leaderboard until a rank arrives, the configured timeout passes or a poll fails on
    // the network.
    private fun createLeaderboardPoller(data: ScoreData, config: SubmitConfig, startTime: Long): Runnable {

        return object : Runnable {
            override fun run() {
                try {
                    val requestBody = gson.toJson(LeaderboardData(data.mGameId, data.mDeviceId))
                    val response = postJson(leaderboardUrl, requestBody)
                    // Only an exact 200 ends polling with a rank; any other code, including other
                    // 2xx codes, goes to the timeout check and retry below.
                    if (response.isSuccessful && response.code == 200) {
                        val contentString = response.body!!.string()
                        if (isDebug) {
                            if (response.body != null) Log.d(TAG, "Leaderboard response: $contentString")
                        }
                        val rank = gson.fromJson(contentString, Rank::class.java)
                        var winner = false
                        // Ranks are compared against the configured winner count, so with mWinners
                        // 3, rank 3 wins and rank 4 does not.
                        if (rank.rank <= config.mWinners) {
                            winner = true
                        }
                        if (isDebug) Log.d(TAG, "Winner: $winner")
                        resultsLiveData.postValue(Results(rank, winner))
                        return
                    }
                    response.close()
                    // Elapsed time is measured from the start of the submit, not the first poll,
                    // so with mTimeout 20000 the submit's duration and the initial delay count
                    // toward the 20 seconds.
                    if (System.currentTimeMillis() - startTime > config.mTimeout) {
                        if (isDebug) Log.d(TAG, "Leaderboard request timeout: ${response.code}")
                        // Only the trivia type is reported, under a demo or a regular event name.
                        if (config.mType == "trivia") {
                            val builder = AnalyticsEvent.Builder(if (config.mIsDemo) "trivia_timeout_demo" else "trivia_timeout")
                            builder.put("service", data.mGameId.toString())
                            Analytics.trackEvent(appContext, builder.build())
                        }
                        resultsLiveData.postValue(Results(Rank.createTimeoutRank(), false))
                        return
                    }
                    if (isDebug) Log.d(TAG, "Leaderboard request failed: ${response.code}")
                    // After stop() the handler is null, so polling ends here without posting any
                    // result.
                    handler?.postDelayed(this, config.mRankRetry)
                } catch (e: IOException) {
                    Log.w(TAG, "Failed to send score", e)
                    resultsLiveData.postValue(Results(Rank.createTimeoutRank(), false))
                }
            }
        }
    }

    private fun postJson(url: String, requestBody: String): Response {
        val client = JsonHttp.INSTANCE.buildClient(TIMEOUT)
        val builder = Request.Builder()
                .post(requestBody.toRequestBody(JSON_MEDIA_TYPE))
                .url(url)
        return client.newCall(builder.build()).execute()
    }

    fun stop() {
        // Drops pending submit and poll runnables before quitting the thread, so no further
        // results are posted.
        handler?.removeCallbacksAndMessages(null)
        handler?.looper?.quit()
        handler = null
    }

    fun start() {
        // Quits any earlier thread first, so calling start() twice leaves only one background
        // thread running.
        handler?.looper?.quit()
        val backgroundThread = HandlerThread(TAG)
        backgroundThread.start()
        handler = Handler(backgroundThread.looper)
    }

    fun submitScore(bundle: SubmitBundle): LiveData<Results?> {
        // This local copy also schedules the first poll; if stop() has quit its looper by then,
        // that post does nothing.
        val handler = this.handler ?: return resultsLiveData
        handler.post(object : Runnable {
            override fun run() {
                val startTime = System.currentTimeMillis()
                try {
                    val data = bundle.mScoreData
                    val config = bundle.mConfig
                    val requestBody = gson.toJson(data)
                    // Up to two submit attempts
                    for (i in 1..2) {
                        val response = postJson(submitScoreUrl, requestBody)
                        if (isDebug) {
                            if (response.body != null) Log.d(TAG, "Submit response: " + response.body!!.string())
                        }
                        response.close()
                        // A successful submit leaves the loop and goes on to schedule the poll;
                        // the status code can still be read after close().
                        if (response.isSuccessful) break
                        // A 417 ends at once with the timeout rank, which marks the score as held
                        // by the server.
                        if (response.code == 417) {
                            resultsLiveData.postValue(Results(Rank.createTimeoutRank(), false))
                            return
                        }
                        if (i == 2) {
                            // Null means the submit failed: both attempts, or the network. This is
                            // different from the timeout rank, which means the server has this
                            // device's score.
                            resultsLiveData.postValue(null)
                            return
                        }
                    }
                    val delay = System.currentTimeMillis() - startTime
                    // mMaxDelay must be positive and fit in an Int, because nextInt rejects a
                    // bound of zero or less. Example: mMaxDelay 5000, mRankDelay 3000 and a submit
                    // taking 1200 ms give a delay between 1800 and 6799 ms.
                    val rankDelay = random.nextInt(config.mMaxDelay.toInt()) + config.mRankDelay - delay
                    // The poller gets the submit's startTime, so its timeout covers the whole
                    // exchange.
                    handler.postDelayed(createLeaderboardPoller(data, config, startTime), rankDelay)
                } catch (e: IOException) {
                    Log.w(TAG, "Failed to send score", e)
                    resultsLiveData.postValue(null)
                }
            }
        })
        return resultsLiveData
    }

    /**
     * Runs on the shared network executor rather than the handler thread, so it works without
     * start(); it posts true for a 2xx reply, false for other codes and null on a network error.
     */
    fun submitUserInfo(formData: FormData): LiveData<Boolean?> {
        AppExecutors.getInstance().networkIO().execute( object : Runnable {
            override fun run() {
                try {
                    val requestBody = gson.toJson(formData)
                    val response = postJson(userDetailsUrl, requestBody)
                    if (isDebug) {
                        Log.d(TAG, "Submit user info: ${response.isSuccessful}")
                    }
                    submitUserInfoResult.postValue(response.isSuccessful)
                    response.close()
                } catch (e: IOException) {
                    Log.w(TAG, "Failed to send user data", e)
                    submitUserInfoResult.postValue(null)
                }
            }
        })
        return submitUserInfoResult
    }

    companion object {
        private const val TAG = "ScoreRepository"
        private const val TIMEOUT = 30000L
        /**
         * With this false, response bodies, winner flags and status codes are never logged; only
         * warnings on network errors are.
         */
        private const val isDebug = false
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
    }

    /**
     * Keeps the application context for analytics and reads the three endpoint URLs from string
     * resources once.
     */
    init {
        appContext = context.applicationContext
        submitScoreUrl = context.getString(StringResources.cue_trivia_submit_score_url)
        leaderboardUrl = context.getString(StringResources.cue_trivia_leaderboard_url)
        userDetailsUrl = context.getString(StringResources.cue_trivia_user_details_url)
    }
}
