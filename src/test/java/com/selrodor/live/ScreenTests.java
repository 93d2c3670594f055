package com.selrodor.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.live.viewmodel.CUEToneViewModel;
import com.selrodor.live.viewmodel.CUEViewModelFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Steps shared by the screen tests: the app as a returning user starts it, with the bundled
 * configuration, on the Live screen.
 */
public final class ScreenTests {
    private ScreenTests() {
    }

    public static CUEActivity startOnLiveScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // AndroidViewModelFactory keeps the Application of an earlier test in a static field.
        try {
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Onboarding was completed on an earlier start (PermissionGate's pref:terms).
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("pref:terms", true).commit();
        Intent intent = new Intent(app, CUEActivity.class)
                .putExtra(CUEActivity.EXTRA_CUE_API_KEY, app.getString(StringResources.cue_client_api_key))
                .putExtra(CUEActivity.EXTRA_CUE_ENABLE_NAVIGATION_MENU, true);
        CUEActivity activity = Robolectric.buildActivity(CUEActivity.class, intent).setup().get();
        waitFor(() -> cueData(activity) != null && screen(activity) instanceof CUELightShowFragment);
        return activity;
    }

    public static CUEData cueData(CUEActivity activity) {
        return ViewModelProviders.of(activity).get(CUEDataViewModel.class).getCueData().getValue();
    }

    /**
     * The activity's tone view model, which CUEFragment observes.
     */
    public static CUEToneViewModel toneViewModel(CUEActivity activity) {
        CUEDataViewModel dataViewModel = ViewModelProviders.of(activity).get(CUEDataViewModel.class);
        return ViewModelProviders.of(activity, new CUEViewModelFactory(dataViewModel)).get(CUEToneViewModel.class);
    }

    public static CUEFragment host(CUEActivity activity) {
        return (CUEFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.cue_fragment);
    }

    /**
     * The screen CUEFragment shows.
     */
    public static Fragment screen(CUEActivity activity) {
        return host(activity).getChildFragmentManager().findFragmentById(ViewIds.cue_fragment_container);
    }

    /**
     * Runs the main looper, 50 ms of its clock at a time, while background work (disk, network,
     * audio) goes on, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 2000);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
