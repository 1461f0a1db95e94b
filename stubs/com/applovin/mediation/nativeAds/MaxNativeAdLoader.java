// Stand-in for the AppLovin MAX SDK: loads native ads, each rendered into a view; revenue comes once that view is on screen.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.impl.mediation.MaxAdImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxNativeAdLoader {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    private final Context mContext;
    private MaxNativeAdListener mNativeListener;
    private MaxAdRevenueListener mRevenueListener;

    /**
     * The sdk argument is not stored or used, unlike MAX, which ties the loader to the SDK
     * instance it is given.
     */
    public MaxNativeAdLoader(String adUnitId, AppLovinSdk sdk, Context context) {
        mAdUnitId = adUnitId;
        mContext = context;
    }

    public void setNativeAdListener(MaxNativeAdListener nativeAdListener) {
        mNativeListener = nativeAdListener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        mRevenueListener = revenueListener;
    }

    public void loadAd() {
        MaxError error = MaxAdImpl.loadError(mAdUnitId);
        MaxAdImpl.postLoad(mHandler, () -> {
            if (mNativeListener == null) return;
            if (error != null) {
                mNativeListener.onNativeAdLoadFailed(mAdUnitId, error);
                return;
            }
            MaxAd nativeAd = new MaxAdImpl(mAdUnitId, MaxAdFormat.NATIVE);
            MaxNativeAdView nativeAdView = new MaxNativeAdView(mContext);
            render(nativeAdView, nativeAd);
            mNativeListener.onNativeAdLoaded(nativeAdView, nativeAd);
        });
    }

    public void render(MaxNativeAdView nativeAdView, MaxAd nativeAd) {
        if (nativeAdView != null) nativeAdView.bind(this, nativeAd);
    }

    /** Nothing is held per ad here. */
    public void destroy(MaxAd nativeAd) { }

    void onShown(MaxAd nativeAd) {
        mHandler.post(() -> {
            if (mRevenueListener != null) mRevenueListener.onAdRevenuePaid(nativeAd);
        });
    }

    void onClicked(MaxAd nativeAd) {
        mHandler.post(() -> {
            if (mNativeListener != null) mNativeListener.onNativeAdClicked(nativeAd);
        });
    }
}
