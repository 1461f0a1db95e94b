// Stand-in for the AppLovin MAX SDK: the load and show steps its full-screen ads share.
package com.applovin.impl.mediation;

import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

public abstract class MaxFullscreenAdImpl {
    /** How long a shown ad stays on screen before it is hidden. */
    public static final long DISPLAY_MILLIS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    private final MaxAdFormat mFormat;
    private MaxAdListener mAdListener;
    private MaxAdRevenueListener mRevenueListener;
    private MaxAd mReadyAd;

    protected MaxFullscreenAdImpl(String adUnitId, MaxAdFormat format) {
        mAdUnitId = adUnitId;
        mFormat = format;
    }

    public void setListener(MaxAdListener adListener) { mAdListener = adListener; }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        mRevenueListener = revenueListener;
    }

    /** Extra parameters change nothing here. */
    public void setLocalExtraParameter(String key, Object value) { }

    /**
     * Loads here fail only for an empty unit id, whereas the real SDK also fails on no fill or
     * network errors.
     */
    public void loadAd() {
        MaxError error = MaxAdImpl.loadError(mAdUnitId);
        MaxAdImpl.postLoad(mHandler, () -> {
            mReadyAd = error == null ? new MaxAdImpl(mAdUnitId, mFormat) : null;
            if (mAdListener == null) return;
            if (error != null) mAdListener.onAdLoadFailed(mAdUnitId, error);
            else mAdListener.onAdLoaded(mReadyAd);
        });
    }

    public boolean isReady() { return mReadyAd != null; }

    /** Displayed (rewarded: video started), revenue, then after DISPLAY_MILLIS (rewarded: completed, rewarded) hidden. */
    public void showAd() {
        MaxAd ad = mReadyAd;
        mReadyAd = null;
        MaxAdListener adListener = mAdListener;
        if (adListener == null) return;
        MaxRewardedAdListener video = adListener instanceof MaxRewardedAdListener ? (MaxRewardedAdListener) adListener : null;
        boolean rewarded = video != null && !AppLovinSdk.testSkipNextReward;
        if (video != null) AppLovinSdk.testSkipNextReward = false;
        mHandler.post(() -> {
            if (ad == null) {
                adListener.onAdDisplayFailed(null, new MaxErrorImpl(-24, "The ad is not ready to be shown."));
                return;
            }
            adListener.onAdDisplayed(ad);
            if (video != null) video.onRewardedVideoStarted(ad);
            if (mRevenueListener != null) mRevenueListener.onAdRevenuePaid(ad);
            // Here the ad hides itself after DISPLAY_MILLIS, whereas in the real SDK onAdHidden
            // comes when the user closes the ad.
            mHandler.postDelayed(() -> {
                if (rewarded) {
                    video.onRewardedVideoCompleted(ad);
                    video.onUserRewarded(ad, new MaxReward());
                }
                adListener.onAdHidden(ad);
            }, DISPLAY_MILLIS);
        });
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mReadyAd = null;
    }
}
