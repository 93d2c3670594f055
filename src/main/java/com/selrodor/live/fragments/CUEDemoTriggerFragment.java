/*
 * A demo page that passes each CUEData update, with the demo type from its arguments, to a
 * ResourceUrlViewModel shared across the activity, then waits for that model's string result.
 * While it waits, a Lottie animation plays no further than frame 120. When mTriggerObserver gets a
 * non-null result, it stores the result and plays frames 120 to 180 once; the end of that run
 * enables the submit button and switches both texts to the ready state. A press notifies the host,
 * saves the current volume and queues the result as a CUEEngine trigger. onStart turns engine
 * transmitting on, and onStop turns it off and restores the saved volume.
 */
package com.selrodor.live.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.airbnb.lottie.LottieAnimationView;
import com.selrodor.engine.CUEEngine;
import com.selrodor.live.LayoutIds;
import com.selrodor.live.RawIds;
import com.selrodor.live.StringResources;
import com.selrodor.live.ViewIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.helpers.AudioVolume;
import com.selrodor.live.viewmodel.ResourceUrlViewModel;

/**
 * Demo page that waits for a trigger and lets the user play it as a demo track.
 */
@Keep
public class CUEDemoTriggerFragment extends CueCameraFragment {

    private static final String BUNDLE_ARG_DEMO_TYPE = "cue:demo_type";
    /**
     * Milliseconds the submit button stays disabled after a press, before mEnableDemoButton is run
     * on the main looper.
     */
    private static final long BUTTON_DISABLED_DELAY = 1500;

    /**
     * Resolved from the host through SupportFragmentUtils.getListener in onAttach and cleared in
     * onDetach; it receives the trigger string on every submit press.
     */
    interface DemoLoadingListener {
        void onDemoLoadingFinished(String url);
    }

    private LottieAnimationView mIconImage;
    private TextView mDemoTitle;
    private TextView mDemoDescription;
    private View mDemoSubmitButton;
    private String mTriggerUri;

    /**
     * Posted by the click handler with BUTTON_DISABLED_DELAY so the button comes back after the
     * delay, not at once.
     */
    private final Runnable mEnableDemoButton = new Runnable() {
        @Override
        public void run() {
            mDemoSubmitButton.setEnabled(true);
        }
    };
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    private ResourceUrlViewModel mViewModel;
    private DemoLoadingListener mListener;
    /**
     * Volume read just before a track is queued, and overwritten on every play; null means onStop
     * has nothing to restore.
     */
    private Integer mPreviousVolume = null;

    @Keep
    static CUEDemoTriggerFragment newInstance(int demoType) {
        CUEDemoTriggerFragment fragment = new CUEDemoTriggerFragment();
        Bundle args = new Bundle(1);
        args.putInt(BUNDLE_ARG_DEMO_TYPE, demoType);
        fragment.setArguments(args);
        return fragment;
    }

    private synchronized void playDemoTrack(String trackId) {
        // requireContext throws when the fragment is not attached, so a late call returns here
        // without saving a volume or queuing anything.
        if (!isAdded()) return;

        mPreviousVolume = AudioVolume.getVolume(requireContext());
        CUEEngine.getInstance().queueTrigger(trackId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity rather than the fragment, so every fragment of the same activity
        // that asks for ResourceUrlViewModel gets this instance and its result.
        mViewModel = ViewModelProviders.of(requireActivity()).get(ResourceUrlViewModel.class);
        final LiveData<String> data = mViewModel.getResult();
        LiveDataUtils.reObserve(data, getViewLifecycleOwner(), mTriggerObserver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = SupportFragmentUtils.getListener(this, DemoLoadingListener.class);
    }

    @Override
    protected int getCameraType() {
        return Integer.MIN_VALUE;
    }

    @Override
    protected void onCUEDataUpdate(CUEData data) {
        final Bundle args = getArguments();
        // Reads the value stored by newInstance; the view model gets it with every data update.
        final int demoType = args.getInt(BUNDLE_ARG_DEMO_TYPE);
        mViewModel.submit(data, demoType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.cue_fragment_demo_page, container, false);
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // transmitting stays enabled while the demo page is started
        CUEEngine.getInstance().setTransmittingEnabled(true);
    }

    @Override
    public void onStop() {
        // Restores only if a track was played since the last stop, then clears the field so a
        // later stop doesn't restore a stale value.
        if (mPreviousVolume != null) {
            AudioVolume.restoreVolume(requireContext(), mPreviousVolume);
            mPreviousVolume = null;
        }
        CUEEngine.getInstance().setTransmittingEnabled(false);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mIconImage = view.findViewById(ViewIds.cue_demo_image);
        mIconImage.setAnimation(RawIds.cue_demo_loading);
        if (mTriggerUri == null) {
            // No trigger yet, so limit the animation to its first frames
            mIconImage.addLottieOnCompositionLoadedListener(new com.airbnb.lottie.LottieOnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(com.airbnb.lottie.LottieComposition composition) {
                    // Checked again because the result can arrive before the composition loads;
                    // without this the cap of 120 would overwrite the 120 to 180 range the
                    // observer set.
                    if (mTriggerUri == null) {
                        mIconImage.setMaxFrame(120);
                    }
                }
            });
        }
        // Fires when a run of the animation ends; the button is enabled only if a trigger has
        // arrived by then.
        mIconImage.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The animation has finished
                mDemoSubmitButton.setEnabled(mTriggerUri != null);
                mDemoTitle.setText(StringResources.cue_demo_ready);
                mDemoDescription.setText(StringResources.cue_demo_ready_description);
            }
        });
        mDemoTitle = view.findViewById(ViewIds.cue_demo_title);
        mDemoTitle.setText(StringResources.cue_demo_loading);
        mDemoDescription = view.findViewById(ViewIds.cue_demo_description);
        mDemoDescription.setText(StringResources.cue_demo_loading_description);

        mDemoSubmitButton = view.findViewById(ViewIds.cue_demo_submit);
        mDemoSubmitButton.setEnabled(false); // Disabled until we have a URL
        mDemoSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifies the host first, then disables the button so repeated taps can't queue
                // the trigger again until mEnableDemoButton runs.
                mListener.onDemoLoadingFinished(mTriggerUri);
                mDemoSubmitButton.setEnabled(false);
                playDemoTrack(mTriggerUri);
                mUiHandler.postDelayed(mEnableDemoButton, BUTTON_DISABLED_DELAY);
            }
        });
    }

    /* Update UI once data is available. */
    private final Observer<String> mTriggerObserver = new Observer<String>() {
        @Override
        public void onChanged(String data) {
            // A null result still clears mTriggerUri but leaves the animation as it is.
            final boolean hasData = data != null;
            mTriggerUri = data;
            if (hasData) {
                // Cancelling first lets the new frame range start fresh; a repeat count of 0 makes
                // it play once, so onAnimationEnd fires and enables the button.
                mIconImage.cancelAnimation();

                mIconImage.setRepeatCount(0);
                // play the remaining frames of the animation once
                mIconImage.setMinAndMaxFrame(120, 180);
                mIconImage.playAnimation();
            }
        }
    };

    @Override
    public boolean isRunning() {
        return false;
    }

}
