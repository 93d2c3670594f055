/*
 * Collects every distinct asset URL that a CUEData payload refers to, prefetches those URLs on the
 * network executor and reports the return value of PrefetchUrls.prefetch as LiveData.
 * countUniqueAssets starts with the client image, the three demo trigger values and the demo
 * track. It then adds the URLs PrefetchUrls builds for each light show, selfie cam and trivia
 * game. With the default API key, entries are kept only if they match one of the names from
 * buildTriggerNames. A HashSet drops URLs that several entries share, so the set handed to
 * prefetch holds each one once.
 */
package com.selrodor.live.repository;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.selrodor.live.StringResources;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.model.selfiecam.SelfieCam;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.helpers.CueHelper;
import com.selrodor.live.utils.helpers.PrefetchUrls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public class AssetCountRepository {
    /**
     * Used for resources, the API-key check and every PrefetchUrls call on the worker thread.
     */
    private Context context;

    public AssetCountRepository(Context context) {
        this.context = context;
    }

    /**
     * Returns at once with an empty LiveData, and the value arrives only after the background run
     * ends. data must not be null, because its getters are called on the executor thread.
     */
    public LiveData<Integer> countUniqueAssets(final CUEData data) {
        final MutableLiveData<Integer> result = new MutableLiveData<>();

        AppExecutors.getInstance().networkIO().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Resources and the API-key flag are read once per run and reused by all
                        // three service loops.
                        Resources resources = context.getResources();
                        boolean isDefaultApiKey = CueHelper.isDefaultApiKey(context);

                        // A set, so a URL referenced by several entries, such as the same image in
                        // two light shows, is prefetched once.
                        Set<String> urls = new HashSet<>();

                        String logoUrl = data.getClientImageUrl();
                        // Null and empty strings are skipped, so they never reach the prefetch
                        // set; the same test guards each single value below.
                        if (!TextUtils.isEmpty(logoUrl)) {
                            urls.add(logoUrl);
                        }

                        String demoTriggerLightShow = data.getDemoTriggerLightShow();
                        if (!TextUtils.isEmpty(demoTriggerLightShow)) {
                            urls.add(demoTriggerLightShow);
                        }

                        String demoTriggerSelfieCam = data.getDemoTriggerSelfieCam();
                        if (!TextUtils.isEmpty(demoTriggerSelfieCam)) {
                            urls.add(demoTriggerSelfieCam);
                        }

                        String demoTriggerTrivia = data.getDemoTriggerTrivia();
                        if (!TextUtils.isEmpty(demoTriggerTrivia)) {
                            urls.add(demoTriggerTrivia);
                        }

                        String demoTrackUrl = data.getDemoTrackUrl();
                        if (!TextUtils.isEmpty(demoTrackUrl)) {
                            urls.add(demoTrackUrl);
                        }


                        // A missing services block, or a missing list, contributes no URLs; each
                        // of the three lists is checked on its own.
                        CUEServices services = data.getServices();
                        if (services != null) {
                            List<LightShow> lightShows = services.getLightShows();
                            if (lightShows != null) {
                                // Built once per list rather than per entry; for a demo trigger of
                                // "abc" this gives [the cue_demo_ls_trigger_03 string, "abc"].
                                List<String> triggerNames = buildTriggerNames(
                                        resources,
                                        data.getDemoTriggerLightShow(),
                                        StringResources.cue_demo_ls_trigger_03
                                );

                                for (LightShow lightShow : lightShows) {
                                    // With the default API key, a light show without any of those
                                    // trigger names is skipped; with any other key every light
                                    // show is included.
                                    if (isDefaultApiKey && !CueHelper.hasAnyTrigger(lightShow, triggerNames)) {
                                        continue;
                                    }

                                    urls.addAll(PrefetchUrls.lightShowUrls(context, lightShow));
                                }
                            }

                            List<SelfieCam> selfieCams = services.getSelfieCams();
                            if (selfieCams != null) {
                                List<String> triggerNames = buildTriggerNames(
                                        resources,
                                        data.getDemoTriggerSelfieCam(),
                                        StringResources.cue_demo_sc_trigger_03
                                );

                                for (SelfieCam selfieCam : selfieCams) {
                                    // Same filter as for light shows, using the selfie cam trigger
                                    // names.
                                    if (isDefaultApiKey && !CueHelper.hasAnyTrigger(selfieCam, triggerNames)) {
                                        continue;
                                    }

                                    urls.addAll(PrefetchUrls.selfieCamUrls(context, selfieCam));
                                }
                            }

                            List<TriviaGame> triviaGames = services.getTriviaGames();
                            if (triviaGames != null) {
                                List<String> triggerNames = buildTriggerNames(
                                        resources,
                                        data.getDemoTriggerTrivia(),
                                        StringResources.cue_demo_trivia_trigger_03
                                );

                                for (TriviaGame triviaGame : triviaGames) {
                                    // Same filter again, using the trivia trigger names.
                                    if (isDefaultApiKey && !CueHelper.hasAnyTrigger(triviaGame, triggerNames)) {
                                        continue;
                                    }
                                    urls.addAll(PrefetchUrls.triviaGameUrls(context, triviaGame));
                                }
                            }
                        }

                        // postValue is needed because this runs on the executor thread rather than
                        // the main thread.
                        int count = PrefetchUrls.prefetch(context, urls);
                        result.postValue(count);
                    }
                }
        );

        return result;
    }

    /**
     * Always puts the trigger03 string first, then demoTrigger, giving one or two elements. Only a
     * null demoTrigger is left out; an empty one is kept. The ArrayList copy is needed because the
     * singleton list cannot be added to.
     */
    private List<String> buildTriggerNames(Resources resources, String demoTrigger, int trigger03) {
        ArrayList<String> triggerNames = new ArrayList<>(
                Collections.singletonList(resources.getString(trigger03))
        );
        if (demoTrigger != null) {
            triggerNames.add(demoTrigger);
        }

        return triggerNames;
    }
}
