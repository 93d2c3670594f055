/*
 * Base for fragments that receive a CUETone through the arguments bundle. getTone returns null
 * when the tone is absent, unless a subclass overrides isToneRequired to return true; then a
 * missing bundle or tone throws. clearTone removes the tone, so later getTone calls treat it as
 * absent.
 */
package com.selrodor.live.fragments;

import android.os.Bundle;

import com.selrodor.live.model.CUETone;

public abstract class ToneFragment extends CueDataFragment {

    protected static final String BUNDLE_ARG_TONE = "cue:tone";

    public abstract boolean isRunning();

    public void clearTone() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.remove(BUNDLE_ARG_TONE);
        }
    }

    protected CUETone getTone() {
        Bundle args = getArguments();
        if (isToneRequired()) {
            if (args == null) {
                throw new IllegalStateException("Missed mandatory argument " + BUNDLE_ARG_TONE);
            } else {
                CUETone cueTone = args.getParcelable(BUNDLE_ARG_TONE);
                if (cueTone != null) {
                    return cueTone;
                }
                throw new IllegalArgumentException(BUNDLE_ARG_TONE + " shouldn't be null");
            }
        } else {
            return args != null ? args.<CUETone>getParcelable(BUNDLE_ARG_TONE) : null;
        }
    }

    protected boolean isToneRequired() {
        return false;
    }
}
