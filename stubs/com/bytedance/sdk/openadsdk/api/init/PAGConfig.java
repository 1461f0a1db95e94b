// Stand-in for the Pangle SDK: init settings.
package com.bytedance.sdk.openadsdk.api.init;

public final class PAGConfig {
    private final String mAppId;

    private PAGConfig(String appId) { mAppId = appId; }
    public String getAppId() { return mAppId; }

    public static final class Builder {
        private String mAppId;

        public Builder appId(String appId) {
            mAppId = appId;
            return this;
        }

        /**
         * Ignored in this stub; the Pangle builder turns SDK debug logging on or off with it.
         */
        public Builder debugLog(boolean debugLog) { return this; }
        public PAGConfig build() { return new PAGConfig(mAppId); }
    }
}
