/*
 * Resolves a demo trigger string for given CUE data and demo type. submit wraps both in a
 * DemoTriggerRequest, and the switchMap asks DemoTriggerRepository for the matching LiveData,
 * exposing the newest one through getResult.
 */
package com.selrodor.live.viewmodel;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.repository.DemoTriggerRepository;
import com.selrodor.live.repository.DemoTriggerRepository.DemoTriggerRequest;

public class ResourceUrlViewModel extends AndroidViewModel {

    private final MutableLiveData<DemoTriggerRequest> request;
    private final LiveData<String> result;
    private DemoTriggerRepository repository;

    public ResourceUrlViewModel(Application application) {
        super(application);

        request = new MutableLiveData<>();
        result = Transformations.switchMap(request, new Function<DemoTriggerRequest, LiveData<String>>() {
            @Override
            public LiveData<String> apply(DemoTriggerRequest input) {
                return repository.loadDemoTrigger(input);
            }
        });
        // The repository is assigned after the switchMap is built. That works because apply only
        // runs once a request is set and the result is observed, and by then the constructor has
        // finished.
        repository = new DemoTriggerRepository(application);
    }

    public LiveData<String> getResult() {
        return result;
    }

    public void submit(CUEData cueData, int demoType) {
        request.setValue(new DemoTriggerRepository.DemoTriggerRequest(cueData, demoType));
    }

}
