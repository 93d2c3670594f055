package com.selrodor.live.utils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public final class LiveDataUtils {
    private LiveDataUtils() {}

    /**
     * Observes data with observer for owner, dropping an earlier registration of the same observer
     * first, so a re-created view never observes twice.
     */
    public static <T> void reObserve(LiveData<T> data, LifecycleOwner owner, Observer<? super T> observer) {
        data.removeObserver(observer);
        data.observe(owner, observer);
    }

    /**
     * An observer that ignores every value; observing with it keeps a LiveData active.
     */
    public static <T> Observer<T> createDumbObserver() {
        return new Observer<T>() {
            @Override
            public void onChanged(T value) {
            }
        };
    }
}
