/*
 * Works out which trigger value a light show, selfie cam or trivia demo should use, prefetches the
 * assets of the matching entry, then publishes the value. loadDemoTrigger runs everything on the
 * network executor. resolveTriggerValue takes the value from CUEData or from a string resource.
 * findTriggerable looks in the matching services list for an entry whose service has a trigger
 * with that symbol. cacheDemoAssets hands that entry's URLs to PrefetchUrls. Null is posted only
 * for an unknown demo type.
 */
package com.selrodor.live.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.selrodor.live.StringResources;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.CUETrigger;
import com.selrodor.live.model.CUETriggerable;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.model.selfiecam.SelfieCam;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.helpers.PrefetchUrls;
import com.selrodor.live.viewmodel.livedata.MutableLiveResult;

import java.util.List;
import java.util.Set;

public class DemoTriggerRepository {
    private final Context appContext;

    public DemoTriggerRepository(Context context) {
        // The application context is kept instead of the caller's, so the repository does not hold
        // on to a shorter-lived context such as an activity.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Bundles the payload with one of the CUETriggerable TYPE_ constants for loadDemoTrigger.
     */
    public static class DemoTriggerRequest {
        private final CUEData data;
        private final int demoType;

        public DemoTriggerRequest(CUEData data, int demoType) {
            this.data = data;
            this.demoType = demoType;
        }
    }

    public LiveData<String> loadDemoTrigger(DemoTriggerRequest request) {
        final CUEData data = request.data;
        final int demoType = request.demoType;

        final MutableLiveResult<String> result = new MutableLiveResult<>();
        AppExecutors.getInstance().networkIO().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        String triggerValue = resolveTriggerValue(data, demoType);
                        if (triggerValue == null) {
                            result.postValue(null);
                            return;
                        }

                        // Prefetching finishes before the value is posted. When no entry matches,
                        // nothing is fetched but the value is still posted.
                        cacheDemoAssets(data, demoType, triggerValue);

                        result.postValue(triggerValue);
                    }
                }
        );

        return result;
    }

    private void cacheDemoAssets(CUEData data, int demoType, String triggerValue) {
        // A null result matches none of the instanceof branches, so the method returns without
        // fetching.
        CUETriggerable triggerable = findTriggerable(data, demoType, triggerValue);
        Set<String> urls;

        if (triggerable instanceof LightShow) {
            urls = PrefetchUrls.lightShowUrls(appContext, (LightShow) triggerable);
        } else if (triggerable instanceof SelfieCam) {
            urls = PrefetchUrls.selfieCamUrls(appContext, (SelfieCam) triggerable);
        } else if (triggerable instanceof TriviaGame) {
            urls = PrefetchUrls.triviaGameUrls(appContext, (TriviaGame) triggerable);
        } else {
            return;
        }

        PrefetchUrls.prefetch(appContext, urls);
    }

    /**
     * Prefers the demo trigger stored in the payload and falls back to the type's trigger_03
     * string resource. Only a null payload value causes the fallback; an empty string is returned
     * unchanged. Any demoType other than the three constants gives null.
     */
    private String resolveTriggerValue(CUEData data, int demoType) {
        String value;
        switch (demoType) {
            case CUETriggerable.TYPE_LIGHT_SHOW:
                value = data.getDemoTriggerLightShow();
                value = value != null
                    ? value
                    : appContext.getString(StringResources.cue_demo_ls_trigger_03);
                return value;
            case CUETriggerable.TYPE_SELFIE_CAM:
                value = data.getDemoTriggerSelfieCam();
                value = value != null
                        ? value
                        : appContext.getString(StringResources.cue_demo_sc_trigger_03);
                return value;
            case CUETriggerable.TYPE_TRIVIA:
                value = data.getDemoTriggerTrivia();
                value = value != null
                        ? value
                        : appContext.getString(StringResources.cue_demo_trivia_trigger_03);
                return value;
            default:
                return null;
        }
    }

    /**
     * Returns the first entry in list order whose service has a trigger with exactly this symbol.
     * Returns null when the services block or the list is missing, or when nothing matches.
     */
    private CUETriggerable findTriggerable(CUEData data, int demoType, String triggerValue) {
        CUEServices services = data.getServices();
        if (services == null) {
            return null;
        }

        List<? extends CUETriggerable> triggerables;
        switch (demoType) {
            case CUETriggerable.TYPE_LIGHT_SHOW:
                triggerables = services.getLightShows();
                break;
            case CUETriggerable.TYPE_SELFIE_CAM:
                triggerables = services.getSelfieCams();
                break;
            case CUETriggerable.TYPE_TRIVIA:
                triggerables = services.getTriviaGames();
                break;
            default:
                return null;
        }


        if (triggerables == null) {
            return null;
        }

        CUEService service;
        for (CUETriggerable triggerable : triggerables) {
            service = triggerable.getService();
            if (hasTriggerSymbol(service, triggerValue)) {
                return triggerable;
            }
        }

        return null;
    }

    private boolean hasTriggerSymbol(CUEService service, String triggerValue) {
        // equals makes the match exact and case-sensitive; each trigger's symbol must be non-null
        // here.
        for (CUETrigger trigger : service.getTriggers()) {
            if (trigger.getSymbol().equals(triggerValue)) {
                return true;
            }
        }

        return false;
    }
}
