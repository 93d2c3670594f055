package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher (the library is not served here). It
 * hands jobs to its Driver, which runs them in-process.
 */
public final class FirebaseJobDispatcher {
    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    /**
     * Drops the pending job with this tag, if any. Returns 0, the library's CANCEL_RESULT_SUCCESS.
     */
    public int cancel(String tag) {
        return driver.cancel(tag);
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Schedules the job. The in-process driver never refuses a job, so nothing is thrown.
     */
    public void mustSchedule(Job job) {
        driver.schedule(job);
    }
}
