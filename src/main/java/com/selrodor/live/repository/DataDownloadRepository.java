package com.selrodor.live.repository;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.selrodor.live.analytics.Analytics;
import com.selrodor.live.source.StringPair;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.FileUtils;
import com.selrodor.live.utils.helpers.JsonHttp;
import com.selrodor.live.viewmodel.livedata.MutableLiveResult;

import h.v;
import h.x;
import h.z;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads JSON from pair.getFirst() and saves it to the file named by pair.getSecond(). Every
 * load reports through the same shared result LiveData.
 */
public class DataDownloadRepository {
    private final MediatorLiveData<Boolean> result = new MediatorLiveData<>();
    private LiveData<z> currentSource;
    private Context context;

    public DataDownloadRepository(Context context) {
        this.context = context;
    }

    public LiveData<Boolean> loadData(final StringPair pair) {
        // Detaches the previous download, so a late response from an earlier load cannot reach the
        // result.
        LiveData<z> previousSource = currentSource;
        if (previousSource != null) {
            result.removeSource(previousSource);
        }

        currentSource = downloadJson(pair.getFirst());
        result.addSource(
                currentSource,
                response -> {
                    if (response != null && response.o() && response.a() != null) {
                        // Reading the body blocks, so it runs on the network executor and not in
                        // the observer.
                        AppExecutors.getInstance().networkIO().execute(
                                () -> {
                                    String json;
                                    try {
                                        json = FileUtils.readStream(response.a().a());
                                        if (json == null) {
                                            result.a(false);
                                            return;
                                        }

                                        JSONObject jsonRoot = new JSONObject(json);
                                        // An empty object such as "{}" counts as a failure: it is
                                        // tracked and nothing is saved.
                                        if (jsonRoot.length() == 0) {
                                            String message = "JSON is empty from " + pair.getFirst();
                                            Analytics.trackError(context, message);
                                            result.a(false);
                                            return;
                                        }

                                        boolean saved = FileUtils.saveFile(context, json, pair.getSecond());

                                        result.a(saved);
                                    } catch (IllegalStateException e) {
                                        String message = "Fail to load JSON from "
                                                + pair.getFirst()
                                                + " to "
                                                + pair.getSecond();
                                        Analytics.trackError(context, message, e);
                                        result.a(false);
                                    } catch (JSONException e) {
                                        String message = "Fail to parse JSON from "
                                                + pair.getFirst();
                                        Analytics.trackError(context, message, e);
                                        result.a(false);
                                    } catch (Exception e) {
                                        String message = "Fail to load JSON from "
                                                + pair.getFirst();
                                        Analytics.trackError(context, message, e);
                                        result.a(false);
                                    }
                                }
                        );
                    } else {
                        String message = "Fail to download data: "
                                + (response != null ? response.r() : null);
                        Analytics.trackError(context, message);
                        result.a(false);
                    }
                    // Only the first response of a download is handled.
                    result.removeSource(this.currentSource);
                }
        );

        return result;
    }

    /**
     * A null or empty URL hands null to the result without making a request.
     */
    private LiveData<z> downloadJson(String url) {
        MutableLiveResult<z> liveResult = new MutableLiveResult<>();

        if (!TextUtils.isEmpty(url)) {
            v client = JsonHttp.INSTANCE.buildClient(60000L);

            x.a request = new x.a();
            request.a("Accept-Encoding:", "gzip");
            request = request.b(url);

            client.a(request.a())
                .a(
                    new h.f_2() {
                        @Override
                        public void a(h.e_2 call, IOException e) {
                            ((MutableLiveData) liveResult).a(null);
                        }

                        @Override
                        public void a(h.e_2 call, z response) {
                            liveResult.a(!response.o() ? null : response);
                        }
                    }
                );
        } else {
            liveResult.a(null);
        }

        return liveResult;
    }
}
