package com.selrodor.live.viewmodel;

import androidx.annotation.NonNull;

import com.selrodor.live.model.CUEData;

/**
 * Base abstract class of the sources that report heard triggers <br>
 * to the {@link CUEToneLiveData} through its callback <br>
 */
public abstract class ToneSource {

    private final CUEToneLiveData.TriggerListener callback;

    public ToneSource(CUEToneLiveData.TriggerListener callback) {
        this.callback = callback;
    }

    /**
     * Final, so every source reports through the listener given at construction.
     */
    public final CUEToneLiveData.TriggerListener getCallback() {
        return callback;
    }

    /**
     * Called when new CUE data is available <br>
     * @param cueData A CUE DATA object or subclass
     */
    public void onCueData(CUEData cueData) {
    }

    /**
     * Start listening for triggers <br>
     */
    public abstract void start();

    /**
     * Stop listening for triggers <br>
     */
    public abstract void stop();

    /**
     * The name is used only in debug logging of heard triggers.
     */
    @NonNull
    public abstract String getSourceName();
}
