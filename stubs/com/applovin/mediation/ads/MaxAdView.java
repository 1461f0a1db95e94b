// Stand-in for the AppLovin MAX SDK: a banner or MREC view; displayed and revenue come once a loaded ad is on screen.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.applovin.impl.mediation.MaxAdImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdView extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    private final MaxAdFormat mFormat;
    private MaxAdViewAdListener mAdListener;
    private MaxAdRevenueListener mRevenueListener;
    private MaxAd mLoadedAd;
    private boolean mDisplayed;
    private boolean mDestroyed;

    public MaxAdView(String adUnitId, AppLovinSdk sdk, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, sdk, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, AppLovinSdk sdk, Context context) {
        super(context);
        mAdUnitId = adUnitId;
        mFormat = format;
        setMinimumHeight(AppLovinSdkUtils.dpToPx(context, format.getAdaptiveSize(context).getHeight()));
        // Clicking the view itself reports a click here, whereas in the real SDK clicks come from
        // the ad's creative.
        setOnClickListener(v -> mHandler.post(() -> {
            if (mLoadedAd != null && mAdListener != null) mAdListener.onAdClicked(mLoadedAd);
        }));
    }

    public void setListener(MaxAdViewAdListener adListener) { mAdListener = adListener; }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        mRevenueListener = revenueListener;
    }

    /** Extra parameters change nothing here. */
    public void setLocalExtraParameter(String key, Object value) { }

    /** Extra parameters change nothing here. */
    public void setExtraParameter(String key, String value) { }

    /** Each loadAd() loads once here; there is no refresh to start or stop. */
    public void startAutoRefresh() { }
    public void stopAutoRefresh() { }

    /**
     * Loads here fail only for an empty unit id, whereas the real view also fails on no fill or
     * network errors.
     */
    public void loadAd() {
        MaxError error = MaxAdImpl.loadError(mAdUnitId);
        MaxAdImpl.postLoad(mHandler, () -> {
            mLoadedAd = error == null ? new MaxAdImpl(mAdUnitId, mFormat) : null;
            mDisplayed = false;
            if (mAdListener != null) {
                if (error != null) mAdListener.onAdLoadFailed(mAdUnitId, error);
                else mAdListener.onAdLoaded(mLoadedAd);
            }
            reportDisplay();
        });
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mLoadedAd = null;
        mDestroyed = true;
    }

    public boolean isDestroyed() { return mDestroyed; }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportDisplay();
    }

    private void reportDisplay() {
        MaxAd shownAd = mLoadedAd;
        if (shownAd == null || mDisplayed || !isAttachedToWindow()) return;
        mDisplayed = true;
        mHandler.post(() -> {
            if (mAdListener != null) mAdListener.onAdDisplayed(shownAd);
            if (mRevenueListener != null) mRevenueListener.onAdRevenuePaid(shownAd);
        });
    }
}
