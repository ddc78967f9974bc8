// Stand-in for the Mob news SDK's configuration.
package com.mob.newssdk;

public class NewsConfig {
    private final String appId;

    private NewsConfig(Builder builder) {
        appId = builder.appId;
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public NewsConfig build() {
            return new NewsConfig(this);
        }
    }
}
