// Stand-in for the Google Mobile Ads SDK: the load and show steps its full-screen ads share.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    /** How long a shown ad stays on screen before it is closed. */
    public static final long DISPLAY_MILLIS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ResponseInfo mResponseInfo;
    private final long mValueMicros;
    private FullScreenContentCallback mContentCallback;
    private OnPaidEventListener mPaidListener;
    private boolean mShown;

    protected FullScreenAd(String adUnitId) {
        mValueMicros = MobileAds.valueMicros(adUnitId);
        mResponseInfo = new ResponseInfo(mValueMicros);
    }

    protected static <T extends FullScreenAd> void deliver(String adUnitId, AdLoadCallback<T> callback, T ad) {
        LoadAdError error = MobileAds.checkAdUnitId(adUnitId);
        MobileAds.postLoad(new Handler(Looper.getMainLooper()), () -> {
            if (error != null) callback.onAdFailedToLoad(error);
            else callback.onAdLoaded(ad);
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() { return mContentCallback; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() { return mPaidListener; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { mPaidListener = listener; }
    public ResponseInfo getResponseInfo() { return mResponseInfo; }

    /** Shown, paid, then after DISPLAY_MILLIS the reward (if any) and the dismissal. An ad shows once. */
    protected void present(Activity activity, OnUserEarnedRewardListener rewardListener) {
        boolean rewarded = rewardListener != null && MobileAds.takeReward();
        mHandler.post(() -> {
            if (mShown || activity.isFinishing() || activity.isDestroyed()) {
                if (mContentCallback != null) {
                    mContentCallback.onAdFailedToShowFullScreenContent(mShown
                            ? new AdError(1, "The ad has already been shown.", MobileAds.DOMAIN)
                            : new AdError(3, "The activity is finishing.", MobileAds.DOMAIN));
                }
                return;
            }
            mShown = true;
            if (mContentCallback != null) mContentCallback.onAdShowedFullScreenContent();
            // The paid event fires as soon as the ad shows, with a fixed precision type, the
            // currency USD and the value fixed when the ad was built.
            if (mPaidListener != null) mPaidListener.onPaidEvent(new AdValue(1, "USD", mValueMicros));
            mHandler.postDelayed(() -> {
                if (rewarded) rewardListener.onUserEarnedReward(new RewardItem());
                if (mContentCallback != null) mContentCallback.onAdDismissedFullScreenContent();
            }, DISPLAY_MILLIS);
        });
    }
}
