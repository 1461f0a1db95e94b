// Stand-in for the AppLovin MAX SDK: a rewarded ad (its listener is a MaxRewardedAdListener).
package com.applovin.mediation.ads;

import android.app.Activity;
import com.applovin.impl.mediation.MaxFullscreenAdImpl;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;

public class MaxRewardedAd extends MaxFullscreenAdImpl {
    private MaxRewardedAd(String adUnitId) { super(adUnitId, MaxAdFormat.REWARDED); }

    public static MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        // Returns a new ad on every call and ignores the sdk and activity, unlike MAX, which
        // reuses one instance per ad unit id.
        return new MaxRewardedAd(adUnitId);
    }
}
