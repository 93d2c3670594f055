/*
 * Refreshes the CUE theme data in the background through FirebaseJobDispatcher.
 * Scheduler.scheduleRange turns a start/end time of day into a one-off job whose execution window
 * opens at the start and closes at the end, with the API key and both times stored in the job
 * extras. When the job runs, onStartJob fetches the theme and broadcasts the new data. It then
 * reports completion, and for a "range" job it schedules the next window from the same extras, so
 * the range recurs day after day.
 */
package com.selrodor.live.repository;

import android.content.Context;
import android.os.Bundle;

import com.selrodor.live.CUEController;
import com.selrodor.live.StringResources;
import com.selrodor.live.utils.TimeUtils;
import com.selrodor.live.viewmodel.CueDataBroadcastLiveData;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import java.util.Calendar;

import kotlin.Pair;

public final class CUEDataUpdateService extends JobService {
    /**
     * Single Scheduler reached as a static field; its private constructor prevents other
     * instances.
     */
    public static final Scheduler Companion = new Scheduler();

    /**
     * Uses the key carried in the job's extras and falls back to the resource key when there are
     * no extras or no "arg:api_key" entry.
     */
    private final String resolveApiKey(JobParameters job) {
        Bundle extras = job.getExtras();
        if (extras != null) {
            if (extras.containsKey("arg:api_key")) {
                return extras.getString("arg:api_key");
            }
        }

        return getString(StringResources.cue_client_api_key);
    }

    @Override
    public boolean onStartJob(JobParameters job) {
        String apiKey = resolveApiKey(job);

        CUEController.fetchCueTheme(
                this,
                apiKey,
                saved -> {
                    // The broadcast happens whether or not the fetched data was saved.
                    CueDataBroadcastLiveData.Companion.broadcastNewCueData(this);

                    // Only a failed fetch asks the dispatcher to run the job again.
                    jobFinished(job, !saved);

                    // Only jobs built by scheduleRange carry the "range" tag; the next window is
                    // scheduled whatever the value of saved.
                    if ("range".equals(job.getTag())) {
                        Bundle extras = job.getExtras();
                        if (extras == null) {
                            return;
                        }

                        // All three extras must be present; if any is missing the chain ends and
                        // no further window is scheduled.
                        String rangeApiKey = extras.getString("arg:api_key");
                        if (rangeApiKey != null) {
                            String start = extras.getString("arg:start_time");
                            if (start != null) {
                                String end = extras.getString("arg:end_time");
                                if (end != null) {
                                    Companion.scheduleRange(this, rangeApiKey, start, end);
                                }
                            }
                        }
                    }
                });

        // True tells the dispatcher the job keeps running until jobFinished is called from the
        // fetch callback.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning true asks the dispatcher to run a job again if it was stopped before
        // finishing.
        return true;
    }

    public static final class Scheduler {
        private Scheduler() {

        }

        /**
         * Returns the seconds from now to the start and to the end. Example: now 14:00, st 09:00
         * and et 10:00 on the same day, so both move a day ahead, giving 68400 and 72000.
         */
        private Pair<Integer, Integer> computeDelays(String start, String end) {
            final Calendar now = Calendar.getInstance();

            final Calendar st = TimeUtils.INSTANCE.parseTime(start);
            final Calendar et = TimeUtils.INSTANCE.parseTime(end);

            // if time range start is before now, it's over for today
            if (st.before(now)) {
                // tomorrow
                st.set(Calendar.DAY_OF_YEAR, st.get(Calendar.DAY_OF_YEAR) + 1);
                // The default lenient Calendar rolls a day past the last day of the year into the
                // next year.
                et.set(Calendar.DAY_OF_YEAR, et.get(Calendar.DAY_OF_YEAR) + 1);
            }

            final Integer startDelay = (int)((st.getTimeInMillis() - now.getTimeInMillis()) / 1000);
            final Integer endDelay = (int)((et.getTimeInMillis() - now.getTimeInMillis()) / 1000);

            return new Pair<>(startDelay, endDelay);
        }

        public final void scheduleRange(Context context, String apiKey, String start, String end) {
            final FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context.getApplicationContext()));
            // Cancels any queued range job so at most one stays pending.
            dispatcher.cancel("range");

            final Pair<Integer, Integer> delays = computeDelays(start, end);

            Job.Builder builder = dispatcher.newJobBuilder()
                    .setService(CUEDataUpdateService.class)
                    .setTag("range")
                    .setLifetime(2)
                    .setReplaceCurrent(true);

            Bundle extras = new Bundle(3);
            extras.putString("arg:api_key", apiKey);
            extras.putString("arg:start_time", start);
            extras.putString("arg:end_time", end);

            builder.setExtras(extras);

            // executionWindow takes the two delays in seconds; a jobFinished with retry true is
            // then retried with exponential backoff.
            builder.setConstraints(new int[]{2})
                    .setTrigger(Trigger.executionWindow(delays.getFirst(), delays.getSecond()))
                    .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL);

            Job job = builder.build();

            // mustSchedule throws when scheduling fails instead of returning a result code.
            dispatcher.mustSchedule(job);
        }
    }
}
