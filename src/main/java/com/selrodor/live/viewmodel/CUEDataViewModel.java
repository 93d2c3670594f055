/*
 * Holds the app's CUE data as LiveData chains built once in the constructor. fetch pushes a
 * request that loads stored CUE data from CueDataRepository. Each result queues its demo track URL
 * for resource prefetch, has its unique assets counted, and lands in mCueData, which also reloads
 * whenever a new-data local broadcast arrives. Light shows and trivia games are mapped from
 * mCueData. Separate request and response pairs download JSON to a file and prefetch single
 * resources. Since every chain is a map or switchMap, results are only computed while something
 * observes them.
 */
package com.selrodor.live.viewmodel;

import android.app.Application;

import androidx.annotation.Keep;
import androidx.arch.core.util.Function;
import androidx.core.util.Pair;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.source.StringPair;
import com.selrodor.live.repository.AssetCountRepository;
import com.selrodor.live.repository.CueDataRepository;
import com.selrodor.live.repository.DataDownloadRepository;
import com.selrodor.live.repository.ResourceRepository;
import com.selrodor.live.repository.ResourceRepository.ResourceInfo;
import com.selrodor.live.utils.triggers.matchers.LightShowMatcher;
import com.selrodor.live.utils.triggers.matchers.TriviaMatcher;

import java.util.Map;

@Keep
public class CUEDataViewModel extends AndroidViewModel {

    private static final String TAG = CUEDataViewModel.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Turns a CUEData into the light-show map exposed by getLightShows; the trivia matcher does
     * the same for trivia games.
     */
    private final LightShowMatcher mLightShowsMapper = new LightShowMatcher();
    private final TriviaMatcher mTriviaGameMapper = new TriviaMatcher();

    private final CueDataRepository mCueDataRepository;
    private final DataDownloadRepository mDownloadJSONRepository;
    private final ResourceRepository mDownloadResourceRepository;
    private final AssetCountRepository mPrefetchResourcesRepository;

    /**
     * Carries the forceRefresh flag from fetch; each value set here starts a fresh load through
     * mCueDataRequest.
     */
    private final MutableLiveData<Boolean> mDataRequest = new MutableLiveData<>();

    private final MutableLiveData<StringPair> mJsonRequest = new MutableLiveData<>();
    /**
     * switchMap drops the previous download LiveData when a new request arrives, so only the
     * latest downloadJSONToFile call reports into mJsonResponse.
     */
    private final LiveData<Boolean> mJsonResponse = Transformations.switchMap(mJsonRequest,
            new Function<StringPair, LiveData<Boolean>>() {
                @Override
                public LiveData<Boolean> apply(final StringPair input) {
                    return mDownloadJSONRepository.loadData(input);
                }
            });

    private final MutableLiveData<String> mResourceRequest = new MutableLiveData<>();
    private final LiveData<ResourceInfo> mResourceResponse = Transformations.switchMap(mResourceRequest,
            new Function<String, LiveData<ResourceInfo>>() {
                @Override
                public LiveData<ResourceInfo> apply(final String input) {
                    // A null request yields no source, so the response keeps its last value and no
                    // load starts.
                    if (input == null) {
                        return null;
                    }
                    return mDownloadResourceRepository.loadResource(input);
                }
            });

    private final LiveData<Pair<Boolean, CUEData>> mCueDataRequest;
    private final MediatorLiveData<CUEData> mCueData;
    private final LiveData<Map<String, LightShow>> mLightShows;
    private final LiveData<Map<String, TriviaGame>> mTriviaGames;

    public CUEDataViewModel(Application application) {
        super(application);

        mCueDataRepository = new CueDataRepository(application);
        mDownloadJSONRepository = new DataDownloadRepository(application);
        mDownloadResourceRepository = new ResourceRepository(application);
        mPrefetchResourcesRepository = new AssetCountRepository(application);

        // Each fetch call starts a new loadCueData LiveData and pairs every value it emits with
        // that call's forceRefresh flag.
        mCueDataRequest = Transformations.switchMap(mDataRequest,
                new Function<Boolean, LiveData<Pair<Boolean, CUEData>>>() {
                    @Override
                    public LiveData<Pair<Boolean, CUEData>> apply(final Boolean forceRefresh) {
                        return Transformations.map(
                                mCueDataRepository.loadCueData(),
                                new Function<CUEData, Pair<Boolean, CUEData>>() {
                            @Override
                            public Pair<Boolean, CUEData> apply(CUEData input) {
                                return new Pair<>(forceRefresh, input);
                            }
                        });
                    }
                });
        final LiveData<CUEData> remoteCueData = Transformations.map(mCueDataRequest,
                new Function<Pair<Boolean, CUEData>, CUEData>() {
                    @Override
                    public CUEData apply(Pair<Boolean, CUEData> input) {
                        // Each loaded CUEData queues its demo track URL into the prefetch chain,
                        // so getPrefetchResource observers receive it as a side effect of fetch.
                        if (input.second != null) {
                            mResourceRequest.postValue(input.second.getDemoTrackUrl());
                        }
                        return input.second;
                    }
                });
        // Two sources feed mCueData, the broadcast-driven reload and the fetch chain, and
        // whichever posts last sets the value.
        mCueData = new MediatorLiveData<>();
        // Reload the stored data whenever a new-data broadcast arrives
        mCueData.addSource(Transformations.switchMap(
                new CueDataBroadcastLiveData(application),
                new Function<Boolean, LiveData<CUEData>>() {
                    @Override
                    public LiveData<CUEData> apply(Boolean changed) {
                        // A null flag maps to no source, so no reload runs for it.
                        if (changed == null) {
                            return null;
                        }
                        return mCueDataRepository.loadCueData();
                    }
                }), new Observer<CUEData>() {
                    @Override
                    public void onChanged(CUEData cueData) {
                        // Null results from a broadcast reload are dropped, so mCueData keeps its
                        // previous value.
                        if (cueData != null) {
                            mCueData.postValue(cueData);
                        }
                    }
                });
        mCueData.addSource(remoteCueData, new Observer<CUEData>() {
            @Override
            public void onChanged(CUEData cueData) {
                // Unlike the broadcast path, a null from fetch is still posted; it clears mCueData
                // and makes the light show and trivia outputs null as well.
                if (cueData != null) {
                    mPrefetchResourcesRepository.countUniqueAssets(cueData);
                }
                mCueData.postValue(cueData);
            }
        });
        // Both maps recompute on every mCueData change; a null CUEData gives a null map without
        // calling the matcher.
        mLightShows = Transformations.map(mCueData, new Function<CUEData, Map<String, LightShow>>() {
            @Override
            public Map<String, LightShow> apply(CUEData input) {
                if (input == null) {
                    return null;
                }
                return mLightShowsMapper.match(input);
            }
        });
        mTriviaGames = Transformations.map(mCueData, new Function<CUEData, Map<String, TriviaGame>>() {
            @Override
            public Map<String, TriviaGame> apply(CUEData input) {
                if (input == null) {
                    return null;
                }
                return mTriviaGameMapper.match(input);
            }
        });
    }

    @Keep
    public void downloadJSONToFile(StringPair input) {
        // setValue must be called on the main thread, here and in fetch and prefetchResource.
        mJsonRequest.setValue(input);
    }

    @Keep
    public void fetch(boolean forceRefresh) {
        // Setting the same flag again still starts a new load, because switchMap reacts to every
        // set and not only to changed values.
        mDataRequest.setValue(forceRefresh);
    }

    @Keep
    public LiveData<CUEData> getCueData() {
        return mCueData;
    }

    @Keep
    public LiveData<Boolean> getDownloadDataResult() {
        return mJsonResponse;
    }

    @Keep
    public LiveData<Map<String, LightShow>> getLightShows() {
        return mLightShows;
    }

    @Keep
    public LiveData<ResourceInfo> getPrefetchResource() {
        return mResourceResponse;
    }

    @Keep
    public LiveData<Map<String, TriviaGame>> getTriviaGames() {
        return mTriviaGames;
    }

    @Keep
    public void prefetchResource(String url) {
        // The automatic demo-track prefetch uses postValue, but this call uses setValue and so
        // must come from the main thread.
        mResourceRequest.setValue(url);
    }

}
