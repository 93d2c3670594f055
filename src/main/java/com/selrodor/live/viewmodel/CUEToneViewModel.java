package com.selrodor.live.viewmodel;

import android.app.Application;

import androidx.annotation.Keep;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;

public class CUEToneViewModel extends AndroidViewModel {

    private final CUEToneLiveData toneLiveData;

    /**
     * Package-private. CUEViewModelFactory builds it and then wires in the CUE data through
     * setCueData.
     */
    CUEToneViewModel(Application application) {
        super(application);
        this.toneLiveData = new CUEToneLiveData(application);
    }

    /**
     * Passes the shared CUE data stream to toneLiveData through observeSource.
     */
    void setCueData(LiveData<CUEData> cueData) {
        toneLiveData.observeSource(cueData);
    }

    /**
     * Public way to listen to trigger events
     */
    @Keep
    public LiveData<CUETone> getTrigger() {
        return toneLiveData;
    }

    /**
     * Allow the user to trigger tones manually
     */
    @Keep
    public void processTone(int serviceId) {
        toneLiveData.startLightShowService(serviceId);
    }

    @Keep
    public void processTone(String message) {
        toneLiveData.submitTone(message);
    }

}
