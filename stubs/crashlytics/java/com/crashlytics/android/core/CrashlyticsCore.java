// Stand-in for Crashlytics' core kit (com.crashlytics.android.core.CrashlyticsCore, not served by
// any registry): holds whether crash reporting is disabled.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }

    private final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
