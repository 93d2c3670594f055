/*
 * Starts the app on the Live screen with a stored configuration, feeds the first light show's
 * first trigger symbol to the tone view model, and then moves the main looper's clock to the
 * midpoint of each flash that has not yet ended. At each midpoint it checks the background color,
 * the image's visibility and the newest media player. Players made through ShadowMediaPlayer are
 * collected in creation order, so the test can inspect the latest one and count them. After the
 * show's length an alert must be showing. A tone whose show ended a second earlier, routed to a
 * fresh light-show fragment, must then create no player and open no dialog.
 */
package com.selrodor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.engine.CUEEngine;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.lightshow.Flash;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.utils.helpers.CueHelper;
import com.selrodor.live.utils.helpers.LightShowUtils;
import com.selrodor.live.utils.helpers.PermissionGate;
import com.selrodor.live.utils.helpers.adapters.FlashTypeAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A light-show tone of the bundled configuration, routed to the Live screen, plays the show's
 * flashes in time; a tone whose show has ended plays nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LightShowTest {

    /**
     * Filled by the create listener in creation order. The last entry is the player of the most
     * recent audio flash, and the size before and after the ended tone shows whether any player
     * was made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @After

    public void stopListening() {

        // The recorder thread of this test's app must not run into the next test's start.

        CUEEngine.getInstance().setReceiverCallback(null);

    }


    @Test
    public void lightShowTonePlaysItsFlashes() throws IOException {
        // Every source reports a duration of 600,000 ms and no preparation delay, so players
        // prepare even for the empty files written below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The show's track plays at 1 % of the music volume.
        ScreenTests.storeCueData("\"volume\": 0.5", "\"volume\": 0.01");
        CUEActivity activity = ScreenTests.startOnLiveScreen();
        LightShow show = ScreenTests.cueData(activity).getServices().getLightShows().get(0);
        String symbol = show.getService().getTriggers()[0].getSymbol();
        // The device sits in the section of the first flash that names one.
        String section = firstSection(show);
        PermissionGate.create(activity).setSection(section);
        // Each audio flash needs a file at the path LightShowUtils maps its URL to; an empty one
        // is enough because the media info comes from the provider above.
        for (Flash flash : show.getSequence()) {
            if (flash.getType() == FlashTypeAdapter.TYPE_AUDIO) {
                // the audio as prefetched from the server
                new FileOutputStream(LightShowUtils.getFilePath(activity, flash.getUrl())).close();
            }
        }
        View background = activity.findViewById(ViewIds.cue_light_show_layout);
        View image = activity.findViewById(ViewIds.cue_light_show_image);

        // Idling the looper after the tone lets the screen switch and the first posted show steps
        // run.
        ScreenTests.toneViewModel(activity).processTone(symbol);
        ShadowLooper.idleMainLooper();

        // Each flash is looked at halfway through, in show time from where the tone starts it.
        long now = CueHelper.getTriggerTime(show, symbol, 0);
        // The final assertion needs at least two shown color flashes, one color flash meant for
        // another section, one shown image and one started audio, so the bundled show must contain
        // all of these.
        int colors = 0;
        int skipped = 0;
        boolean imageShown = false;
        boolean audioStarted = false;
        for (Flash flash : show.getSequence()) {
            long half = flash.getStartTime() + flash.getDuration() / 2;
            // Flashes already over at the trigger time are passed. For example, with now at 5000,
            // a flash from 0 to 4000 is skipped, while one from 4000 to 6000 has its half at 5000
            // and is checked without moving the clock.
            if (flash.getStartTime() + flash.getDuration() <= now) {
                continue;
            }
            if (half > now) {
                ShadowLooper.idleMainLooper(half - now, TimeUnit.MILLISECONDS);
                now = half;
            }
            // A flash with an empty section set plays in every section.
            boolean played = flash.getSections().isEmpty() || flash.getSections().contains(section);
            int color = ((ColorDrawable) background.getBackground()).getColor();
            if (flash.getType() == FlashTypeAdapter.TYPE_COLOR && played) {
                assertTrue(contains(flash.getColors(), color));
                colors++;
            } else if (flash.getType() == FlashTypeAdapter.TYPE_COLOR) {
                // Only the first color is compared for a flash that plays elsewhere.
                assertNotEquals(flash.getColors()[0], color);
                skipped++;
            } else if (flash.getType() == FlashTypeAdapter.TYPE_IMAGE && played) {
                assertEquals(View.VISIBLE, image.getVisibility());
                imageShown = true;
            } else if (flash.getType() == FlashTypeAdapter.TYPE_AUDIO && played) {
                // The newest player belongs to this audio flash and must be playing while the
                // music stream's volume reads 0.
                assertTrue(players.get(players.size() - 1).isPlaying());
                assertEquals(0, ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
                        .getStreamVolume(AudioManager.STREAM_MUSIC));
                audioStarted = true;
            }
        }
        assertTrue(colors >= 2 && skipped >= 1 && imageShown && audioStarted);

        // The alert opens at the end of the show.
        ShadowLooper.idleMainLooper(show.getLength() - now, TimeUnit.MILLISECONDS);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.dismiss();

        // A tone heard a second after its show ended plays nothing.
        int created = players.size();
        // Kept to prove that a new fragment replaced the running one.
        Object played = ScreenTests.screen(activity);
        CUETone ended = CUETone.fromTrigger(show, symbol, 0, System.currentTimeMillis() - show.getLength() - 1000);
        ScreenTests.host(activity).switchFragment(CUELightShowFragment.newInstance(ended));
        ShadowLooper.idleMainLooper();
        assertNotSame(played, ScreenTests.screen(activity));
        // Its trigger time lies before now minus the show's length, so the fragment never starts.
        assertFalse(((CUELightShowFragment) ScreenTests.screen(activity)).isRunning());
        // A whole show's length later, no player has been created and the latest dialog is still
        // the dismissed alert.
        ShadowLooper.idleMainLooper(show.getLength(), TimeUnit.MILLISECONDS);
        assertEquals(created, players.size());
        assertSame(alert, ShadowDialog.getLatestDialog());
    }

    /**
     * Returns the first section, in sequence order, of the first flash that names any; null when
     * no flash does.
     */
    private static String firstSection(LightShow show) {
        for (Flash flash : show.getSequence()) {
            if (!flash.getSections().isEmpty()) {
                return flash.getSections().iterator().next();
            }
        }
        return null;
    }

    /**
     * Linear search of the flash's colors for the background color read from the view.
     */
    private static boolean contains(int[] colors, int color) {
        for (int c : colors) {
            if (c == color) {
                return true;
            }
        }
        return false;
    }
}
