package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's RetryStrategy: how long to wait before a job that finished
 * with needsReschedule runs again. Both defaults start at 30 s and stop growing at 3600 s.
 */
public final class RetryStrategy {
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(true, 30, 3600);
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy(false, 30, 3600);

    private final boolean exponential;
    private final int initialBackoff;
    private final int maximumBackoff;

    private RetryStrategy(boolean exponential, int initialBackoff, int maximumBackoff) {
        this.exponential = exponential;
        this.initialBackoff = initialBackoff;
        this.maximumBackoff = maximumBackoff;
    }

    /**
     * Seconds to wait before the retry after this many earlier retries: 30, 60, 120... when
     * exponential, 30, 60, 90... when linear.
     */
    long backoffSeconds(int retries) {
        long seconds = exponential
                ? (long) initialBackoff << Math.min(retries, 20)
                : (long) initialBackoff * (retries + 1);
        return Math.min(seconds, maximumBackoff);
    }
}
