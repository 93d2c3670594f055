package com.selrodor.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.CUEOnboardingFragment;
import com.selrodor.live.fragments.CUESelfieCamFragment;
import com.selrodor.live.fragments.CUETriviaInstructionsFragment;
import com.selrodor.live.fragments.CUEUpnFragment;
import com.selrodor.live.fragments.CueDataFragment;
import com.selrodor.live.fragments.ToneFragment;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.CUETriggerable;
import com.selrodor.live.source.StringPair;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.helpers.CueHelper;
import com.selrodor.live.utils.helpers.PermissionGate;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.live.viewmodel.CUEToneViewModel;
import com.selrodor.live.viewmodel.CUEViewModelFactory;

/**
 * Host of the CUE screens, declared in cue_activity_main as cue_fragment. It shows one screen at a
 * time in its child container, is the permission controller and controller holder of the screens,
 * and while tone listening is on opens the screen that each heard tone asks for.
 */
@Keep
public class CUEFragment extends Fragment implements CUEPermissionController, CUEControllerHolder {

    private static final int REQUEST_PERMISSIONS = 1;

    private LiveData<CUEData> mCueData;
    private CUEToneViewModel mToneViewModel;
    /**
     * Screens start and stop listening in their own onResume and onPause, and the next screen may
     * resume before the last one pauses, so listening is on while this count is above zero.
     */
    private int mListeningCount;
    /**
     * Observing again hands back the last tone; it is not opened a second time.
     */
    private CUETone mLastTone;
    /**
     * The trigger of CUEActivity.EXTRA_CUE_TRIGGER, submitted once listening is on and data is
     * loaded, since tones only match against loaded data.
     */
    private String mPendingTrigger;

    private final Observer<CUETone> mToneObserver = new Observer<CUETone>() {
        @Override
        public void onChanged(CUETone tone) {
            if (tone != null && tone != mLastTone) {
                mLastTone = tone;
                openScreen(tone);
            }
        }
    };

    /**
     * Registered after the tone observer, so the tone live data has seen the data first.
     */
    private final Observer<CUEData> mTriggerSubmitter = new Observer<CUEData>() {
        @Override
        public void onChanged(CUEData data) {
            if (data != null) {
                mCueData.removeObserver(this);
                mToneViewModel.processTone(mPendingTrigger);
                mPendingTrigger = null;
            }
        }
    };

    @Keep
    public CUEFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's <fragment> tag gives the root view its own id, so the container is a child.
        final FrameLayout root = new FrameLayout(inflater.getContext());
        final FrameLayout screenContainer = new FrameLayout(inflater.getContext());
        screenContainer.setId(ViewIds.cue_fragment_container);
        root.addView(screenContainer);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity activity = requireActivity();
        final CUEDataViewModel dataViewModel = ViewModelProviders.of(activity).get(CUEDataViewModel.class);
        mCueData = dataViewModel.getCueData();
        final Intent intent = activity.getIntent();
        CueHelper.saveApiKey(activity, intent.getStringExtra(CUEActivity.EXTRA_CUE_API_KEY));
        mToneViewModel = ViewModelProviders.of(activity, new CUEViewModelFactory(dataViewModel))
                .get(CUEToneViewModel.class);
        if (savedInstanceState != null) {
            return;
        }

        mPendingTrigger = intent.getStringExtra(CUEActivity.EXTRA_CUE_TRIGGER);
        dataViewModel.fetch(false);
        // The configuration for the key is downloaded at start; once it is saved, the data reloads.
        // A failed download leaves the stored or bundled data as it is.
        dataViewModel.getDownloadDataResult().observe(this, saved -> {
            if (Boolean.TRUE.equals(saved)) {
                dataViewModel.fetch(true);
            }
        });
        dataViewModel.downloadJSONToFile(new StringPair(CueHelper.getEndpointUrl(activity),
                getString(StringResources.cue_data_json_file)));
        if (PermissionGate.create(activity).hasAcceptedTerms()) {
            switchFragment(CUELightShowFragment.newInstance());
        } else {
            switchFragment(CUEOnboardingFragment.newInstance());
        }
    }

    /**
     * Replaces the shown screen, dropping the screens that tones opened over it.
     */
    public void switchFragment(Fragment fragment) {
        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showScreen(fragment, false);
    }

    /**
     * Screens read the drawer flag from their own arguments, so it is passed on from the intent.
     */
    private void showScreen(Fragment fragment, boolean addToBackStack) {
        final Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        args.putBoolean(CueDataFragment.ARG_CUE_ENABLE_NAVIGATION_MENU, requireActivity().getIntent()
                .getBooleanExtra(CUEActivity.EXTRA_CUE_ENABLE_NAVIGATION_MENU, false));
        fragment.setArguments(args);
        SupportFragmentUtils.replaceFragment(getChildFragmentManager(), ViewIds.cue_fragment_container,
                fragment, fragment.getClass().getSimpleName(), addToBackStack);
    }

    /**
     * Empty, live and ignored tones have type 0 and open nothing. A running screen (a show or
     * game under way) is not replaced; the Live screen plays a light-show tone itself.
     */
    private void openScreen(CUETone tone) {
        final Fragment current = getChildFragmentManager().findFragmentById(ViewIds.cue_fragment_container);
        if (tone.getType() == CUETriggerable.TYPE_LIGHT_SHOW && current instanceof CUELightShowFragment) {
            ((CUELightShowFragment) current).playTone(tone);
            return;
        }
        if (current instanceof ToneFragment && ((ToneFragment) current).isRunning()) {
            return;
        }

        final Fragment screen;
        switch (tone.getType()) {
            case CUETriggerable.TYPE_UPN:
                screen = CUEUpnFragment.newInstance(tone);
                break;
            case CUETriggerable.TYPE_LIGHT_SHOW:
                screen = CUELightShowFragment.newInstance(tone);
                break;
            case CUETriggerable.TYPE_SELFIE_CAM:
                screen = CUESelfieCamFragment.newInstance(tone);
                break;
            case CUETriggerable.TYPE_TRIVIA:
                screen = CUETriviaInstructionsFragment.newInstance(tone);
                break;
            default:
                return;
        }
        showScreen(screen, true);
    }

    @Override
    public void startToneListening() {
        if (mListeningCount++ == 0) {
            mToneViewModel.getTrigger().observe(this, mToneObserver);
            if (mPendingTrigger != null) {
                mCueData.observe(this, mTriggerSubmitter);
            }
        }
    }

    @Override
    public void stopToneListening() {
        if (--mListeningCount == 0) {
            mToneViewModel.getTrigger().removeObserver(mToneObserver);
        }
    }

    @Override
    public void requestPermissions(String[] permissions) {
        requestPermissions(permissions, REQUEST_PERMISSIONS);
    }

    @Override
    public void onPermissionsAccepted() {
        // Onboarding is done: recorded so the next start skips it.
        PermissionGate.create(requireContext()).setAcceptedTerms();
        switchFragment(CUELightShowFragment.newInstance());
    }
}
