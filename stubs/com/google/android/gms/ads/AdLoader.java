// Stand-in for the Google Mobile Ads SDK: loads native ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public final class AdLoader {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Builder mBuilder;

    private AdLoader(Builder builder) { mBuilder = builder; }

    public void loadAd(AdRequest request) {
        String adUnitId = mBuilder.mAdUnitId;
        AdListener adListener = mBuilder.mAdListener;
        NativeAd.OnNativeAdLoadedListener nativeListener = mBuilder.mNativeListener;
        LoadAdError error = MobileAds.checkAdUnitId(adUnitId);
        MobileAds.postLoad(mHandler, () -> {
            if (error != null) {
                if (adListener != null) adListener.onAdFailedToLoad(error);
            } else if (nativeListener != null) {
                nativeListener.onNativeAdLoaded(new NativeAd(MobileAds.valueMicros(adUnitId), adListener));
            }
        });
    }

    public static final class Builder {
        private final String mAdUnitId;
        private NativeAd.OnNativeAdLoadedListener mNativeListener;
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) { mAdUnitId = adUnitId; }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            mNativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            mAdListener = adListener;
            return this;
        }

        /**
         * Options are ignored in this stub; the Google loader applies them to the native ads it
         * returns.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) { return this; }
        public AdLoader build() { return new AdLoader(this); }
    }
}
