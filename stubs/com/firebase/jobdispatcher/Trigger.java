package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's Trigger factory.
 */
public final class Trigger {
    private Trigger() {}

    /**
     * The job may run between windowStart and windowEnd seconds from now; the stand-in runs it as
     * soon as the window opens.
     */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        return new JobTrigger(windowStart, windowEnd);
    }
}
