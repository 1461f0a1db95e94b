// Stand-in for the Google Mobile Ads SDK: the view a native ad is bound to, with its asset views.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private NativeAd mNativeAd;
    private View mHeadlineView;
    private MediaView mMediaView;
    private View mIconView;
    private View mBodyView;
    private View mCallToActionView;
    private View mStarRatingView;
    private View mAdvertiserView;

    public NativeAdView(Context context) {
        super(context);
        // Any click on the whole view counts here; the SDK counts clicks on the registered asset
        // views.
        setOnClickListener(v -> {
            if (mNativeAd != null) mNativeAd.recordClick();
        });
    }

    public void setNativeAd(NativeAd nativeAd) {
        mNativeAd = nativeAd;
        reportImpression();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    private void reportImpression() {
        // Window attachment alone suffices here; the SDK also needs the view visible on screen.
        if (mNativeAd != null && isAttachedToWindow()) mNativeAd.recordImpression();
    }

    public View getHeadlineView() { return mHeadlineView; }
    public void setHeadlineView(View view) { mHeadlineView = view; }
    public MediaView getMediaView() { return mMediaView; }
    public void setMediaView(MediaView view) { mMediaView = view; }
    public View getIconView() { return mIconView; }
    public void setIconView(View view) { mIconView = view; }
    public View getBodyView() { return mBodyView; }
    public void setBodyView(View view) { mBodyView = view; }
    public View getCallToActionView() { return mCallToActionView; }
    public void setCallToActionView(View view) { mCallToActionView = view; }
    public View getStarRatingView() { return mStarRatingView; }
    public void setStarRatingView(View view) { mStarRatingView = view; }
    public View getAdvertiserView() { return mAdvertiserView; }
    public void setAdvertiserView(View view) { mAdvertiserView = view; }
}
