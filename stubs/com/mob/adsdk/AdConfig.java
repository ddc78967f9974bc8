// Stand-in for the Mob ad SDK's configuration.
package com.mob.adsdk;

public class AdConfig {
    private final String appId;
    private final boolean multiProcess;

    private AdConfig(Builder builder) {
        appId = builder.appId;
        multiProcess = builder.multiProcess;
    }

    public static class Builder {
        private String appId;
        private boolean multiProcess;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder multiProcess(boolean multiProcess) {
            this.multiProcess = multiProcess;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(this);
        }
    }
}
