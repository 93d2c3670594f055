/*
 * Turns tone strings heard by three tone sources, or submitted directly, into CUETone values that
 * are posted to observers of this MediatorLiveData. Each CUEData update that has services hands
 * the data to every source, configures the publisher, rebuilds the tone-keyed lookup maps and demo
 * triggers, and then replays the last saved trigger. buildTone resolves a tone against these maps
 * in a fixed order and applies UPN cooldowns and show-time expiry. Accepted non-demo tones are
 * published and saved for later restore. observeSource must be called before any data arrives, and
 * the sources run only while the LiveData is active.
 */
package com.selrodor.live.viewmodel;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.selrodor.live.R;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.CUETriggerable;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.model.selfiecam.SelfieCam;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.model.upn.CUEUpn;
import com.selrodor.live.model.upn.CUEUpnContainer;
import com.selrodor.live.repository.RestoreTriggerRepository;
import com.selrodor.live.repository.RestoreTriggerRepository.RestoreTrigger;
import com.selrodor.live.repository.WatcherPublisher;
import com.selrodor.live.utils.helpers.CueHelper;
import com.selrodor.live.utils.triggers.matchers.LightShowMatcher;
import com.selrodor.live.utils.triggers.matchers.SelfieCamMatcher;
import com.selrodor.live.utils.triggers.matchers.TriviaMatcher;
import com.selrodor.live.utils.triggers.matchers.UpnMatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Live data of heard CUE tones <br>
 * Heard triggers are matched against the services of the observed {@link CUEData} <br>
 * and the resulting {@link CUETone} is made available for observers <br>
 * <p>
 * It is necessary to call {@link #observeSource} method to connect a {@link LiveData} of {@link CUEData} to this object <br>
 */
public final class CUEToneLiveData extends MediatorLiveData<CUETone> {

    private static final boolean DEBUG = false;
    private static final String TAG = "CUEToneLiveData";
    /**
     * Tones from the demo resource array; a tone listed here but not registered in demoTriggers
     * for the current data resolves to an empty tone.
     */
    private final Set<String> demoTones;
    private final Context appContext;
    private final HeardTriggerListener callback;

    /**
     * Per tone, the time in milliseconds when a UPN trigger with a positive cooldown was last
     * accepted; entries are only added or overwritten, never removed.
     */
    private final Map<String, Long> cooldownTimes;
    /**
     * Triggerables keyed by service id, used by startLightShowService; it is never cleared, so
     * entries from earlier data stay until a later item with the same id replaces them.
     */
    private final SparseArray<CUETriggerable> serviceTriggerables;

    /**
     * Fixed list of the three sources; they receive each data update and are started and stopped
     * with the active state.
     */
    private final List<ToneSource> handlers;
    private final WatcherPublisher toneRepository;
    private final RestoreTriggerRepository triggerRepository;

    private final LightShowMatcher lightShowMatcher;
    private final SelfieCamMatcher selfieCamMatcher;
    private final TriviaMatcher triviaMatcher;
    private final UpnMatcher upnMatcher;

    /**
     * Each map is keyed by tone string and replaced as a whole on each data update; a null from a
     * matcher becomes an empty map, so lookups in buildTone never run on null.
     */
    private Map<String, ? extends LightShow> lightShows = MapsKt.emptyMap();
    private Map<String, ? extends SelfieCam> selfieCams = MapsKt.emptyMap();
    private Map<String, ? extends TriviaGame> triviaGames = MapsKt.emptyMap();
    private Map<String, ? extends CUEUpnContainer> upnContainers = MapsKt.emptyMap();

    private CUEData cueData;
    /**
     * Tone to demo triggerable, cleared and rebuilt by loadDemoTriggers on every data update.
     */
    private final Map<String, CUETriggerable> demoTriggers;
    private final Observer<CUEData> dataObserver;

    public CUEToneLiveData(Context context) {
        appContext = context.getApplicationContext();
        callback = new HeardTriggerListener();

        toneRepository = new WatcherPublisher(context);
        triggerRepository = new RestoreTriggerRepository(context);

        lightShowMatcher = new LightShowMatcher();
        selfieCamMatcher = new SelfieCamMatcher();
        triviaMatcher = new TriviaMatcher();
        upnMatcher = new UpnMatcher();

        serviceTriggerables = new SparseArray<>();
        demoTriggers = new HashMap<>();
        cooldownTimes = new HashMap<>();

        // Tones listed as demo triggers in the resources
        String[] demoToneArray = appContext.getResources().getStringArray(R.array.cue_demo_triggers);
        demoTones = SetsKt.setOf(demoToneArray);

        // Sources that report heard triggers to the callback
        handlers = CollectionsKt.listOf(
                new CUEEngineToneSource(context, callback),
                new CUEBroadcastToneSource(context, callback),
                new CUEMqttToneSource(context, callback)
        );

        // The matcher maps must be rebuilt before loadDemoTriggers, which looks tones up in them,
        // and before the saved trigger is replayed, so that buildTone resolves it against the new
        // data.
        dataObserver = data -> {
            if (DEBUG) {
                Log.d(TAG, "CUEData update " + (data != null ? "successful" : "failed"));
            }
            // Null data is ignored and leaves all previous maps in place.
            if (data == null) {
                return;
            }

            cueData = data;
            CUEServices services = data.getServices();
            // Without services, cueData is still replaced but sources, maps and demo triggers keep
            // their old state.
            if (services == null) {
                return;
            }

            for (ToneSource handler : handlers) {
                handler.onCueData(data);
            }

            toneRepository.applyConfig(data);

            // Refresh items indexes to perform search
            Map<String, LightShow> shows = lightShowMatcher.match(data);
            lightShows = shows == null ? MapsKt.emptyMap() : shows;
            Map<String, SelfieCam> cams = selfieCamMatcher.match(data);
            selfieCams = cams == null ? MapsKt.emptyMap() : cams;
            Map<String, TriviaGame> games = triviaMatcher.match(data);
            triviaGames = games == null ? MapsKt.emptyMap() : games;
            Map<String, CUEUpnContainer> containers = upnMatcher.match(data);
            upnContainers = containers == null ? MapsKt.emptyMap() : containers;

            // Index the triggerables by service id
            indexServices(services.getLightShows());
            indexServices(services.getSelfieCams());
            indexServices(services.getTriviaGames());
            indexServices(services.getUpns());

            // Register the demo triggers of this data
            loadDemoTriggers(data);

            // Restore the last saved trigger, if any
            RestoreTrigger trigger = triggerRepository.loadTrigger();
            // The restored trigger goes through buildTone with a null source, so it is checked for
            // expiry (which clears it), published again and saved again like a freshly heard tone.
            if (trigger != null) {
                CUETone tone = buildTone(trigger, null);
                postValue(tone);
            }
        };
    }

    /**
     * For each of the three demo types, the tone from the CUE data is tried first and the resource
     * string is the fallback.
     */
    private void loadDemoTriggers(@NonNull CUEData config) {

        demoTriggers.clear();
        Resources resources = appContext.getResources();

        // Search trigger for Light Show
        String tone;
        tone = resources.getString(R.string.cue_demo_ls_trigger_03);
        registerDemoTrigger(CUETriggerable.TYPE_LIGHT_SHOW, config.getDemoTriggerLightShow(), tone);

        // Search trigger for Selfie Cam
        tone = resources.getString(R.string.cue_demo_sc_trigger_03);
        registerDemoTrigger(CUETriggerable.TYPE_SELFIE_CAM, config.getDemoTriggerSelfieCam(), tone);

        // Search trigger for Trivia Game
        tone = resources.getString(R.string.cue_demo_trivia_trigger_03);
        registerDemoTrigger(CUETriggerable.TYPE_TRIVIA, config.getDemoTriggerTrivia(), tone);
    }

    // type 2 is a light show, 3 a selfie cam and 4 a trivia game
    private void registerDemoTrigger(int type, String preTrigger, String hardcodeTrigger) {
        // If preTrigger is present it is tried first; when its lookup fails, the method calls
        // itself once with the fallback as preTrigger and null as fallback, so recursion stops
        // after one level. Example: data gives "X", missing from lightShows, and resources give
        // "Y", present, so demoTriggers receives Y. A type other than the three cases finds
        // nothing.
        String tone;
        if (preTrigger != null) {
            tone = preTrigger;
        } else if (hardcodeTrigger != null) {
            tone = hardcodeTrigger;
        } else {
            return;
        }

        CUETriggerable triggerable = null;
        switch (type) {
            case CUETriggerable.TYPE_LIGHT_SHOW:
                triggerable = lightShows.get(tone);
                break;
            case CUETriggerable.TYPE_SELFIE_CAM:
                triggerable = selfieCams.get(tone);
                break;
            case CUETriggerable.TYPE_TRIVIA:
                triggerable = triviaGames.get(tone);
                break;
        }

        if (triggerable != null) {
            demoTriggers.put(tone, triggerable);
            return;
        }

        // When preTrigger was null the fallback was already tried, so this retries the same tone
        // once before returning.
        if (hardcodeTrigger != null) {
            registerDemoTrigger(type, hardcodeTrigger, null);
        }
    }

    /**
     * A null list is skipped; each element is expected to have a non-null service.
     */
    private void indexServices(List<? extends CUETriggerable> triggerables) {
        if (triggerables == null) {
            return;
        }
        for (CUETriggerable triggerable : triggerables) {
            int id = triggerable.getService().getId();
            serviceTriggerables.put(id, triggerable);
        }
    }

    /**
     * Posts a light-show tone for a service id indexed from the latest data, with an empty tone
     * string; an unknown id posts nothing.
     */
    public void startLightShowService(int id) {
        if (DEBUG) {
            Log.d(TAG, "processTone(" + id + ")");
        }
        CUETriggerable triggerable = serviceTriggerables.get(id);
        if (triggerable != null) {
            if (DEBUG) {
                Log.d(TAG, "start service from LS (" + id + ")");
            }
            CUETone cueTone = CUETone.fromLightShow(triggerable.getService().getId(), "", triggerable.getType());
            postValue(cueTone);
        }
    }

    /**
     * Processes the given tone and sends the result to the observers<br>
     */
    public void submitTone(String tone) {
        if (DEBUG) {
            Log.d(TAG, "processTone(" + tone + ")");
        }
        // Create a restore trigger and process to find a local trigger to send to the observers
        RestoreTrigger trigger = new RestoreTrigger(0, tone, 0, System.currentTimeMillis());
        // Mode 0, zero latency and a null source make this go through the full lookup, so a
        // matched tone is published and saved like a heard one.
        CUETone result = buildTone(trigger, null);
        postValue(result);
    }

    /**
     * Connect a {@link LiveData} of {@link CUEData} to this {@link CUEToneLiveData}<br>
     *
     * @param source live data of CUE data
     */
    public void observeSource(LiveData<CUEData> source) {
        // MediatorLiveData delivers source changes to dataObserver only while this LiveData has
        // active observers.
        addSource(source, dataObserver);
    }

    @Override
    protected void onActive() {

        if (DEBUG) {
            Log.d(TAG, "onActive()");
        }
        super.onActive();
        // Sources begin listening when the first observer becomes active and are stopped in
        // onInactive before the superclass runs.
        for (ToneSource source : handlers) {
            source.start();
        }
    }

    @Override
    protected void onInactive() {

        if (DEBUG) {
            Log.d(TAG, "onInactive()");
        }
        for (ToneSource source : handlers) {
            source.stop();
        }
        super.onInactive();
    }

    @NonNull
    private CUETone buildTone(@NonNull RestoreTrigger trigger, @Nullable ToneSource source) {
        String toneStr = trigger.getTone();
        if (TextUtils.isEmpty(toneStr)) {
            return CUETone.empty(CUETone.EMPTY_TONE);
        } else if (2 == trigger.getMode()) {
            return CUETone.live(toneStr);
        }

        long detectionLatency = trigger.getDetectionLatency();
        long timestamp = trigger.getTimestamp();

        // Search for demo triggers
        if (demoTriggers.containsKey(toneStr)) {
            CUETriggerable triggerable = demoTriggers.get(toneStr);
            if (triggerable != null) {
                return CUETone.demo(triggerable, toneStr, detectionLatency, timestamp);
            }
            return CUETone.empty(toneStr);
        }

        if (demoTones.contains(toneStr)) {
            return CUETone.empty(toneStr);
        }

        // Search the trigger in the dictionaries
        CUETriggerable triggerable;
        CUETone cueTone;

        // A tone present in several maps resolves to the first match in this order.
        if (upnContainers.containsKey(toneStr)) {
            CUEUpnContainer container = upnContainers.get(toneStr);
            // A key present with a null value is treated as an error and throws instead of
            // returning an empty tone.
            if (container == null) {
                throw new RuntimeException("Fail to find service for tone=" + toneStr);
            }

            CUEUpn upn = container.getUpn();
            long cooldown = upn.getCooldown();
            long now = System.currentTimeMillis();
            boolean hasCooldown = cooldown > 0;
            // With a cooldown of 5000 accepted at 1000, a repeat at 4000 is 3000 elapsed, under
            // 5000, so it returns an empty tone; a repeat at 7000 is accepted and resets the start
            // to 7000.
            if (cooldownTimes.containsKey(toneStr)) {
                long cooldownStart = cooldownTimes.get(toneStr); // Will not be null
                long cooldownTime = now - cooldownStart;
                if (hasCooldown && (cooldownTime < cooldown)) {
                    return CUETone.empty(toneStr);
                }
            }
            // Remember when the cooldown started
            if (hasCooldown) {
                // The start is recorded only for accepted tones, so suppressed repeats do not
                // extend the window.
                cooldownTimes.put(toneStr, now);
            }
            triggerable = container;
            cueTone = CUETone.fromTrigger(triggerable, toneStr, detectionLatency,
                    timestamp);
        } else if (triviaGames.containsKey(toneStr)) {
            TriviaGame game = triviaGames.get(toneStr);
            if (game == null) {
                throw new RuntimeException("Fail to find service for tone=" + toneStr);
            }
            triggerable = game;
            cueTone = CUETone.fromTrigger(triggerable, toneStr, detectionLatency,
                    timestamp);
        } else if (lightShows.containsKey(toneStr)) {
            LightShow lightShow = lightShows.get(toneStr);
            if (lightShow == null) {
                throw new RuntimeException("Fail to find service for tone=" + toneStr);
            }
            triggerable = lightShow;
            cueTone = CUETone.fromTrigger(triggerable, toneStr, detectionLatency,
                    timestamp);
        } else if (selfieCams.containsKey(toneStr)) {
            SelfieCam selfieCam = selfieCams.get(toneStr);
            if (selfieCam == null) {
                throw new RuntimeException("Fail to find service for tone=" + toneStr);
            }
            triggerable = selfieCam;
            cueTone = CUETone.fromTrigger(triggerable, toneStr, detectionLatency,
                    timestamp);
        } else {
            return CUETone.empty(toneStr);
        }

        // An expired tone clears the saved trigger so it is not replayed, and is neither published
        // nor saved.
        if (CueHelper.instance.isToneExpired(triggerable, cueTone)) {
            Log.i(TAG, "Trigger is ignored as far it is ourside the show time");
            triggerRepository.clearTrigger();
            return CUETone.ignore(triggerable, toneStr);
        }

        // Save the trigger if is not demo
        if (!cueTone.isDemo()) {

            // Tones heard by this source are not published again
            if (!(source instanceof CUEMqttToneSource)) {
                // A tone heard from the MQTT source is not published again; a publish failure is
                // swallowed and the trigger is still saved.
                try {
                    toneRepository.publishTone(cueTone);
                } catch (MqttException ex) {
                    if (DEBUG) {
                        Log.e(TAG, "Failed to publish tone", ex);
                    }
                }
            }

            // The saved trigger is what dataObserver replays on the next data update.
            triggerRepository.saveTrigger(trigger);
        }
        return cueTone;
    }

    /**
     * Entry point for all three sources; each heard tone gets the current time as timestamp, and
     * postValue allows calls from background threads, keeping only the latest value when several
     * are posted before the main thread runs.
     */
    private final class HeardTriggerListener implements CUEToneLiveData.TriggerListener {

        @Override
        public void heardTrigger(int mode, @NonNull String tone, long detectionLatency,
                                 @Nullable ToneSource source) {
            if (DEBUG) {
                String sourceName = source != null ? source.getSourceName() : null;
                Log.d(TAG, "heardTrigger(" + tone + ", mode=" + mode + ", latency=" +
                        detectionLatency + ", source=" + sourceName + ')');
            }
            // Process the tone
            RestoreTrigger restoreTrigger = new RestoreTrigger(mode, tone, detectionLatency,
                    System.currentTimeMillis());
            CUETone cueTone = buildTone(restoreTrigger, source);
            // Post to observers
            postValue(cueTone);
        }
    }

    /**
     * Contract the sources use to report a heard tone with its mode, latency and origin; the
     * source may be null.
     */
    public interface TriggerListener {

        /**
         * Process the tone received and forward the message to observers<br>
         *
         * @param mode             tone type received
         * @param tone             tone string
         * @param detectionLatency tone latency received
         * @param source           a source type
         */
        void heardTrigger(int mode, @NonNull String tone, long detectionLatency,
                          @Nullable ToneSource source);
    }
}
