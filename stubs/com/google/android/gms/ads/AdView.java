// Stand-in for the Google Mobile Ads SDK: a banner view; its impression and paid event come once a loaded ad is on screen.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mAdListener;
    private OnPaidEventListener mPaidListener;
    private ResponseInfo mResponseInfo;
    private boolean mImpressionSent;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> mHandler.post(() -> {
            if (mResponseInfo != null && mAdListener != null) mAdListener.onAdClicked();
        }));
    }

    public void setAdSize(AdSize adSize) {
        // Only a minimum height is taken from the size; its width is not applied to the view.
        setMinimumHeight(Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    /** Nothing to pause: this banner does not refresh by itself. */
    public void pause() { }
    public String getAdUnitId() { return mAdUnitId; }
    public void setAdUnitId(String adUnitId) { mAdUnitId = adUnitId; }
    public AdListener getAdListener() { return mAdListener; }
    public void setAdListener(AdListener adListener) { mAdListener = adListener; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { mPaidListener = listener; }
    public ResponseInfo getResponseInfo() { return mResponseInfo; }

    public void loadAd(AdRequest request) {
        LoadAdError error = MobileAds.checkAdUnitId(mAdUnitId);
        MobileAds.postLoad(mHandler, () -> {
            mResponseInfo = error == null ? new ResponseInfo(MobileAds.valueMicros(mAdUnitId)) : null;
            mImpressionSent = false;
            if (mAdListener != null) {
                if (error != null) mAdListener.onAdFailedToLoad(error);
                else mAdListener.onAdLoaded();
            }
            reportImpression();
        });
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mResponseInfo = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    private void reportImpression() {
        if (mResponseInfo == null || mImpressionSent || !isAttachedToWindow()) return;
        mImpressionSent = true;
        long valueMicros = MobileAds.valueMicros(mAdUnitId);
        mHandler.post(() -> {
            if (mAdListener != null) mAdListener.onAdImpression();
            // Every paid event carries the same precision type and the currency USD, where Google
            // reports the network's own precision and currency.
            if (mPaidListener != null) mPaidListener.onPaidEvent(new AdValue(1, "USD", valueMicros));
        });
    }
}
