// Stand-in for the Google Mobile Ads SDK: a native ad; its impression and paid event come once it is on screen in a NativeAdView.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public final class NativeAd {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ResponseInfo mResponseInfo;
    private final Image mIcon = new Image(new ColorDrawable(0xFF1E88E5));
    private final long mValueMicros;
    private final AdListener mAdListener;
    private OnPaidEventListener mPaidListener;
    private boolean mImpressionSent;
    private boolean mDestroyed;

    /**
     * The SDK's NativeAd is abstract and comes from its loader; here it is built directly.
     */
    public NativeAd(long valueMicros, AdListener adListener) {
        mValueMicros = valueMicros;
        mResponseInfo = new ResponseInfo(valueMicros);
        mAdListener = adListener;
    }

    public ResponseInfo getResponseInfo() { return mResponseInfo; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { mPaidListener = listener; }

    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Fixed assets here, the same for every ad; the SDK returns the loaded ad's own, some possibly
     * null.
     */
    public String getHeadline() { return "Native ad"; }
    public MediaContent getMediaContent() { return new MediaContent(); }
    public Image getIcon() { return mIcon; }
    public String getBody() { return "A native ad of the Google Mobile Ads stand-in."; }
    public String getCallToAction() { return "Open"; }
    public Double getStarRating() { return 4.0; }
    public String getAdvertiser() { return "AdMob"; }

    void recordImpression() {
        if (mImpressionSent || mDestroyed) return;
        mImpressionSent = true;
        mHandler.post(() -> {
            if (mAdListener != null) mAdListener.onAdImpression();
            if (mPaidListener != null) mPaidListener.onPaidEvent(new AdValue(1, "USD", mValueMicros));
        });
    }

    void recordClick() {
        mHandler.post(() -> {
            if (mAdListener != null && !mDestroyed) mAdListener.onAdClicked();
        });
    }

    public static final class Image {
        private final Drawable mDrawable;

        Image(Drawable drawable) { mDrawable = drawable; }
        public Drawable getDrawable() { return mDrawable; }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
