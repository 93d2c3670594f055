/*
 * Drives the main screen through Robolectric as a user would: the onboarding pager and its
 * permission pages, the following start that skips onboarding, and a denied page that stays while
 * a skipped permission is left out on the next start. Other tests cover a configuration downloaded
 * by API key from a local stub backend, with a 404 keeping the bundled data, plus the help list
 * and its mail intent, FAQ placeholder localization, info defaults, and the drawer's Back handling
 * with a custom web page item. The helpers find the current pager page's views, play the
 * platform's permission dialog with one result for all permissions, and pick a drawer item. The
 * engine is a process-wide singleton, so its receiver callback is cleared after each test.
 */
package com.selrodor.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selrodor.engine.CUEEngine;
import com.selrodor.lightshow.SplashActivity;
import com.selrodor.live.fragments.CUEHelpFragment;
import com.selrodor.live.fragments.CUEInfoFragment;
import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.CUEOnboardingFragment;
import com.selrodor.live.fragments.WebViewFragment;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEFaq;
import com.selrodor.live.model.CUEMenuItem;
import com.selrodor.live.model.lightshow.Flash;
import com.selrodor.live.utils.FileUtils;
import com.selrodor.live.utils.helpers.CueContentLocalizer;
import com.selrodor.live.utils.helpers.adapters.FlashTypeAdapter;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.stubs.server.BackendServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main screen as a user meets it: onboarding on a first start, then the drawer's Help, Info
 * and custom web pages, and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Extras of the platform's permission request intent. The result passed to receiveResult
     * carries names and results under these keys so that the activity's permission callback can
     * read them.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /**
     * The engine is one per process: the Live screen's listening ends with the test.
     */
    @After
    public void tearDown() {
        CUEEngine.getInstance().setReceiverCallback(null);
    }

    /**
     * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the current
     * page is found by that tag in the onboarding's child fragment manager. That page must already
     * have a view.
     */
    private static View pageView(CUEOnboardingFragment onboarding, int id) {
        ViewPager pager = onboarding.requireView().findViewById(ViewIds.cue_onboarding_pager);
        Fragment page = onboarding.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        return page.requireView().findViewById(id);
    }

    /**
     * Submits the current permission page and answers the system's request with result for each.
     */
    private static void answerPage(CUEActivity activity, CUEOnboardingFragment onboarding, int result,
            String... expected) {
        // Submitting starts the platform's request activity; the next started intent must ask for
        // exactly the expected permissions, in order.
        pageView(onboarding, ViewIds.cue_onboarding_submit).performClick();
        ShadowLooper.idleMainLooper();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(expected, request.getStringArrayExtra(PERMISSION_NAMES));
        // The application is granted only on a granted answer, so later permission checks agree
        // with the result sent back.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(expected);
        }
        // Every requested permission gets the same result.
        int[] results = new int[expected.length];
        Arrays.fill(results, result);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(PERMISSION_NAMES, expected).putExtra(PERMISSION_RESULTS, results));
        // Lets the onboarding handle the delivered result before the caller checks the pager.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Calls the item-selected and drawer-closed callbacks in the order a tap and the closing
     * drawer would, without animating the drawer.
     */
    private static void choose(CUEActivity activity, int itemId) {
        NavigationView navigation = activity.findViewById(ViewIds.cue_navigation_view);
        activity.onNavigationItemSelected(navigation.getMenu().findItem(itemId));
        activity.onDrawerClosed(navigation);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstStartOnboardsToTheLiveScreenAndTheNextStartSkipsIt() {
        // The intent the splash screen starts is reused, so the main activity gets the same extras
        // in both starts.
        Intent intent = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        CUEActivity activity = Robolectric.buildActivity(CUEActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // With no stored terms flag and no granted permissions, the first screen is onboarding.
        CUEOnboardingFragment onboarding = (CUEOnboardingFragment) ScreenTests.screen(activity);
        ViewPager pager = onboarding.requireView().findViewById(ViewIds.cue_onboarding_pager);
        assertEquals(4, pager.getAdapter().getCount()); // invitation, event, microphone, camera and storage

        Spanned terms = (Spanned) ((TextView) pageView(onboarding, ViewIds.cue_onboarding_invitation_description)).getText();
        URLSpan[] links = terms.getSpans(0, terms.length(), URLSpan.class);
        // The second link in the invitation text is the privacy link.
        assertEquals("https://example.com/privacy", links[1].getURL());
        pageView(onboarding, ViewIds.cue_onboarding_invitation_submit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(StringResources.cue_onboarding_title_event),
                ((TextView) pageView(onboarding, ViewIds.cue_onboarding_title)).getText().toString());
        pageView(onboarding, ViewIds.cue_onboarding_submit).performClick(); // the event page asks for nothing
        ShadowLooper.idleMainLooper();
        // Index 2 is the microphone page.
        assertEquals(2, pager.getCurrentItem());
        answerPage(activity, onboarding, PackageManager.PERMISSION_GRANTED, Manifest.permission.RECORD_AUDIO);
        assertEquals(3, pager.getCurrentItem());
        answerPage(activity, onboarding, PackageManager.PERMISSION_GRANTED, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the last page is granted, the Live screen replaces onboarding once the
        // configuration has loaded.
        ScreenTests.waitFor(() -> ScreenTests.screen(activity) instanceof CUELightShowFragment);

        // The second start with the same intent goes straight to the Live screen, because
        // onboarding's outcome and the grants persist.
        CUEActivity next = Robolectric.buildActivity(CUEActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(ScreenTests.screen(next) instanceof CUELightShowFragment);
    }

    @Test
    public void deniedPageStaysAndSkippedPermissionsAreNotAskedAgain() {
        CUEActivity activity = Robolectric.buildActivity(CUEActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        CUEOnboardingFragment onboarding = (CUEOnboardingFragment) ScreenTests.screen(activity);
        ViewPager pager = onboarding.requireView().findViewById(ViewIds.cue_onboarding_pager);
        // Jumps straight to the microphone page without a scroll animation.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        String[] mic = {Manifest.permission.RECORD_AUDIO};
        answerPage(activity, onboarding, PackageManager.PERMISSION_DENIED, mic);
        // A denied answer leaves the pager on the same page.
        assertEquals(2, pager.getCurrentItem());

        // Skipping moves on to the camera and storage page.
        onboarding.onPageSkipClick(mic, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(3, pager.getCurrentItem());
        CUEActivity next = Robolectric.buildActivity(CUEActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        pager = ScreenTests.screen(next).requireView().findViewById(ViewIds.cue_onboarding_pager);
        // The next start builds its pages without the skipped microphone page.
        assertEquals(3, pager.getAdapter().getCount()); // invitation, event, camera and storage
    }

    @Test
    public void theKeysConfigurationIsDownloadedAtStartAndA404KeepsTheBundledOne() throws IOException {
        // The stub backend serves this temporary directory. k.json is the bundled configuration
        // with a new title and a first menu label of "Show" instead of "Live", so data from the
        // download is easy to tell apart.
        File data = Files.createTempDirectory("backend").toFile();
        String bundled = FileUtils.readFile(RuntimeEnvironment.getApplication(), "cue_data.json");
        Files.write(new File(data, "k.json").toPath(), bundled.replace("Sample Stadium", "Keyed Stadium")
                .replace("[\"Live\",", "[\"Show\",").getBytes(StandardCharsets.UTF_8));
        // Stopped in finally so the fixed port is free for later tests.
        BackendServer server = BackendServer.start(BackendServer.PORT, data);
        try {
            // The server holds no missing.json, so the request logs a 404, the download result
            // turns false and the bundled title stays.
            CUEActivity missing = ScreenTests.startOnLiveScreen("missing").get();
            LiveData<Boolean> result = ViewModelProviders.of(missing).get(CUEDataViewModel.class).getDownloadDataResult();
            ScreenTests.waitFor(() -> Boolean.FALSE.equals(result.getValue()));
            assertTrue(server.requests().contains("GET /data/missing.json 404"));
            assertEquals("Sample Stadium", ScreenTests.cueData(missing).getTitle());

            // With the key "k" the app fetches k.json and replaces its data with it.
            CUEActivity activity = ScreenTests.startOnLiveScreen("k").get();
            ScreenTests.waitFor(() -> "Keyed Stadium".equals(ScreenTests.cueData(activity).getTitle()));
            NavigationView navigation = activity.findViewById(ViewIds.cue_navigation_view);
            // The Live item's title comes from the downloaded data.
            assertEquals("Show", navigation.getMenu().findItem(ViewIds.nav_live).getTitle().toString());
            // The info screen shows the downloaded title too.
            choose(activity, ViewIds.nav_info);
            ScreenTests.waitFor(() -> ScreenTests.screen(activity) instanceof CUEInfoFragment);
            assertEquals("Keyed Stadium", ((TextView) ScreenTests.screen(activity).requireView()
                    .findViewById(ViewIds.cueinfo_titleTV)).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void helpShowsTheBundledFaqsAndMailsTheConfiguredAddress() {
        CUEActivity activity = ScreenTests.startOnLiveScreen();
        CUEData data = ScreenTests.cueData(activity);
        choose(activity, ViewIds.nav_help);
        ScreenTests.waitFor(() -> ScreenTests.screen(activity) instanceof CUEHelpFragment);
        View help = ScreenTests.screen(activity).requireView();
        RecyclerView list = help.findViewById(ViewIds.cue_help_list);
        // Waits until the list has bound one row per FAQ; rows must keep the data's order.
        ScreenTests.waitFor(() -> list.getChildCount() == data.getFaqs().length);
        for (int i = 0; i < data.getFaqs().length; i++) {
            assertEquals(data.getFaqs()[i].getTitle(),
                    ((TextView) list.getChildAt(i).findViewById(ViewIds.cue_li_help_title)).getText().toString());
        }

        help.findViewById(ViewIds.cue_help_more_button).performClick();
        // The started intent is a chooser carrying the send intent in EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{data.getEmail()}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void faqsGetTheAppNameAndDefaultWhenTheDataHasNone() {
        Context context = RuntimeEnvironment.getApplication();
        String app = context.getString(StringResources.cue_app_name);
        // Both {app_name} and [app_name] become the app's name, and "%%" turns into a single "%".
        CUEFaq faq = CueContentLocalizer.localizeFaqs(context,
                new CUEFaq[]{new CUEFaq("What is {app_name}?", "[app_name] and 100%% fun")})[0];
        assertEquals("What is " + app + "?", faq.getTitle());
        assertEquals(app + " and 100% fun", faq.getBody());
        // With no FAQs in the data, the defaults number as many as the cue_help_titles array.
        assertEquals(context.getResources().getStringArray(ArrayRes.cue_help_titles).length,
                CueContentLocalizer.localizeFaqs(context, null).length);
    }

    @Test
    public void infoShowsDataValuesAndDefaultsForMissingOnes() {
        CUEActivity activity = ScreenTests.startOnLiveScreen();
        // Removing "fomo" and pointing the first custom item's icon at a missing bundled file
        // gives data whose values need defaults. FlashTypeAdapter is registered so that the
        // flashes deserialize.
        JsonObject json = JsonParser.parseString(FileUtils.readFile(activity,
                activity.getString(StringResources.cue_data_json_file))).getAsJsonObject();
        json.remove("fomo");
        json.getAsJsonArray("customMenu").get(0).getAsJsonObject().addProperty("icon", "bundle/no-such-icon.png");
        CUEData data = new GsonBuilder().registerTypeAdapter(Flash.class, new FlashTypeAdapter()).create()
                .fromJson(json, CUEData.class);
        ((MutableLiveData<CUEData>) ViewModelProviders.of(activity).get(CUEDataViewModel.class).getCueData())
                .setValue(data);
        // A bundled icon with no drawable leaves the item its default icon.
        NavigationView navigation = activity.findViewById(ViewIds.cue_navigation_view);
        // Item id 1 is the first custom menu item.
        assertNotNull(navigation.getMenu().findItem(1).getIcon());
        choose(activity, ViewIds.nav_info);
        ScreenTests.waitFor(() -> ScreenTests.screen(activity) instanceof CUEInfoFragment);
        View info = ScreenTests.screen(activity).requireView();

        assertEquals(data.getTitle(), ((TextView) info.findViewById(ViewIds.cueinfo_titleTV)).getText().toString());
        // A missing fomo value shows the kFOMO_INITIAL_VALUE string.
        assertEquals(activity.getString(StringResources.kFOMO_INITIAL_VALUE),
                ((TextView) info.findViewById(ViewIds.cueinfo_fomoTV)).getText().toString());
        // The fomo button opens the data's link URL with ACTION_VIEW.
        info.findViewById(ViewIds.cueinfo_fomoButton).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(data.getLinkUrl(), view.getDataString());
    }

    @Test
    public void backClosesTheOpenDrawerFirstAndACustomItemOpensItsWebPage() {
        CUEActivity activity = ScreenTests.startOnLiveScreen();
        DrawerLayout drawer = activity.findViewById(ViewIds.cue_drawer_layout);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)); // the toolbar's menu button
        // The drawer slides on drawn frames, where it computes its scroll; Robolectric draws nothing.
        ScreenTests.waitFor(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(GravityCompat.START); });
        // With the drawer open, Back only closes it and the activity keeps running.
        activity.onBackPressed();
        ScreenTests.waitFor(() -> { drawer.computeScroll(); return !drawer.isDrawerOpen(GravityCompat.START); });
        assertFalse(activity.isFinishing());

        CUEMenuItem item = ScreenTests.cueData(activity).getCustomMenu()[0];
        NavigationView navigation = activity.findViewById(ViewIds.cue_navigation_view);
        // The first custom menu item gets id 1 and its title from the data.
        assertEquals(item.getTitle(), navigation.getMenu().findItem(1).getTitle().toString());
        choose(activity, 1);
        ScreenTests.waitFor(() -> ScreenTests.screen(activity) instanceof WebViewFragment);
        View page = ScreenTests.screen(activity).requireView();
        assertEquals(item.getTitle(), ((TextView) page.findViewById(ViewIds.cue_toolbar_title)).getText().toString());
        // The web view loads the item's URL.
        assertEquals(item.getUrl(), shadowOf((WebView) page.findViewById(ViewIds.cue_webview)).getLastLoadedUrl());
        // From the custom web page, with the drawer closed, Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
