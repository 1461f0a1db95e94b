// Stand-in for the Adjust SDK (v4): starts offline; no attribution arrives unless a test gives one.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Adjust {
    private static AdjustConfig sConfig;
    private static AdjustAttribution sAttribution;

    /** Starts the SDK; a config without an app token is refused, as the SDK does. */
    public static void onCreate(AdjustConfig config) {
        if (config.appToken == null || config.appToken.isEmpty()) return;
        sConfig = config;
        log("onCreate " + config.appToken + " " + config.environment);
        deliver();
    }

    /**
     * This only logs here, whereas in the real SDK onResume and onPause drive session tracking.
     */
    public static void onResume() {
        log("onResume");
    }

    public static void onPause() {
        log("onPause");
    }

    /** Test hook: the attribution the Adjust servers would send; it reaches the started config's listener. */
    public static void setAttribution(AdjustAttribution attribution) {
        sAttribution = attribution;
        deliver();
    }

    private static void deliver() {
        AdjustConfig config = sConfig;
        AdjustAttribution attribution = sAttribution;
        if (config == null || attribution == null || config.mAttributionListener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> config.mAttributionListener.onAttributionChanged(attribution));
    }

    private static void log(String message) {
        if (sConfig != null && sConfig.logLevel == LogLevel.DEBUG) Log.d("Adjust", message);
    }
}
