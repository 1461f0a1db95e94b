// Stand-in for the AppLovin MAX SDK: a loaded ad.
package com.applovin.mediation;

/**
 * The real interface declares more getters, such as getCreativeId and getRevenuePrecision.
 */
public interface MaxAd {
    String getNetworkName();
    double getRevenue();
    String getAdUnitId();
    String getPlacement();
    MaxAdFormat getFormat();
}
