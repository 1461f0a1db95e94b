// Stand-in for the Pangle SDK: the load and show steps the stand-in's ads share.
package com.bytedance.sdk.openadsdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionCallback;

public abstract class PAGAd {
    /** How long a shown full-screen ad stays on screen before it is dismissed. */
    public static final long DISPLAY_MILLIS = 1000;

    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected final Context mContext = PAGSdk.getContext();
    protected PAGAdInteractionCallback mInteraction;
    private boolean mShown;

    /** The error a load of this slot id ends in (no init yet, or an empty id), or null when it fills. */
    protected static PAGErrorModel loadError(String slotId) {
        if (PAGSdk.getContext() == null) return new PAGErrorModel(4001, "The SDK is not initialized.");
        if (slotId == null || slotId.trim().isEmpty()) return new PAGErrorModel(40006, "The slot id is empty.");
        return null;
    }

    protected static void post(Runnable result) { new Handler(Looper.getMainLooper()).post(result); }

    /** Showed, then after DISPLAY_MILLIS the reward (or its failure) for rewarded ads and the dismissal. */
    protected void present(Activity activity) {
        PAGAdInteractionCallback callback = mInteraction;
        // The skip hook is read and cleared when show is called, not when the dismissal fires, and
        // only shows with a rewarded callback consume it.
        boolean rewarded = !(callback instanceof PAGRewardedAdInteractionCallback && PAGSdk.testSkipNextReward);
        if (callback instanceof PAGRewardedAdInteractionCallback) PAGSdk.testSkipNextReward = false;
        mHandler.post(() -> {
            if (callback == null) return;
            if (mShown || activity.isFinishing() || activity.isDestroyed()) {
                callback.onAdShowFailed(new PAGErrorModel(-1, mShown ? "The ad has already been shown." : "The activity is finishing."));
                return;
            }
            mShown = true;
            callback.onAdShowed();
            mHandler.postDelayed(() -> {
                if (callback instanceof PAGRewardedAdInteractionCallback) {
                    PAGRewardedAdInteractionCallback video = (PAGRewardedAdInteractionCallback) callback;
                    if (rewarded) video.onUserEarnedReward(new PAGRewardItem());
                    else video.onUserEarnedRewardFail(new PAGErrorModel(-2, "The video was closed before its end."));
                }
                callback.onAdDismissed();
            }, DISPLAY_MILLIS);
        });
    }
}
