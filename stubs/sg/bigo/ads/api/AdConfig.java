// Stand-in for the Bigo Ads SDK: init settings.
package sg.bigo.ads.api;

public final class AdConfig {
    private AdConfig() { }

    public static final class Builder {
        /**
         * The setters discard their values and build returns an empty config, whereas the SDK's
         * builder keeps them for initialization.
         */
        public Builder setAppId(String appId) { return this; }
        public Builder setDebug(boolean debug) { return this; }
        public Builder setChannel(String channel) { return this; }
        public AdConfig build() { return new AdConfig(); }
    }
}
