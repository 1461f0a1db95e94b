// Stand-in for the Pangle SDK: a rewarded ad.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;
import com.bytedance.sdk.openadsdk.api.PAGAd;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

public final class PAGRewardedAd extends PAGAd {
    private PAGRewardedAd() { }

    /**
     * Nothing is fetched: whether loadError gives an error for the slot alone decides the
     * callback.
     */
    public static void loadAd(String slotId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        PAGErrorModel error = loadError(slotId);
        post(() -> {
            if (error != null) listener.onError(error.getErrorCode(), error.getErrorMessage());
            else listener.onAdLoaded(new PAGRewardedAd());
        });
    }

    public void setAdInteractionCallback(PAGRewardedAdInteractionCallback callback) {
        mInteraction = callback;
    }

    public void show(Activity activity) { present(activity); }
}
