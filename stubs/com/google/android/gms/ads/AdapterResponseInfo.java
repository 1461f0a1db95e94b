// Stand-in for the Google Mobile Ads SDK: the ad source that filled a load.
package com.google.android.gms.ads;

public final class AdapterResponseInfo {
    private final String mAdSourceName;

    AdapterResponseInfo(String adSourceName) { mAdSourceName = adSourceName; }
    public String getAdSourceName() { return mAdSourceName; }
}
