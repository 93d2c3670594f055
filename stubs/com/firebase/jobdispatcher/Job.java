package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for Firebase JobDispatcher's Job and its Builder. Lifetime, constraints and recurrence
 * are accepted but have no effect in-process: the job lives as long as the process, the network
 * counts as always present, and a job runs once per schedule.
 */
public final class Job implements JobParameters {
    final Class<? extends JobService> service;
    private final String tag;
    private final Bundle extras;
    final JobTrigger trigger;
    final RetryStrategy retryStrategy;
    final boolean replaceCurrent;

    /** Set by the driver: the application context the service is attached to. */
    Context context;
    /** Retries so far, counted by the driver for the retry strategy. */
    int retries;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        extras = builder.extras;
        trigger = builder.trigger;
        retryStrategy = builder.retryStrategy;
        replaceCurrent = builder.replaceCurrent;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private Bundle extras;
        private JobTrigger trigger = Trigger.executionWindow(0, 0);
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private boolean replaceCurrent;

        Builder() {}

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
