// Stand-in for the AppLovin MAX SDK: the view a native ad is rendered into, here a plain shape.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;
import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Unlike the SDK's view, which renders the ad's assets, this draws a plain purple block at least
 * 100 dp tall.
 */
public class MaxNativeAdView extends FrameLayout {
    private MaxNativeAdLoader mLoader;
    private MaxAd mNativeAd;
    private MaxAd mShownAd;

    public MaxNativeAdView(Context context) {
        super(context);
        setBackgroundColor(0xFF8E24AA);
        setMinimumHeight(AppLovinSdkUtils.dpToPx(context, 100));
        setOnClickListener(v -> {
            if (mNativeAd != null) mLoader.onClicked(mNativeAd);
        });
    }

    void bind(MaxNativeAdLoader loader, MaxAd nativeAd) {
        mLoader = loader;
        mNativeAd = nativeAd;
        reportShown();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportShown();
    }

    private void reportShown() {
        if (mNativeAd == null || mNativeAd == mShownAd || !isAttachedToWindow()) return;
        mShownAd = mNativeAd;
        mLoader.onShown(mNativeAd);
    }
}
