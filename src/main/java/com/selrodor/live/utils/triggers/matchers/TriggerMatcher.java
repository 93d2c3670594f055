package com.selrodor.live.utils.triggers.matchers;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.CUETrigger;
import com.selrodor.live.model.CUETriggerable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Indexes one kind of service by trigger symbol, so that a heard tone is looked up with
 * {@code map.get(tone)}.
 */
abstract class TriggerMatcher<T extends CUETriggerable> {

    /**
     * A symbol carried by several services maps to the first of them in list order, as
     * CueHelper.findTrigger and UpnController pick the first match. Services without triggers
     * are left out.
     *
     * @return the index, or null when the data has no services or no list of this kind
     */
    public Map<String, T> match(CUEData data) {
        CUEServices services = data.getServices();
        List<T> items = services != null ? getItems(services) : null;
        if (items == null) {
            return null;
        }

        Map<String, T> map = new HashMap<>();
        for (T item : items) {
            CUETrigger[] triggers = item.getService().getTriggers();
            if (triggers == null) {
                continue;
            }
            for (CUETrigger trigger : triggers) {
                if (!map.containsKey(trigger.getSymbol())) {
                    map.put(trigger.getSymbol(), item);
                }
            }
        }
        return map;
    }

    abstract List<T> getItems(CUEServices services);
}
