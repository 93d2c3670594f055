package com.selrodor.live.utils.triggers.matchers;

import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.upn.CUEUpnContainer;

import java.util.List;

/**
 * Maps each trigger symbol to one of the data's UPNs.
 */
public final class UpnMatcher extends TriggerMatcher<CUEUpnContainer> {
    @Override
    List<CUEUpnContainer> getItems(CUEServices services) {
        return services.getUpns();
    }
}
