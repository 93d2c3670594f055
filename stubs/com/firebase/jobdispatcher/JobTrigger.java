package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's JobTrigger; only the execution window kind exists. Both
 * bounds are seconds from the time the job is scheduled.
 */
public final class JobTrigger {
    final int windowStart;
    final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }
}
