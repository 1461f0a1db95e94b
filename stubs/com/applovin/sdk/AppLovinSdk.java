// Stand-in for the AppLovin MAX SDK: the SDK instance; works offline.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {
    /** Test hook: loads answer after this many ms instead of on the next turn of the main looper. */
    public static long testLoadDelayMillis = 0;
    /** Test hook: the next rewarded show is closed before its reward is earned. */
    public static boolean testSkipNextReward = false;

    private String mMediationProvider;

    private AppLovinSdk() { }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        // Ignores all its arguments and builds a fresh instance on every call, while the real SDK
        // hands back one shared instance.
        return new AppLovinSdk();
    }

    public String getMediationProvider() { return mMediationProvider; }
    public void setMediationProvider(String mediationProvider) { mMediationProvider = mediationProvider; }

    /**
     * Initialization never contacts a server and always reports success on the next main-looper
     * turn, with an empty configuration.
     */
    public void initializeSdk(SdkInitializationListener initListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (initListener != null) initListener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
