// Stand-in for the Google Mobile Ads SDK: entry point, with the load rules the stand-in's ads share.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;

public final class MobileAds {
    /** Test hook: loads answer after this many ms instead of on the next turn of the main looper. */
    public static long testLoadDelayMillis = 0;
    /** Test hook: the next rewarded show is closed before its reward is earned. */
    public static boolean testSkipNextReward = false;

    static final String DOMAIN = "com.google.android.gms.ads";

    private MobileAds() { }

    /** Nothing to start here: ads load without it. */
    public static void initialize(Context context) { }

    /** Test device ids change nothing here. */
    public static void setRequestConfiguration(RequestConfiguration configuration) { }

    /** The error a load of this unit id ends in (an empty id), or null when it fills. */
    static LoadAdError checkAdUnitId(String adUnitId) {
        // Every non-blank id fills here; the SDK can also fail with no fill.
        if (adUnitId != null && !adUnitId.trim().isEmpty()) return null;
        return new LoadAdError(1, "Invalid request: the ad unit id is empty.", DOMAIN, null, null);
    }

    /** One impression's revenue in micros of USD: an eCPM of 1.000 to 10.999 USD taken from the unit id. */
    static long valueMicros(String adUnitId) {
        // Fixed per unit id here; the SDK's value varies with each served ad.
        return 1000 + Math.floorMod(String.valueOf(adUnitId).hashCode(), 10000);
    }

    static void postLoad(Handler handler, Runnable result) {
        handler.postDelayed(result, testLoadDelayMillis);
    }

    /** Whether a rewarded show earns its reward; uses up testSkipNextReward. */
    static boolean takeReward() {
        boolean skip = testSkipNextReward;
        testSkipNextReward = false;
        return !skip;
    }
}
