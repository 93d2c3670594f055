/*
 * Event made of a name and string params, built through Builder, where put adds or overwrites a
 * param and build wraps the result. build hands the builder's own map to the event, so puts made
 * after build also show up in that event.
 */
package com.selrodor.live.analytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent {
    public String getName() {
        return name;
    }

    public Map<String, String> getParams() {
        return params;
    }

    private final String name;
    private final Map<String, String> params;

    private AnalyticsEvent(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }

    public static class Builder {
        private final String name;
        private final Map<String, String> params = new HashMap<>();

        public Builder(String name) {
            this.name = name;
        }

        /**
         * A repeated key keeps the last value.
         */
        public Builder put(String key, String value) {
            this.params.put(key, value);
            return this;
        }

        public AnalyticsEvent build() {
            return new AnalyticsEvent(this.name, params);
        }
    }
}
