/*
 * Loads the CUEData model on the disk executor and publishes it through one LiveData that the
 * repository owns. readCueDataJson tries readCachedJson first and falls back to the bundled file
 * named by the cue_data_json_file string. loadCueData then parses the text with a Gson instance
 * that has a custom adapter for Flash.
 */
package com.selrodor.live.repository;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.selrodor.live.StringResources;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.lightshow.Flash;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.FileUtils;
import com.selrodor.live.utils.helpers.adapters.FlashTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class CueDataRepository {
    /**
     * Every loadCueData call returns this same instance, so a later load replaces the value that
     * existing observers already see.
     */
    private final MutableLiveData<CUEData> cueDataLive = new MutableLiveData<>();
    private final Context context;
    private final Gson gson;

    public CueDataRepository(Context context) {
        this.context = context;
        final GsonBuilder gsonBuilder = new GsonBuilder();
        // Flash values go through FlashTypeAdapter instead of Gson's default reflective mapping.
        gsonBuilder.registerTypeAdapter(Flash.class, new FlashTypeAdapter());
        gson = gsonBuilder.create();
    }

    public LiveData<CUEData> loadCueData() {
        AppExecutors.getInstance().diskIO().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        String cueDataJson = readCueDataJson();
                        // When no JSON is found, nothing is posted, so observers keep their
                        // previous value or never get one.
                        if (TextUtils.isEmpty(cueDataJson)) {
                            return;
                        }

                        try {
                            CUEData data = gson.fromJson(cueDataJson, CUEData.class);
                            cueDataLive.postValue(data);
                        } catch (JsonSyntaxException e) {
                            // A parse failure posts null, so observers see an explicit null rather
                            // than no change.
                            cueDataLive.postValue(null);
                            Log.e("FetchCueDataRepository", "Fail to parse data", e);
                        }
                    }
                }
        );

        return cueDataLive;
    }

    private String readCueDataJson() {
        String cueDataJson = readCachedJson();
        // Only a null cached value leads to the bundled file; any non-null string, even an empty
        // one, is used as it is.
        if (cueDataJson == null) {
            cueDataJson = FileUtils.readFile(context, context.getString(StringResources.cue_data_json_file));
        }

        return cueDataJson;
    }

    // There is no cached copy, so the bundled file is always read.
    private String readCachedJson() {
        return null;
    }
}
