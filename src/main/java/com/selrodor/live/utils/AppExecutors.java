package com.selrodor.live.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Background executors shared by the whole app: one thread for disk work, a small pool for
 * network calls and a general one for other work off the main thread (such as taking a picture).
 */
public final class AppExecutors {
    private static AppExecutors sInstance;

    private final Executor mDiskIO = Executors.newSingleThreadExecutor();
    private final Executor mNetworkIO = Executors.newFixedThreadPool(3);
    private final Executor mExecutor = Executors.newCachedThreadPool();

    private AppExecutors() {
    }

    /**
     * Creates the executors unless they exist already, so it may be called any number of times.
     */
    public static void initialize() {
        getInstance();
    }

    public static synchronized AppExecutors getInstance() {
        if (sInstance == null) {
            sInstance = new AppExecutors();
        }
        return sInstance;
    }

    public Executor diskIO() {
        return mDiskIO;
    }

    public Executor networkIO() {
        return mNetworkIO;
    }

    public Executor getExecutor() {
        return mExecutor;
    }
}
