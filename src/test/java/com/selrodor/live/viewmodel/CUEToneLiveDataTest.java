/*
 * Drives CUEToneLiveData as the app does. listen connects a CueDataRepository source, adds the
 * shared observer that collects every tone and waits until the data has arrived; submit feeds one
 * tone and returns the newest collected. A RestoreTriggerRepository on the same application shows
 * what was saved, and tearDown detaches the observer from every instance that listen made.
 */
package com.selrodor.live.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.selrodor.live.ScreenTests;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.CUETriggerable;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.repository.CueDataRepository;
import com.selrodor.live.repository.RestoreTriggerRepository;
import com.selrodor.live.repository.RestoreTriggerRepository.RestoreTrigger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules CUEToneLiveData applies to heard tones, with the bundled configuration as its data.
 */
@RunWith(RobolectricTestRunner.class)
public class CUEToneLiveDataTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final RestoreTriggerRepository saved = new RestoreTriggerRepository(app);
    /**
     * Every instance from listen is kept here so tearDown can detach the observer from each.
     */
    private final List<CUEToneLiveData> listening = new ArrayList<>();
    private final List<CUETone> tones = new ArrayList<>();
    private final Observer<CUETone> observer = tones::add;
    /**
     * Replaced on each listen with the configuration that call loaded.
     */
    private CUEData data;

    @After
    public void tearDown() {
        for (CUEToneLiveData toneLiveData : listening) {
            toneLiveData.removeObserver(observer); // stops its sources
        }
    }

    /** Listens as the app does, until the bundled data has reached the tone live data. */
    private CUEToneLiveData listen() {
        CUEToneLiveData toneLiveData = new CUEToneLiveData(app);
        LiveData<CUEData> source = new CueDataRepository(app).loadCueData();
        toneLiveData.observeSource(source);
        toneLiveData.observeForever(observer);
        listening.add(toneLiveData);
        // A value on the source alone is not enough; idling the main looper then lets the tone
        // live data and the observer receive it.
        ScreenTests.waitFor(() -> source.getValue() != null);
        ShadowLooper.idleMainLooper();
        data = source.getValue();
        return toneLiveData;
    }

    private CUETone submit(CUEToneLiveData toneLiveData, String tone) {
        toneLiveData.submitTone(tone);
        ShadowLooper.idleMainLooper();
        // If this submission emitted nothing, the result is an earlier tone, or an
        // IndexOutOfBoundsException on an empty list.
        return tones.get(tones.size() - 1);
    }

    @Test
    public void upnToneInsideItsCooldownGivesAnEmptyTone() {
        CUEToneLiveData toneLiveData = listen();
        String upn = data.getServices().getUpns().get(0).getService().getTriggers()[0].getSymbol();

        // The first hearing gives a UPN tone; the immediate repeat gives type 0 without the
        // ignored flag, unlike an expired restore.
        assertEquals(CUETriggerable.TYPE_UPN, submit(toneLiveData, upn).getType());
        CUETone again = submit(toneLiveData, upn);
        assertEquals(0, again.getType());
        assertFalse(again.isIgnored());
    }

    @Test
    public void demoTriggerGivesADemoToneThatIsNotSaved() throws IOException {
        // The data's own selfie-cam demo trigger, not the resource one.
        ScreenTests.storeCueData("\"demoTriggerSelfieCam\": \"1.2.3\"", "\"demoTriggerSelfieCam\": \"3.5.1\"");
        // listen runs after the stored data is changed, so the changed data is what it loads.
        CUETone tone = submit(listen(), "3.5.1");

        assertTrue(tone.isDemo());
        assertEquals(CUETriggerable.TYPE_SELFIE_CAM, tone.getType());
        assertNull(saved.loadTrigger());
    }

    @Test
    public void savedTriggerIsRestoredWhenDataArrivesAndClearedOnceExpired() {
        CUEToneLiveData first = listen();
        LightShow show = data.getServices().getLightShows().get(0);
        String symbol = show.getService().getTriggers()[0].getSymbol();
        // Hearing the light show's trigger is what saves it for the restore below.
        CUETone heard = submit(first, symbol);

        // A new start restores the saved trigger with its time of hearing.
        tones.clear();
        listen();
        assertEquals(CUETriggerable.TYPE_LIGHT_SHOW, tones.get(0).getType());
        assertEquals(heard.getTimestamp(), tones.get(0).getTimestamp());

        // One heard longer ago than the show lasts is ignored and no longer saved.
        saved.saveTrigger(new RestoreTrigger(0, symbol, 0, System.currentTimeMillis() - show.getLength() - 1000));
        tones.clear();
        listen();
        assertTrue(tones.get(0).isIgnored());
        assertEquals(0, tones.get(0).getType());
        // The expired trigger is dropped from storage, not only ignored.
        assertNull(saved.loadTrigger());
    }
}
