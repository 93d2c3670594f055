/*
 * Drives the demo flow from the drawer to a running light show. The test stores a configuration
 * with its own demo triggers, opens the app on the live screen, chooses the demo drawer item,
 * checks the row count against the configuration's demo flags, opens the light-show demo page and
 * presses its submit button. ScreenTests links what the speaker plays to the microphone, so the
 * app can hear the played trigger. The test passes once the light-show screen is running with a
 * demo tone of light-show type. CUEEngine is a single shared instance, so tearDown undoes the
 * engine and shadow state.
 */
package com.selrodor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.selrodor.engine.CUEEngine;
import com.selrodor.live.fragments.CUEDemoListFragment;
import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.CUETriggerable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Demo from the drawer: the list shows one row per demo flag, and the light-show demo page plays
 * its trigger through CUEEngine, which the app hears and starts as a demo light show. What the
 * speaker (AudioTrack) plays reaches the microphone (AudioRecord).
 */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {

    /**
     * Set by the callback given to ScreenTests.connectSpeakerToMicrophone; the test waits for it
     * before looking for the light-show screen.
     */
    private final AtomicBoolean played = new AtomicBoolean();
    /**
     * Kept so tearDown can remove the same listener that setUp registered.
     */
    private ShadowAudioTrack.OnAudioDataWrittenListener speaker;

    @Before
    public void setUp() {
        speaker = ScreenTests.connectSpeakerToMicrophone(() -> played.set(true));
    }

    @After
    public void tearDown() {
        CUEEngine.getInstance().setReceiverCallback(null);
        CUEEngine.getInstance().setTransmittingEnabled(false);
        ShadowAudioTrack.removeAudioDataListener(speaker);
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void demoPagePlaysItsTriggerAndTheDemoShowStarts() throws IOException {
        // A configuration whose light-show demo trigger is its own, not the resource one.
        ScreenTests.storeCueData("1.1.3", "6.2.9");
        CUEActivity activity = ScreenTests.startOnLiveScreen();
        CUEData data = ScreenTests.cueData(activity);
        NavigationView navigation = activity.findViewById(ViewIds.cue_navigation_view);
        // The item is selected and then the drawer-closed callback is called directly, as a tap
        // followed by the drawer closing would do; only then is the demo list awaited.
        activity.onNavigationItemSelected(navigation.getMenu().findItem(ViewIds.nav_demo));
        activity.onDrawerClosed(navigation);
        ScreenTests.waitFor(() -> ScreenTests.screen(activity) instanceof CUEDemoListFragment);
        CUEDemoListFragment list = (CUEDemoListFragment) ScreenTests.screen(activity);

        ViewGroup rows = list.requireView().findViewById(ViewIds.cue_demo_list);
        int flags = 0;
        // Only flags equal to TRUE count, so a null flag counts as off; for example, true, null,
        // true, false, false means 2 expected rows.
        for (Boolean flag : new Boolean[]{data.getDemoLightShow(), data.getDemoSelfieCam(), data.getDemoTrivia(),
                data.getDemoMessaging(), data.getDemoDJMode()}) {
            flags += Boolean.TRUE.equals(flag) ? 1 : 0;
        }
        assertEquals(flags, rows.getChildCount());

        String title = activity.getString(StringResources.cue_demo_lightshow_title);
        // Rows are found by their title text, and every row whose title matches the light-show
        // demo title gets clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(ViewIds.cue_li_demo_title)).getText())) {
                row.performClick();
            }
        }
        // The demo page is looked for in the list's own child container, not among the activity's
        // fragments.
        ScreenTests.waitFor(() -> list.getChildFragmentManager().findFragmentById(ViewIds.cue_demo_container) != null);
        Fragment page = list.getChildFragmentManager().findFragmentById(ViewIds.cue_demo_container);
        View submit = page.requireView().findViewById(ViewIds.cue_demo_submit);
        ScreenTests.waitFor(submit::isEnabled);

        submit.performClick();
        // The speaker must have played before the app is expected to switch to the light-show
        // screen.
        ScreenTests.waitFor(played::get);
        ScreenTests.waitFor(() -> ScreenTests.screen(activity) instanceof CUELightShowFragment);
        // The tone view model holds the trigger the app heard, which must be marked as a demo of
        // light-show type while the fragment runs.
        CUETone tone = ScreenTests.toneViewModel(activity).getTrigger().getValue();
        assertTrue(tone.isDemo());
        assertEquals(CUETriggerable.TYPE_LIGHT_SHOW, tone.getType());
        assertTrue(((CUELightShowFragment) ScreenTests.screen(activity)).isRunning());
    }
}
