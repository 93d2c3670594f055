package com.selrodor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.gson.Gson;
import com.selrodor.live.analytics.Analytics;
import com.selrodor.engine.CUEEngine;
import com.selrodor.live.analytics.AnalyticsEvent;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.notification.NotificationHelper;
import com.selrodor.live.repository.ReviewController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsNotificationReviewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @After
    public void stopListening() {
        // The recorder thread of this test's app must not run into the next test's start.
        CUEEngine.getInstance().setReceiverCallback(null);
    }


    /**
     * CUELiveApp's FirebaseEventLogger hands a tracked event to Firebase Analytics, which logs it (its event
     * listener sees it), and an error to the Crashlytics stand-in, with the throwable only when there is one.
     */
    @Test
    public void trackedEventReachesFirebaseAnalyticsAndErrorsReachTheCrashLog() throws InterruptedException {
        BlockingQueue<Bundle> logged = new LinkedBlockingQueue<>();
        AppMeasurement.OnEventListener listener = (origin, name, params, timestamp) -> {
            if (name.equals("show_started")) {
                logged.add(params);
            }
        };
        AppMeasurement.getInstance(app).registerOnMeasurementEventListener(listener);
        Analytics.trackEvent(app, new AnalyticsEvent.Builder("show_started").put("show", "42").build());
        ShadowLooper.idleMainLooper();
        Bundle params = logged.poll(10, TimeUnit.SECONDS);
        AppMeasurement.getInstance(app).unregisterOnMeasurementEventListener(listener);
        assertNotNull(params);
        assertEquals("42", params.getString("show"));
        assertFalse(params.containsKey("cue:analytics:name"));

        IllegalStateException failure = new IllegalStateException("camera busy");
        Analytics.trackError(app, "upload failed", failure);
        Analytics.trackError(app, "no trigger");
        ShadowLooper.idleMainLooper();
        List<ShadowLog.LogItem> crashLog = ShadowLog.getLogsForTag("Crashlytics");
        assertEquals(3, crashLog.size());
        assertEquals("upload failed", crashLog.get(0).msg);
        assertSame(failure, crashLog.get(1).throwable);
        assertEquals("no trigger", crashLog.get(2).msg);
    }

    /**
     * The channel exists once the app has started; each notification goes to it under the one id, so a second
     * replaces the first.
     */
    @Test
    public void channelExistsAtStartAndShowNotificationPostsOne() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        NotificationChannel channel = manager.getNotificationChannel(app.getString(StringResources.cue_notifications_channel_id));
        assertEquals(app.getString(StringResources.cue_notifications_channel_name), channel.getName().toString());
        assertEquals(app.getString(StringResources.cue_notifications_channel_description), channel.getDescription());

        Intent open = new Intent(app, CUEActivity.class).putExtra(CUEActivity.EXTRA_CUE_TRIGGER, "upn");
        NotificationHelper.showNotification(app, "Half time", "Trivia starts now", new Intent(app, CUEActivity.class));
        NotificationHelper.showNotification(app, "Goal!", "Join the light show", open);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(channel.getId(), notification.getChannelId());
        assertEquals("Goal!", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Join the light show", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        Intent saved = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(saved.filterEquals(open));
        assertEquals("upn", saved.getStringExtra(CUEActivity.EXTRA_CUE_TRIGGER));
    }

    /**
     * With Play Store present (the review library's FakeReviewManager in place of the factory's manager) the review
     * is asked for only when the configuration enables it and none was recorded; the completed flow records it.
     */
    @Test
    @Config(shadows = PlayStoreReviews.class, instrumentedPackages = "com.google.android.play.core.review")
    public void reviewIsAskedOnlyWhenEnabledAndNotRecordedAndTheFlowRecordsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReviewController controller = new ReviewController(activity);
        assertFalse(controller.shouldRequestReview(5, data(false)));
        assertTrue(controller.shouldRequestReview(5, data(true)));

        controller.requestReview(activity, 5);
        ShadowLooper.idleMainLooper();
        assertFalse(controller.shouldRequestReview(5, data(true)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Without Play Store (as under Robolectric) the review request fails: the store listing opens, once, and no
     * review is recorded.
     */
    @Test
    public void failedReviewRequestOpensTheStoreListing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReviewController controller = new ReviewController(activity);
        controller.requestReview(activity, 11);
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(controller.shouldRequestReview(11, data(true)));
    }

    /**
     * On a device without the Play Store app the store listing cannot open either, and the app goes on.
     */
    @Test
    public void failedReviewRequestWithoutTheStoreAppOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).checkActivities(true);
        new ReviewController(activity).requestReview(activity, 11);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static CUEData data(boolean requestReviewEnabled) {
        return new Gson().fromJson("{\"requestReviewEnabled\": " + requestReviewEnabled + "}", CUEData.class);
    }

    /**
     * The device's Play Store, which Robolectric has not: the factory hands out the review library's fake manager.
     */
    @Implements(ReviewManagerFactory.class)
    public static class PlayStoreReviews {
        @Implementation
        public static ReviewManager create(Context context) {
            return new FakeReviewManager(context);
        }
    }
}
