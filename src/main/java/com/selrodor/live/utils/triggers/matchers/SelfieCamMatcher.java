package com.selrodor.live.utils.triggers.matchers;

import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.selfiecam.SelfieCam;

import java.util.List;

/**
 * Maps each trigger symbol to one of the data's selfie cams.
 */
public final class SelfieCamMatcher extends TriggerMatcher<SelfieCam> {
    @Override
    List<SelfieCam> getItems(CUEServices services) {
        return services.getSelfieCams();
    }
}
