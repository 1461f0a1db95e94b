// Stand-in for the Google Mobile Ads SDK: what answered a load, with the ad's estimated value in its extras.
package com.google.android.gms.ads;

import android.os.Bundle;
import java.util.UUID;

public final class ResponseInfo {
    /**
     * A random id per object here; the SDK takes it from the ad response.
     */
    private final String mResponseId = UUID.randomUUID().toString();
    private final AdapterResponseInfo mLoadedAdapter = new AdapterResponseInfo("AdMob Network");
    private final Bundle mExtras = new Bundle();

    /** The extras hold the value of one impression: value (micros), currency, precision_num (1, estimated). */
    public ResponseInfo(long valueMicros) {
        mExtras.putLong("value", valueMicros);
        mExtras.putString("currency", "USD");
        mExtras.putInt("precision_num", 1);
    }

    public String getResponseId() { return mResponseId; }
    public AdapterResponseInfo getLoadedAdapterResponseInfo() { return mLoadedAdapter; }
    public Bundle getResponseExtras() { return mExtras; }
}
