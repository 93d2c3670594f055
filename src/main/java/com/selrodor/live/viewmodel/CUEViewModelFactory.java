/*
 * Builds CUEToneViewModel instances wired to an existing CUEDataViewModel. create makes the tone
 * model with the data model's Application, then hands it the data model's CUE data LiveData, so
 * every tone model built here observes that same stream.
 */
package com.selrodor.live.viewmodel;

import androidx.annotation.Keep;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Needed to inject CUEData into CUEToneViewModel
 */
@Keep
public class CUEViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    private final CUEDataViewModel mDataViewModel;

    @Keep
    public CUEViewModelFactory(CUEDataViewModel dataViewModel) {
        super(dataViewModel.getApplication());
        mDataViewModel = dataViewModel;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Requests for CUEToneViewModel or any of its supertypes pass; any other class throws
        // IllegalArgumentException.
        if (!modelClass.isAssignableFrom(CUEToneViewModel.class)) {
            throw new IllegalArgumentException("Can't create instance of " + modelClass.getName());
        }
        CUEToneViewModel viewModel = new CUEToneViewModel(mDataViewModel.getApplication());
        viewModel.setCueData(mDataViewModel.getCueData());
        return (T) viewModel;
    }

}
