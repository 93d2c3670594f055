/*
 * Decides when to ask for an in-app Play review and runs the review flow. shouldRequestReview
 * allows a request only at listening minute 5 or 11, when the CUE data enables reviews and no
 * earlier request time is stored in the "reviews" preferences. requestReview obtains ReviewInfo,
 * launches the flow and stores the current time when it completes, so later checks return false.
 * If obtaining ReviewInfo fails, it opens the app's Play Store listing instead and stores no time.
 */
package com.selrodor.live.repository;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.selrodor.live.model.CUEData;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

public final class ReviewController {
    private final Context context;
    private final SharedPreferences prefs;

    public ReviewController(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("reviews", Context.MODE_PRIVATE);
    }

    public boolean shouldRequestReview(int minutesListened, CUEData cueData) {
        // Only these exact minutes pass; 6 or 12 returns false.
        if (minutesListened != 11 && minutesListened != 5)
            return false;

        if (!cueData.isRequestReviewEnabled())
            return false;

        // The default 0 means no review was ever requested; any stored positive timestamp blocks
        // further requests.
        return prefs.getLong(PREF_REVIEW_REQUESTED_AT, 0) <= 0;
    }

    public void requestReview(Activity activity, int minutesListened) {
        // With DEBUG set, FakeReviewManager is used so no real review dialog is shown.
        final ReviewManager manager = DEBUG ? new FakeReviewManager(context) : ReviewManagerFactory.create(context);
        final Task<ReviewInfo> flow = manager.requestReviewFlow();
        // This listener only logs; the failure path itself is handled in onComplete below.
        flow.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception ex) {
                if (DEBUG) {
                    Log.w(tag, "ReviewManager failed", ex);
                }
            }
        });

        flow.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> request) {
                if (DEBUG) {
                    Log.d(tag, "ReviewManager request success=" + request.isSuccessful());
                }

                if (request.isSuccessful()) {
                    ReviewInfo reviewInfo = request.getResult();
                    // The launch task does not reveal whether the user actually left a review, so
                    // its completion stores the time either way.
                    Task<Void> launchFlow = manager.launchReviewFlow(activity, reviewInfo);
                    launchFlow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> it) {
                            prefs.edit().putLong(PREF_REVIEW_REQUESTED_AT, System.currentTimeMillis()).apply();
                        }
                    });
                } else {
                    // No time is stored on this path, so the next qualifying minute asks again.
                    openPlayStore();
                }
            }
        });
    }

    private void openPlayStore() {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        // Limited to the Play Store package.
        intent.setPackage("com.android.vending");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // The Play Store is not installed, so no listing opens.
        }
    }

    private static final boolean DEBUG = false;
    private static final String tag = "CUEReviewController";
    private static final String PREF_REVIEW_REQUESTED_AT = "pref:review_requested";
}
