/*
 * Shows one onboarding page for a permission group. newInstance stores the group's flag, its
 * permissions, the page position and the page count in the arguments. onViewCreated picks the
 * animation, background and texts from the first permission, and wires submit (and skip, when the
 * flag is false) to the host's OnboardingListener along with the page's permissions and position.
 * The listener is resolved in onAttach and cleared in onDetach.
 */
package com.selrodor.live.fragments;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.selrodor.live.ColorRes;
import com.selrodor.live.DrawableIds;
import com.selrodor.live.RawIds;
import com.selrodor.live.StringResources;
import com.selrodor.live.ViewIds;
import com.selrodor.live.LayoutIds;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.helpers.PermissionGate;

import java.util.Arrays;

public class OnboardingPageFragment extends Fragment {

    /**
     * Implemented by the host found in onAttach; each callback gets the page's full permission
     * array and its position.
     */
    interface OnboardingListener {
        void onPageSubmitClick(String[] perms, int position);
        void onPageSkipClick(String[] perms, int position);
    }

    private OnboardingListener mListener;

    static OnboardingPageFragment newInstance(PermissionGate.PermissionGroup permissionGroup, int position, int pages) {

        final Bundle args = new Bundle(8);
        // The group's hasGranted value is stored under "arg:required" and later decides whether
        // skip is shown.
        args.putBoolean("arg:required", permissionGroup.hasGranted);
        args.putStringArray("arg:perm", permissionGroup.permissions);
        args.putInt("arg:position", position);
        args.putInt("arg:pages", pages);

        OnboardingPageFragment fragment = new OnboardingPageFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        mListener = SupportFragmentUtils.getListener(this, OnboardingListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.cue_fragment_onboarding_page, container, false);
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = getArguments();
        // Arguments come only from newInstance; a missing permission array throws instead of
        // showing an empty page.
        final String[] permissions = args.getStringArray("arg:perm");
        if(permissions == null) {
            throw new IllegalArgumentException("arg:perm shouldn't be null");
        }

        // Defaults to true when absent, which keeps skip hidden.
        final boolean required = args.getBoolean("arg:required", true);

        final LottieAnimationView animationView = view.findViewById(ViewIds.cue_onboarding_image);
        final TextView title = view.findViewById(ViewIds.cue_onboarding_title);
        final TextView description = view.findViewById(ViewIds.cue_onboarding_description);
        final Button submit = view.findViewById(ViewIds.cue_onboarding_submit);

        // Only the first permission picks the resources, so {RECORD_AUDIO, CAMERA} shows the mic
        // page; an unrecognised first entry throws below.
        switch (permissions[0]) {
            case Manifest.permission.CAMERA:
                animationView.setAnimation(RawIds.cue_onboard_camera);
                animationView.setBackgroundResource(
                        ColorRes.cue_onboarding_image_background_camera
                );
                title.setText(StringResources.cue_onboarding_title_camera);
                description.setText(StringResources.cue_onboarding_description_camera);
                submit.setText(StringResources.cue_onboarding_submit_camera);
                break;
            // Storage reuses the camera animation, colour and texts.
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                animationView.setAnimation(RawIds.cue_onboard_camera);
                animationView.setBackgroundResource(
                        ColorRes.cue_onboarding_image_background_camera
                );
                title.setText(StringResources.cue_onboarding_title_camera);
                description.setText(StringResources.cue_onboarding_description_camera);
                submit.setText(StringResources.cue_onboarding_submit_camera);
                break;
            case Manifest.permission.RECORD_AUDIO:
                animationView.setAnimation(RawIds.cue_onboard_mic);
                animationView.setBackgroundResource(
                        ColorRes.cue_onboarding_image_background_mic
                );
                title.setText(StringResources.cue_onboarding_title_mic);
                description.setText(StringResources.cue_onboarding_description_mic);
                submit.setText(StringResources.cue_onboarding_submit_mic);
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                // Location uses a static drawable instead of an animation, together with the
                // notification texts.
                animationView.setImageResource(DrawableIds.cue_onboarding_notification);
                animationView.setBackgroundResource(
                        ColorRes.cue_onboarding_image_background_notification
                );
                title.setText(StringResources.cue_onboarding_title_notifications);
                description.setText(StringResources.cue_onboarding_description_notifications);
                submit.setText(StringResources.cue_onboarding_submit_notifications);
                break;
            // "event" is matched as a plain string, not an Android permission.
            case "event":
                animationView.setAnimation(RawIds.cue_onboard_event);
                animationView.setBackgroundResource(
                        ColorRes.cue_onboarding_image_background_event
                );
                title.setText(StringResources.cue_onboarding_title_event);
                description.setText(StringResources.cue_onboarding_description_event);
                submit.setText(StringResources.cue_onboarding_submit_event);
                break;
            default:
                throw new IllegalArgumentException(
                        "Fail to find resources for permissions " +
                                Arrays.toString(permissions));
        }

        final int position = args.getInt("arg:position");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is cleared in onDetach, so this relies on clicks arriving only while
                // the fragment is attached.
                mListener.onPageSubmitClick(permissions, position);
            }
        });

        final View skip = view.findViewById(ViewIds.cue_onboarding_skip);
        // Only when the flag is false does skip become visible and clickable; otherwise it keeps
        // its layout state and gets no listener.
        if(!required) {
            skip.setVisibility(View.VISIBLE);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onPageSkipClick(permissions, position);
                }
            });
        }
    }
}
