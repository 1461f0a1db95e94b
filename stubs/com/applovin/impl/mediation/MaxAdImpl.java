// Stand-in for the AppLovin MAX SDK: a loaded ad, with the load rules the stand-in's ads share.
package com.applovin.impl.mediation;

import android.os.Handler;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public final class MaxAdImpl implements MaxAd {
    private final String mAdUnitId;
    private final MaxAdFormat mFormat;

    public MaxAdImpl(String adUnitId, MaxAdFormat format) {
        mAdUnitId = adUnitId;
        mFormat = format;
    }

    /** The error a load of this unit id ends in (an empty id), or null when it fills. */
    public static MaxError loadError(String adUnitId) {
        if (adUnitId != null && !adUnitId.trim().isEmpty()) return null;
        return new MaxErrorImpl(-5603, "Invalid ad unit id: the id is empty.");
    }

    public static void postLoad(Handler handler, Runnable result) {
        handler.postDelayed(result, AppLovinSdk.testLoadDelayMillis);
    }

    /**
     * Here the network is always AppLovin and revenue is fixed per unit, whereas the real SDK
     * reports the serving network and each impression's revenue.
     */
    @Override
    public String getNetworkName() { return "AppLovin"; }

    /** One impression's revenue in USD: an eCPM of 1.000 to 10.999 USD taken from the unit id, over 1000. */
    @Override
    public double getRevenue() { return (1000 + Math.floorMod(mAdUnitId.hashCode(), 10000)) / 1_000_000.0; }

    @Override
    public String getAdUnitId() { return mAdUnitId; }

    @Override
    public String getPlacement() { return null; }

    @Override
    public MaxAdFormat getFormat() { return mFormat; }
}
