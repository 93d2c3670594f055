package com.selrodor.live;

import android.net.Uri;

import com.selrodor.live.model.CUETone;

/**
 * Optional hook for the activity hosting a selfie cam: CUESelfieCamFragment tells it when a
 * selfie cam starts for a tone and what picture was shared.
 */
public interface SelfieCamListener {
    void onSelfieCamResult(Uri result);

    void onSelfieCamStarted(CUETone tone);
}
