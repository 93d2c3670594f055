/*
 * Routes each UPN type of the bundled configuration, Image, Web View and Map View, by handing its
 * service's first trigger symbol to CUEActivity's tone view model, then checks what the UPN screen
 * shows and what its buttons start. setUp starts the stub server in a temporary directory, opens
 * the activity on the Live screen and writes one small PNG per image URL of the Image UPN into
 * that directory, so the server can answer the image fetches. container looks up each UPN by its
 * type in the activity's loaded data, route shows it, and click presses a button by its action
 * name. assertOpensChooser and the map test read the intents the activity started.
 */
package com.selrodor.live.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.selrodor.live.CUEActivity;
import com.selrodor.engine.CUEEngine;
import com.selrodor.live.ScreenTests;
import com.selrodor.live.ViewIds;
import com.selrodor.live.model.upn.CUEUpn;
import com.selrodor.live.model.upn.CUEUpnButton;
import com.selrodor.live.model.upn.CUEUpnContainer;
import com.selrodor.live.view.IndicatorView;
import com.selrodor.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * UPN tones of the bundled configuration, given to CUEActivity's tone view model, open the UPN
 * screen with its images, web page or map, and its buttons act.
 */
@RunWith(RobolectricTestRunner.class)
public class UpnTest {
    private BackendServer server;
    private CUEActivity activity;

    @Before
    public void setUp() throws IOException {
        File data = Files.createTempDirectory("upn").toFile();
        server = BackendServer.start(BackendServer.PORT, data);
        activity = ScreenTests.startOnLiveScreen();
        // Each file is named after the URL's last path segment, so a URL ending in /img/a.png is
        // served from a.png in the data directory.
        for (String url : upn("Image").getImages()) {
            // A 4 x 4 RGB image is enough; only the fetch request is checked, not the pixels.
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png",
                    new File(data, url.substring(url.lastIndexOf('/') + 1)));
        }
    }

    @After
    public void tearDown() {
        // The recorder thread of this test's app must not run into the next test's start.
        CUEEngine.getInstance().setReceiverCallback(null);
        // Stopping the server each time frees the fixed port for the next setUp.
        server.stop();
    }

    @Test
    public void imageUpnShowsItsImagesAndSwipes() {
        CUEUpn upn = upn("Image");
        View view = route("Image").requireView();
        ViewPager pager = view.findViewById(ViewIds.cue_upn_images);
        IndicatorView indicators = view.findViewById(ViewIds.cue_upn_indicators);
        assertEquals(upn.getImages().size(), pager.getAdapter().getCount());
        assertEquals(upn.getImages().size(), indicators.getChildCount());
        assertTrue(indicators.getChildAt(0).isSelected());

        // One millisecond short of the auto-swipe duration the pager must still show page 0; the
        // next millisecond must move it to page 1. The test therefore needs at least two images.
        ShadowLooper.idleMainLooper(upn.getAutoSwipeDuration() - 1, TimeUnit.MILLISECONDS);
        assertEquals(0, pager.getCurrentItem());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(indicators.getChildAt(1).isSelected() && !indicators.getChildAt(0).isSelected());

        // Each page fetches its image from the server once the window shows, which Robolectric
        // leaves to the test under SDK 35.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        for (String url : upn.getImages()) {
            // A URL whose path holds /data/a.png gives the expected log entry "GET /data/a.png
            // 200".
            String request = "GET " + url.substring(url.indexOf("/data/")) + " 200";
            ScreenTests.waitFor(() -> server.requests().contains(request));
        }

        // Consumes the chooser intent the activity started, so later started-activity checks see
        // only new intents.
        assertOpensChooser(view, upn);
        // The page shown at dismissal; no later swipe may change it.
        int shown = pager.getCurrentItem();
        click(view, upn, "dismiss");
        assertTrue(ScreenTests.screen(activity) instanceof CUELightShowFragment);
        // The closed screen swipes no more.
        ShadowLooper.idleMainLooper(upn.getAutoSwipeDuration(), TimeUnit.MILLISECONDS);
        assertEquals(shown, pager.getCurrentItem());
    }

    @Test
    public void webUpnLoadsItsUrlAndASecondUpnIsNotStarted() {
        CUEUpn upn = upn("Web View");
        Fragment screen = route("Web View");
        WebView webView = screen.requireView().findViewById(ViewIds.cue_upn_webview);
        // The shadow records the last URL passed to loadUrl.
        assertEquals(upn.getUrl(), shadowOf(webView).getLastLoadedUrl());
        assertOpensChooser(screen.requireView(), upn);

        // While the web UPN is open, a map tone leaves the same fragment instance in place instead
        // of starting a second UPN.
        assertSame(screen, route("Map View"));
    }

    @Test
    public void mapUpnAsksForItsMapAndOpensMaps() throws IllegalAccessException {
        CUEUpn upn = upn("Map View");
        Fragment screen = route("Map View");
        // Google Play services, which would hand over the map, does not run here.
        Fragment map = screen.getChildFragmentManager().findFragmentById(ViewIds.cue_upn_map);
        // A pending OnMapReadyCallback shows that the screen asked for its map with getMapAsync.
        assertTrue(pendingMapCallbacks((SupportMapFragment) map).get(0) instanceof OnMapReadyCallback);

        click(screen.requireView(), upn, "openMaps");
        Intent geo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The place's label is URL-encoded in the geo query, so its space becomes %20.
        assertEquals("geo:0,0?q=34.0007,-81.0348(Gate%20A)", geo.getDataString());
        click(screen.requireView(), upn, "dismiss");
        assertTrue(ScreenTests.screen(activity) instanceof CUELightShowFragment);
    }

    private CUEUpn upn(String type) {
        return container(type).getUpn();
    }

    /**
     * Returns the first container whose UPN has the given type; the AssertionError carries the
     * type when none matches.
     */
    private CUEUpnContainer container(String type) {
        for (CUEUpnContainer container : ScreenTests.cueData(activity).getServices().getUpns()) {
            if (container.getUpn().getType().equals(type)) {
                return container;
            }
        }
        throw new AssertionError(type);
    }

    /**
     * Hands the UPN's trigger symbol to the tone view model, as a heard tone, and returns the
     * screen shown then.
     */
    private Fragment route(String type) {
        // Only the service's first trigger is used; routing it is expected to behave like a heard
        // tone.
        ScreenTests.toneViewModel(activity).processTone(container(type).getService().getTriggers()[0].getSymbol());
        // Runs the queued fragment transaction so screen() returns the new screen.
        ShadowLooper.idleMainLooper();
        return ScreenTests.screen(activity);
    }

    private void assertOpensChooser(View view, CUEUpn upn) {
        CUEUpnButton button = click(view, upn, "openUrl");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(button.getTitle(), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps a VIEW intent whose data must be the button's URL.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        assertEquals(button.getUrl(), target.getDataString());
    }

    /**
     * Clicks the button of the first action of the kind, showing its title.
     */
    private static CUEUpnButton click(View view, CUEUpn upn, String action) {
        // The button at list index i is expected in ids[i], so a matching action is only found
        // among the first three buttons.
        int[] ids = {ViewIds.cue_upn_button_01, ViewIds.cue_upn_button_02, ViewIds.cue_upn_button_03};
        List<CUEUpnButton> buttons = upn.getButtons();
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).getAction().equals(action)) {
                TextView button = view.findViewById(ids[i]);
                // The button is checked for being visible and for showing its configured title
                // before it is clicked.
                assertEquals(View.VISIBLE, button.getVisibility());
                assertEquals(buttons.get(i).getTitle(), button.getText().toString());
                button.performClick();
                ShadowLooper.idleMainLooper();
                return buttons.get(i);
            }
        }
        throw new AssertionError(action);
    }

    /**
     * The callbacks SupportMapFragment keeps until it has a map.
     */
    private static List<?> pendingMapCallbacks(SupportMapFragment map) throws IllegalAccessException {
        // The field is found by type rather than by name: the first declared field of
        // SupportMapFragment that is a DeferredLifecycleHelper, then the first List field declared
        // on that field's type, read from this fragment's helper.
        for (Field helper : SupportMapFragment.class.getDeclaredFields()) {
            if (DeferredLifecycleHelper.class.isAssignableFrom(helper.getType())) {
                helper.setAccessible(true);
                for (Field list : helper.getType().getDeclaredFields()) {
                    if (list.getType() == List.class) {
                        list.setAccessible(true);
                        return (List<?>) list.get(helper.get(map));
                    }
                }
            }
        }
        // Reached when no field matched either of those two type checks.
        throw new AssertionError("no callback list");
    }
}
