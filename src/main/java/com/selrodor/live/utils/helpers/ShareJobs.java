/*
 * Schedules a one-off background upload through Firebase JobDispatcher, to be run by
 * CUEShareService. scheduleUpload puts four extras into a Bundle: the service id, the videoboard
 * URL resource, the file path and a fixed "jpg" type. It then uses the file URI as the job tag.
 * schedule builds the job and submits it with mustSchedule. Replace-current is set, so scheduling
 * again with the same tag replaces the pending job instead of queueing another.
 */
package com.selrodor.live.utils.helpers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.selrodor.live.StringResources;
import com.selrodor.live.repository.CUEShareService;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

public final class ShareJobs {
    private ShareJobs() {}

    public static final ShareJobs INSTANCE = new ShareJobs();

    /**
     * mustSchedule reports a failed scheduling by throwing rather than by returning a result code.
     */
    public final void schedule(Context context, String tag, Bundle args, int windowEnd) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context.getApplicationContext()));
        dispatcher.mustSchedule(this.buildJob(context, tag, args, windowEnd));
    }

    private final Job buildJob(Context context, String tag, Bundle args, int windowEnd) {
        // windowEnd becomes the upper bound in Trigger.executionWindow(0, windowEnd).
        Job.Builder builder = (new FirebaseJobDispatcher(new GooglePlayDriver(context.getApplicationContext()))).newJobBuilder().setService(CUEShareService.class).setTag(tag).setRecurring(false).setReplaceCurrent(true).setLifetime(1).setTrigger(Trigger.executionWindow(0, windowEnd)).setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL).setConstraints(new int[]{2}).setExtras(args);
        return builder.build();
    }

    public static final void scheduleUpload(Context context, int serviceId, Uri file) {
        Bundle args = new Bundle(1);
        args.putString("arg:serviceId", String.valueOf(serviceId));
        args.putString("arg:url", context.getString(StringResources.cue_videoboard_url));
        args.putString("arg:data", file.getPath());
        args.putString("arg:mime", "jpg");
        // A window of 30 lets the job start any time from 0 to 30 seconds after scheduling,
        // subject to its constraints.
        INSTANCE.schedule(context, file.toString(), args, 30);
    }
}
