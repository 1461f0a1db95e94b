// Stand-in for the AppLovin MAX SDK: an app-open ad.
package com.applovin.mediation.ads;

import com.applovin.impl.mediation.MaxFullscreenAdImpl;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;

public class MaxAppOpenAd extends MaxFullscreenAdImpl {
    /**
     * The sdk argument is ignored here.
     */
    public MaxAppOpenAd(String adUnitId, AppLovinSdk sdk) { super(adUnitId, MaxAdFormat.APP_OPEN); }
}
