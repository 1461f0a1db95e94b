// Stand-in for the Google Mobile Ads SDK: a failed load.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain, AdError cause, ResponseInfo responseInfo) {
        // Cause and responseInfo are dropped here; the SDK keeps them.
        super(code, message, domain);
    }
}
