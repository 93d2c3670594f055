/*
 * Static helpers for the cue service. They keep an API key in private preferences, with a string
 * resource as fallback, and build the endpoint URL from it. They download the data file and parse
 * it into CUEData, and they match detected tones against a triggerable's service triggers.
 * loadCueData downloads first and switches to the parsing repository only when the download
 * reports success. The trigger methods walk the service's trigger array and compare symbols with
 * null-tolerant equality. isToneExpired uses getTriggerTime's offset to place a tone within the
 * item's length.
 */
package com.selrodor.live.utils.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.selrodor.live.R;
import com.selrodor.live.source.StringPair;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.CUETrigger;
import com.selrodor.live.model.CUETriggerable;
import com.selrodor.live.repository.CueDataRepository;
import com.selrodor.live.repository.DataDownloadRepository;

import java.util.List;

public final class CueHelper {
    /**
     * Shared instance for the non-static isToneExpired and matchesTone; the private constructor
     * stops others being made.
     */
    public static final CueHelper instance = new CueHelper();
    /**
     * Placeholder value that isDefaultApiKey compares with the key in effect.
     */
    private static final String defaultApiKey = "YOUR_API_KEY";

    private CueHelper() {

    }

    // Public api

    public static final void sendEmail(Context context, String email) {
        // Opens a chooser over apps that handle plain-text ACTION_SEND, prefilled with the address
        // and a subject from resources.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setType("text/plain");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_subject));

        context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    public static final void saveApiKey(Context context, String apiKey) {
        SharedPreferences prefs = context.getSharedPreferences("cue_config", Context.MODE_PRIVATE);
        // Passing null deletes the stored key, so getApiKey falls back to the resource value.
        if (apiKey == null) {
            prefs.edit().remove("cue:apiKey").apply();
        } else {
            prefs.edit().putString("cue:apiKey", apiKey).apply();
        }
    }

    @SuppressLint("HardwareIds")
    public static final String getAndroidId(Context context) {
        // Reads the device's ANDROID_ID from secure settings; the lint warning about hardware
        // identifiers is suppressed.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static final boolean isDefaultApiKey(Context context) {
        String apiKey = getApiKey(context);
        // True when the key in effect, stored or from resources, equals the placeholder;
        // TextUtils.equals also treats two nulls as equal.
        return TextUtils.equals(defaultApiKey, apiKey);
    }

    public static final LiveData<CUEData> loadCueData(final Context context) {
        DataDownloadRepository fileRepo = new DataDownloadRepository(context);

        // Pairs the endpoint URL with the data file name from resources for the download
        // repository.
        StringPair filePaths = new StringPair(
                getEndpointUrl(context),
                context.getString(R.string.cue_data_json_file)
        );

        LiveData<Boolean> repoResults = fileRepo.loadData(filePaths);

        // switchMap calls apply on every download result and forwards the LiveData it returns.
        // Observers of the result get parsed data only after a true result; a false result gives
        // an empty LiveData that never emits.
        return Transformations.switchMap(repoResults, new Function<Boolean, LiveData<CUEData>>() {
            @Override
            public LiveData<CUEData> apply(Boolean result) {
                if (result) {
                    // Load cue data
                    CueDataRepository loadRepo = new CueDataRepository(context);
                    return loadRepo.loadCueData();
                } else {
                    // No data available
                    return new MutableLiveData<>();
                }
            }
        });
    }

    public static String getApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("cue_config", Context.MODE_PRIVATE);

        String defaultApiKey = context.getString(R.string.cue_client_api_key);

        // A stored key wins; with none stored, the resource key is returned.
        String apiKey = prefs.getString("cue:apiKey", defaultApiKey);

        return (apiKey != null) ? apiKey : defaultApiKey;
    }

    public static String getEndpointUrl(Context context) {
        String apiKey = getApiKey(context);
        if (apiKey == null) {
            throw new IllegalStateException("Please add API key: <string name=\"cue_client_api_key\">API KEY HERE</string>");
        }

        // The key fills the format argument of the URL template resource.
        return context.getString(R.string.cue_endpoint_url_template, apiKey);
    }

    // Events: Detection/tone

    public boolean isToneExpired(CUETriggerable triggerable, CUETone cueTone) {
        // Measures from the tone's timestamp to now, so the timestamp must be in epoch
        // milliseconds.
        long msSinceDetection = System.currentTimeMillis() - cueTone.getTimestamp();

        // e.g. 2000 ms since detection, a trigger offset of 500 and a latency of 100 place the
        // tone 2600 ms into the item; it is expired if the length is below that. With no symbol or
        // no matching trigger the offset is 0, and latency is ignored too.
        long triggerOffset = getTriggerTime(triggerable, cueTone.getTrigger(), cueTone.getDetectionLatency());

        long msFromDetection = msSinceDetection + triggerOffset;

        long lengthMs = triggerable.getLength();

        return (msFromDetection > lengthMs);
    }

    /**
     * Look for trigger in list of triggers
     *
     * @param triggerable triggerable
     * @param toneId      tone id
     * @return matching trigger or null
     */
    public static CUETrigger findTrigger(CUETriggerable triggerable, String toneId) {
        // Returns the first trigger whose symbol equals toneId, or null when the array is null or
        // nothing matches.
        CUEService service = triggerable.getService();

        CUETrigger[] triggers = service.getTriggers();
        if (triggers != null) {
            for (CUETrigger trigger : triggers) {
                String triggerSymbol = trigger.getSymbol();

                if (TextUtils.equals(triggerSymbol, toneId)) {
                    return trigger;
                }
            }
        }

        return null;
    }

    /**
     * Returns the matching trigger's time offset plus the given latency,
     * or 0 when the symbol is null or not found.
     */
    public static long getTriggerTime(CUETriggerable triggerable, String symbol, long latency) {
        // The first matching symbol wins; e.g. a time offset of 300 and a latency of 50 return
        // 350.
        if (symbol != null) {
            CUEService service = triggerable.getService();

            CUETrigger[] triggers = service.getTriggers();
            if (triggers != null) {
                for (CUETrigger trigger : triggers) {
                    String triggerSymbol = trigger.getSymbol();

                    if (TextUtils.equals(triggerSymbol, symbol)) {
                        long timeOffset = trigger.getTimeOffset();
                        return latency + timeOffset;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Check if cue tone matches trigger
     */
    public boolean matchesTone(CUETriggerable triggerable, CUETone tone) {
        String symbol = tone.getTrigger();

        CUEService service = triggerable.getService();

        // Check that tone was detected for item
        if (TextUtils.isEmpty(symbol)) {
            // With a null or empty symbol, the tone matches only when the service id equals the
            // tone id.
            return (service.getId() == tone.getId());
        }

        // Otherwise match by trigger symbol
        CUETrigger[] triggers = service.getTriggers();
        // A non-empty symbol matches when any service trigger has the same symbol; the ids are not
        // compared in this case.
        if (triggers != null) {
            for (CUETrigger trigger : triggers) {
                String triggerSymbol = trigger.getSymbol();

                if (TextUtils.equals(triggerSymbol, symbol)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean hasAnyTrigger(CUETriggerable triggerable, List<String> triggers) {
        // Null or empty candidate lists never match.
        if (triggers == null || triggers.isEmpty()) {
            return false;
        }

        CUEService service = triggerable.getService();

        CUETrigger[] stepTriggers = service.getTriggers();
        if (stepTriggers != null) {
            // Every trigger is compared with every candidate symbol, and the method returns true
            // on the first equal pair.
            for (CUETrigger trigger : stepTriggers) {
                for (String symbol : triggers) {
                    String triggerSymbol = trigger.getSymbol();

                    if (TextUtils.equals(triggerSymbol, symbol)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
