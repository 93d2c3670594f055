package com.selrodor.live.utils.triggers.matchers;

import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.lightshow.LightShow;

import java.util.List;

/**
 * Maps each trigger symbol to one of the data's light shows.
 */
public final class LightShowMatcher extends TriggerMatcher<LightShow> {
    @Override
    List<LightShow> getItems(CUEServices services) {
        return services.getLightShows();
    }
}
