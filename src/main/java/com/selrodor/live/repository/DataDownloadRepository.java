/*
 * Downloads a JSON document from the first string of a StringPair and saves it under the second,
 * reporting success as a Boolean on one shared MediatorLiveData. downloadJson runs an OkHttp call
 * and posts the Response, or null, into its own LiveData. loadData detaches any earlier source and
 * attaches that one in its place. On a response it reads and checks the body on the network
 * executor before calling FileUtils.saveFile. Every failure path shown posts false, and all but
 * the null read also report through Analytics.
 */
package com.selrodor.live.repository;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.selrodor.live.analytics.Analytics;
import com.selrodor.live.source.StringPair;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.FileUtils;
import com.selrodor.live.utils.helpers.JsonHttp;
import com.selrodor.live.viewmodel.livedata.MutableLiveResult;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DataDownloadRepository {
    /**
     * Returned by every loadData call, so observers of an earlier call also receive the results of
     * later ones.
     */
    private final MediatorLiveData<Boolean> result = new MediatorLiveData<>();
    /**
     * The source currently attached to result, kept so that the next call or the first response
     * can detach it.
     */
    private LiveData<Response> currentSource;
    private Context context;

    public DataDownloadRepository(Context context) {
        this.context = context;
    }

    public LiveData<Boolean> loadData(final StringPair pair) {
        // Detaching the previous download first means its late response can no longer post into
        // result.
        LiveData<Response> previousSource = currentSource;
        if (previousSource != null) {
            result.removeSource(previousSource);
        }

        currentSource = downloadJson(pair.getFirst());
        result.addSource(
                currentSource,
                response -> {
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        AppExecutors.getInstance().networkIO().execute(
                                () -> {
                                    String json;
                                    try {
                                        json = FileUtils.readStream(response.body().byteStream());
                                        // A null read ends with false and, unlike the other
                                        // failures, is not reported to Analytics.
                                        if (json == null) {
                                            result.postValue(false);
                                            return;
                                        }

                                        JSONObject jsonRoot = new JSONObject(json);
                                        // A body of {} parses without error but has no keys, so it
                                        // is reported and not saved.
                                        if (jsonRoot.length() == 0) {
                                            String message = "JSON is empty from " + pair.getFirst();
                                            Analytics.trackError(context, message);
                                            result.postValue(false);
                                            return;
                                        }

                                        boolean saved = FileUtils.saveFile(context, json, pair.getSecond());

                                        // The posted result is whatever saveFile returned.
                                        result.postValue(saved);
                                    } catch (IllegalStateException e) {
                                        String message = "Fail to load JSON from "
                                                + pair.getFirst()
                                                + " to "
                                                + pair.getSecond();
                                        Analytics.trackError(context, message, e);
                                        result.postValue(false);
                                    } catch (JSONException e) {
                                        String message = "Fail to parse JSON from "
                                                + pair.getFirst();
                                        Analytics.trackError(context, message, e);
                                        result.postValue(false);
                                    } catch (Exception e) {
                                        String message = "Fail to load JSON from "
                                                + pair.getFirst();
                                        Analytics.trackError(context, message, e);
                                        result.postValue(false);
                                    }
                                }
                        );
                    } else {
                        // Reached for a null response (empty URL, failed call or unsuccessful
                        // status) and for one without a body. When the response is null the
                        // message ends in "null".
                        String message = "Fail to download data: "
                                + (response != null ? response.message() : null);
                        Analytics.trackError(context, message);
                        result.postValue(false);
                    }
                    // Only the first response of a download is handled.
                    result.removeSource(this.currentSource);
                }
        );

        return result;
    }

    /**
     * The returned LiveData receives one value on every path: the response, or null when the url
     * is empty, the call fails or the status is not successful.
     */
    private LiveData<Response> downloadJson(String url) {
        MutableLiveResult<Response> liveResult = new MutableLiveResult<>();

        if (!TextUtils.isEmpty(url)) {
            OkHttpClient client = JsonHttp.INSTANCE.buildClient(60000L);

            Request.Builder request = new Request.Builder();
            request.addHeader("Accept-Encoding:", "gzip");
            request = request.url(url);

            client.newCall(request.build())
                .enqueue(
                    new okhttp3.Callback() {
                        @Override
                        public void onFailure(okhttp3.Call call, IOException e) {
                            liveResult.postValue(null);
                        }

                        @Override
                        public void onResponse(okhttp3.Call call, Response response) {
                            // An unsuccessful response is closed here because only null is passed
                            // on, so nothing else would release it. A successful one stays open
                            // for loadData to read its body.
                            if (!response.isSuccessful()) {
                                response.close();
                            }
                            liveResult.postValue(!response.isSuccessful() ? null : response);
                        }
                    }
                );
        } else {
            liveResult.postValue(null);
        }

        return liveResult;
    }
}
