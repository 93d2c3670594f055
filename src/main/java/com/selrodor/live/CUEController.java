package com.selrodor.live;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.selrodor.live.repository.DataDownloadRepository;
import com.selrodor.live.source.StringPair;
import com.selrodor.live.utils.helpers.CueHelper;

/**
 * Entry points for work that runs outside the screens, such as the data update job.
 */
public final class CUEController {

    public interface Callback {
        void onResult(boolean success);
    }

    private CUEController() {
    }

    /**
     * Saves the API key, downloads the configuration for it from the cue_endpoint_url_template
     * endpoint into cue_data_json_file, then calls back on the main thread with whether it was
     * saved. Must be called on the main thread.
     */
    public static void fetchCueTheme(Context context, String apiKey, final Callback callback) {
        CueHelper.saveApiKey(context, apiKey);
        final StringPair request = new StringPair(CueHelper.getEndpointUrl(context),
                context.getString(StringResources.cue_data_json_file));
        final LiveData<Boolean> result = new DataDownloadRepository(context).loadData(request);
        // There is no lifecycle here (the caller is a job), so the result is observed forever
        // until its first value.
        result.observeForever(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean saved) {
                result.removeObserver(this);
                callback.onResult(Boolean.TRUE.equals(saved));
            }
        });
    }
}
