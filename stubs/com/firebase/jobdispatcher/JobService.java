package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase JobDispatcher's JobService. The driver creates one instance per run,
 * attaches it to the application context, calls onCreate and then onStartJob on the main thread.
 */
public abstract class JobService extends Service {

    /**
     * Returns true while work for the job goes on after this call; that work ends with jobFinished.
     */
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /**
     * Ends the job. With needsReschedule it runs again after the back-off of its retry strategy,
     * unless a job with its tag is pending by then.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (needsReschedule) {
            GooglePlayDriver.retry((Job) job);
        }
    }

    final void attach(Context context) {
        attachBaseContext(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
