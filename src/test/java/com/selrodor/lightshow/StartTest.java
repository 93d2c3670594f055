package com.selrodor.lightshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.rader.southcarolina.R;
import com.selrodor.live.CUEActivity;
import com.selrodor.engine.CUEEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void stopListening() {
        // The recorder thread of this test's app must not run into the next test's start.
        CUEEngine.getInstance().setReceiverCallback(null);
    }

    /**
     * The launcher opens CUEActivity with the API key and its drawer titled from the resources; CUELiveApp has
     * scheduled the data update, which runs when the window of cue_auto_update_start_time opens and, done, announces
     * new data.
     */
    @Test
    public void launcherOpensTheDrawerActivityAndTheDataUpdateRunsAtItsWindow() throws InterruptedException {
        AtomicInteger newData = new AtomicInteger();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LocalBroadcastManager.getInstance(splash).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                newData.incrementAndGet();
            }
        }, new IntentFilter("com.selrodor.live.viewmodel.ACTION_NEW_CUE_DATA"));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        assertEquals(CUEActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(splash.getString(R.string.cue_client_api_key), next.getStringExtra(CUEActivity.EXTRA_CUE_API_KEY));
        CUEActivity activity = Robolectric.buildActivity(CUEActivity.class, next).setup().get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.cue_navigation_view)).getMenu();
        String[] titles = activity.getResources().getStringArray(R.array.cue_menu);
        assertEquals(4, titles.length);
        for (int index = 0; index < titles.length; index++) {
            assertEquals(titles[index], menu.getItem(index).getTitle().toString());
        }

        // The window opens at the next 03:00 (res/values/strings.xml), counted from when the app started.
        Calendar now = Calendar.getInstance();
        Calendar start = (Calendar) now.clone();
        start.set(Calendar.HOUR_OF_DAY, 3);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        if (start.before(now)) {
            start.add(Calendar.DAY_OF_YEAR, 1);
        }
        ShadowLooper.idleMainLooper(start.getTimeInMillis() - now.getTimeInMillis() - 60_000, TimeUnit.MILLISECONDS);
        assertEquals(0, newData.get());
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        // The download (no server here) ends on a background thread; then the job announces new data.
        for (int i = 0; newData.get() == 0; i++) {
            assertFalse("timed out", i > 400);
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, newData.get());
    }
}
