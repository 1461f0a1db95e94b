// Stand-in for the Google Mobile Ads SDK: a full-screen ad's show events.
package com.google.android.gms.ads;

/**
 * Unlike the SDK's callback, this stub has no onAdImpression method.
 */
public abstract class FullScreenContentCallback {
    public void onAdClicked() { }
    public void onAdDismissedFullScreenContent() { }
    public void onAdFailedToShowFullScreenContent(AdError adError) { }
    public void onAdShowedFullScreenContent() { }
}
