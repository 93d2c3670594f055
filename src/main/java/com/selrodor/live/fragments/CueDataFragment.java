/*
 * Provides a base for fragments fed by the activity-scoped CUEDataViewModel. While attached it
 * forces portrait orientation, and on detach it restores the previous orientation unless the
 * activity is finishing. In onActivityCreated it subscribes to the download result and CUE data on
 * the view lifecycle: non-null data goes to onCUEDataUpdate and null shows a generic error
 * snackbar. onViewCreated installs the toolbar as the support action bar, hiding it unless the
 * navigation-menu argument is true, and onResume sets the title.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.selrodor.live.DrawableIds;
import com.selrodor.live.StringResources;
import com.selrodor.live.ViewIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.google.android.material.snackbar.Snackbar;

public abstract class CueDataFragment extends Fragment implements BackPressHandler {
    private static final String TAG = "CUEDataFragment";
    private static final boolean DEBUG = false;

    public static final String ARG_CUE_ENABLE_NAVIGATION_MENU = "arg:enable_navigation_menu";

    private CUEDataViewModel mCueDataViewModel;
    private AppCompatActivity mActivity;
    private int mRequestedOrientation;

    private final Observer<Boolean> mDownloadDataObserver = LiveDataUtils.createDumbObserver();
    /**
     * A null value is handled as a load failure, so subclasses only ever receive non-null data.
     */
    private final Observer<CUEData> mCueDataObserver = new Observer<CUEData>() {
        @Override
        public void onChanged(CUEData cueData) {
            if(cueData != null) {
                onCUEDataUpdate(cueData);
            } else {
                displayGenericErrorMessage();
            }
        }
    };

    @Override
    public void onDetach() {
        // Restores the orientation saved in onAttach; a finishing activity is left alone.
        if (!mActivity.isFinishing()) {
            mActivity.setRequestedOrientation(mRequestedOrientation);
        }
        // Dropped here so the detached fragment doesn't keep a reference to the activity.
        mActivity = null;
        super.onDetach();
    }

    protected void onCUEDataUpdate(CUEData data) {
    }

    protected void displayErrorMessage(String message) {
        final View view = getView();
        // Before the view exists, or after it is destroyed, the message is dropped silently.
        if(view == null) {
            return;
        }

        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    protected void displayGenericErrorMessage() {
        displayErrorMessage(getString(StringResources.cue_generic_error_message));
    }

    @CallSuper
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoping to the activity gives every fragment in it the same ViewModel and data.
        mCueDataViewModel = ViewModelProviders.of(requireActivity()).get(CUEDataViewModel.class);
        // Both subscriptions use the view lifecycle owner, so they stop when the view is
        // destroyed.
        LiveDataUtils.reObserve(
                mCueDataViewModel.getDownloadDataResult(),
                getViewLifecycleOwner(),
                mDownloadDataObserver
        );
        LiveDataUtils.reObserve(
                mCueDataViewModel.getCueData(),
                getViewLifecycleOwner(),
                mCueDataObserver
        );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be an AppCompatActivity, or this cast throws; the current orientation is
        // saved before portrait is forced so that onDetach can restore it.
        mActivity = (AppCompatActivity) context;
        mRequestedOrientation = mActivity.getRequestedOrientation();
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads getTitle on each resume, so subclasses that override it change the shown title.
        final ActionBar supportActionBar = mActivity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(getTitle());
        }
    }

    protected boolean hasNavigationMenu() {
        final Bundle args = getArguments();
        // Missing arguments or a missing key both mean no navigation menu.
        return args != null && args.getBoolean(ARG_CUE_ENABLE_NAVIGATION_MENU, false);
    }

    protected CUEDataViewModel getCueDataViewModel() {
        return mCueDataViewModel;
    }

    protected int getTitle() {
        return StringResources.cue_app_name;
    }

    protected void initToolbar(@NonNull View view) {
        final Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        // The toolbar becomes the action bar even when it is hidden below, and findViewById may
        // return null here.
        mActivity.setSupportActionBar(toolbar);
        if(!hasNavigationMenu()) {
            if(toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
            return;
        }

        final ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            prepareActionBar(actionBar);
        }
    }

    protected void prepareActionBar(ActionBar actionBar) {
        // Shows the up button with the menu icon and hides the title text.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(DrawableIds.cue_menu);
    }

    protected void setActionBarMode(boolean lightMode) {
        final ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            // Light mode uses cue_menu and dark mode uses cue_menu_dark.
            final @DrawableRes int iconId = lightMode ? DrawableIds.cue_menu : DrawableIds.cue_menu_dark;
            actionBar.setHomeAsUpIndicator(iconId);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Not consuming the back press leaves it to the default handling.
        return false;
    }
}
