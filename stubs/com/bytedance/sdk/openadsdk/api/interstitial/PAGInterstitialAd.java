// Stand-in for the Pangle SDK: an interstitial ad.
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;
import com.bytedance.sdk.openadsdk.api.PAGAd;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

public final class PAGInterstitialAd extends PAGAd {
    private PAGInterstitialAd() { }

    /**
     * Nothing is fetched: whether loadError gives an error for the slot alone decides the
     * callback.
     */
    public static void loadAd(String slotId, PAGInterstitialRequest request, PAGInterstitialAdLoadCallback callback) {
        PAGErrorModel error = loadError(slotId);
        post(() -> {
            if (error != null) callback.onError(error);
            else callback.onAdLoaded(new PAGInterstitialAd());
        });
    }

    public void setAdInteractionCallback(PAGInterstitialAdInteractionCallback callback) {
        mInteraction = callback;
    }

    public void show(Activity activity) { present(activity); }
}
