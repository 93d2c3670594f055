/*
 * Onboarding invitation page. It resolves an InvitationListener from its host when attached and
 * clears it when detached. It makes links in its description tappable and passes submit-button
 * clicks on to that listener.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.selrodor.live.LayoutIds;
import com.selrodor.live.ViewIds;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.TextLinks;

@Keep
public class CUEInvitationFragment extends Fragment {

    /**
     * Implemented by CUEOnboardingFragment, which responds by moving its pager to item 1.
     */
    interface InvitationListener {
        void onInvitationSubmitClick();
    }

    private InvitationListener mListener;

    @Keep
    public static CUEInvitationFragment newInstance() {
        return new CUEInvitationFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = SupportFragmentUtils.getListener(this, InvitationListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.cue_fragment_onboarding_invitation, container, false);
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView description = view.findViewById(ViewIds.cue_onboarding_invitation_description);
        // The movement method lets the links that TextLinks.applyLinks puts in the text respond to
        // taps.
        description.setMovementMethod(LinkMovementMethod.getInstance());
        TextLinks.applyLinks(description);

        view.findViewById(ViewIds.cue_onboarding_invitation_submit)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the listener resolved in onAttach.
                        mListener.onInvitationSubmitClick();
                    }
                });
    }

}
