package com.selrodor.live.utils.helpers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.selrodor.live.StringResources;
import com.selrodor.live.repository.CUEShareService;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.g_2;
import com.firebase.jobdispatcher.n;
import com.firebase.jobdispatcher.x;
import com.firebase.jobdispatcher.y;

public final class ShareJobs {
    private ShareJobs() {}

    public static final ShareJobs INSTANCE = new ShareJobs();

    public final void schedule(Context context, String tag, Bundle args, int windowEnd) {
        // The application context is passed so the dispatcher does not hold on to a shorter-lived
        // context.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new g_2(context.getApplicationContext()));
        dispatcher.a(this.buildJob(context, tag, args, windowEnd));
    }

    private final n buildJob(Context context, String tag, Bundle args, int windowEnd) {
        // windowEnd becomes the upper bound in y.a(0, windowEnd).
        n.b builder = (new FirebaseJobDispatcher(new g_2(context.getApplicationContext()))).a().a(CUEShareService.class).a(tag).a(false).b(true).a(1).a(y.a(0, windowEnd)).a(x.e).a(new int[]{2}).a(args);
        n job = builder.a();
        return job;
    }

    /**
     * The file URI string is the job tag. Args are read by CUEShareService under the "arg:" keys.
     * The Bundle grows past its initial capacity of one.
     */
    public static final void scheduleUpload(Context context, int serviceId, Uri file) {
        Bundle args = new Bundle(1);
        args.putString("arg:serviceId", String.valueOf(serviceId));
        args.putString("arg:url", context.getString(StringResources.cue_videoboard_url));
        args.putString("arg:data", file.getPath());
        args.putString("arg:mime", "jpg");
        String fileString = file.toString();
        INSTANCE.schedule(context, fileString, args, 30);
    }
}
