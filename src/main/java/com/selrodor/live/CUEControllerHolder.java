package com.selrodor.live;

/**
 * Implemented by the host of the CUE screens (see CUEFragment). Screens that react to tones call
 * these from onResume and onPause, so tone listening runs only while one of them is shown.
 */
public interface CUEControllerHolder {
    void startToneListening();

    void stopToneListening();
}
