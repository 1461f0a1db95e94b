// Stand-in for the `attribution` SDK: the start settings.
package attribution.model;

public class Config {
    public final String appToken;
    public final String environment;
    public final boolean sendInBackground;

    Config(Builder builder) {
        appToken = builder.appToken;
        environment = builder.environment;
        sendInBackground = builder.sendInBackground;
    }

    public static class Builder {
        private String appToken;
        private String environment;
        private boolean sendInBackground;

        public Builder appToken(String appToken) {
            this.appToken = appToken;
            return this;
        }

        public Builder environment(String environment) {
            this.environment = environment;
            return this;
        }

        public Builder sendInBackground(boolean sendInBackground) {
            this.sendInBackground = sendInBackground;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
