package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase JobDispatcher's GooglePlayDriver. Instead of Google Play services it keeps
 * the pending jobs of the process, one per tag, and runs each on the main looper when its window
 * opens (so a test clock that drives the main looper drives the jobs).
 */
public final class GooglePlayDriver implements Driver {
    /** Pending jobs by tag, shared by every driver of the process. */
    private static final Map<String, Job> PENDING = new HashMap<>();

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A pending job with the same tag is replaced only when the new job asks for it; otherwise the
     * new job is dropped. Returns 0, the library's SCHEDULE_RESULT_SUCCESS.
     */
    @Override
    public int schedule(Job job) {
        synchronized (PENDING) {
            if (!job.replaceCurrent && PENDING.containsKey(job.getTag())) {
                return 0;
            }
            job.context = context;
            post(job, job.trigger.windowStart * 1000L);
        }
        return 0;
    }

    @Override
    public int cancel(String tag) {
        synchronized (PENDING) {
            PENDING.remove(tag);
        }
        return 0;
    }

    static void retry(Job job) {
        synchronized (PENDING) {
            if (PENDING.containsKey(job.getTag())) {
                return;
            }
            long delay = job.retryStrategy.backoffSeconds(job.retries) * 1000L;
            job.retries++;
            post(job, delay);
        }
    }

    private static void post(Job job, long delayMillis) {
        PENDING.put(job.getTag(), job);
        new Handler(Looper.getMainLooper()).postDelayed(() -> start(job), delayMillis);
    }

    /**
     * Runs the job unless it was cancelled or replaced while it waited.
     */
    private static void start(Job job) {
        synchronized (PENDING) {
            if (PENDING.get(job.getTag()) != job) {
                return;
            }
            PENDING.remove(job.getTag());
        }

        JobService service;
        try {
            service = job.service.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + job.service, e);
        }
        service.attach(job.context);
        service.onCreate();
        service.onStartJob(job);
    }
}
