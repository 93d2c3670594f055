package com.selrodor.lightshow;

import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.selrodor.live.CUEActivity;
import com.selrodor.live.CUEFragment;
import com.selrodor.live.ViewIds;
import com.selrodor.stubs.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start command (see README): opens the launcher as a user does, in Robolectric, and prints
 * what the screen shows beside what the backend stand-in, started with stubs/data, answered. It is not one of the
 * tests (surefire picks it only when named with -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(BackendServer.PORT, new File("stubs/data"));
        try {
            show(server);
        } finally {
            server.stop();
        }
    }

    private static void show(BackendServer server) throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<CUEActivity> controller = Robolectric.buildActivity(CUEActivity.class, next).setup();
        // The start's requests are done once the server has had none for a second (30 s at most).
        for (int round = 0, quiet = 0, seen = -1; quiet < 50 && round < 1500; round++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            quiet = server.requests().size() == seen ? quiet + 1 : 0;
            seen = server.requests().size();
        }
        CUEActivity activity = controller.get();
        CUEFragment host = (CUEFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.cue_fragment);
        System.out.println("Activity: " + activity.getClass().getName());
        for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
            System.out.println("Screen: " + fragment.getClass().getSimpleName());
        }
        Toolbar toolbar = activity.findViewById(ViewIds.toolbar);
        if (toolbar != null) {
            System.out.println("Toolbar: " + toolbar.getTitle());
        }
        Menu menu = ((NavigationView) activity.findViewById(ViewIds.cue_navigation_view)).getMenu();
        for (int index = 0; index < menu.size(); index++) {
            System.out.println("Drawer item: " + menu.getItem(index).getTitle()
                    + (menu.getItem(index).isVisible() ? "" : " (hidden)"));
        }
        for (String request : server.requests()) {
            System.out.println("Server: " + request);
        }
    }
}
