/*
 * Carries only the disabled flag; the Crashlytics stub drops messages and exceptions when it is
 * set.
 */
package com.crashlytics.android.core;

/**
 * Stand-in for Crashlytics' CrashlyticsCore: only carries the disabled switch.
 */
public final class CrashlyticsCore {
    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public static final class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
