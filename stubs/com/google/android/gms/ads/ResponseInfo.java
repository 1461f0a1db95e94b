// Stand-in for the Google Mobile Ads SDK: what answered a load.
package com.google.android.gms.ads;

import java.util.UUID;

public final class ResponseInfo {
    private final String mResponseId = UUID.randomUUID().toString();
    private final AdapterResponseInfo mLoadedAdapter = new AdapterResponseInfo("AdMob Network");

    public String getResponseId() { return mResponseId; }
    public AdapterResponseInfo getLoadedAdapterResponseInfo() { return mLoadedAdapter; }
}
