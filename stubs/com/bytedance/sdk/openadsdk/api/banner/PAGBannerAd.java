// Stand-in for the Pangle SDK: a banner, a plain shape; it reports itself showed once its view is on screen.
package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;
import android.widget.FrameLayout;
import com.bytedance.sdk.openadsdk.api.PAGAd;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

public final class PAGBannerAd extends PAGAd {
    private final FrameLayout mBannerView;
    private boolean mShowReported;

    /**
     * Where the SDK's banner view shows a fetched creative, this is a plain green block at least
     * the requested dp size.
     */
    private PAGBannerAd(PAGBannerSize size) {
        mBannerView = new FrameLayout(mContext) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                reportShown();
            }
        };
        float density = mContext.getResources().getDisplayMetrics().density;
        mBannerView.setMinimumWidth(Math.round(size.getWidth() * density));
        mBannerView.setMinimumHeight(Math.round(size.getHeight() * density));
        mBannerView.setBackgroundColor(0xFF43A047);
        mBannerView.setOnClickListener(v -> mHandler.post(() -> {
            if (mInteraction != null) mInteraction.onAdClicked();
        }));
    }

    /**
     * Nothing is fetched: whether loadError gives an error for the slot alone decides which
     * callback runs.
     */
    public static void loadAd(String slotId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        PAGErrorModel error = loadError(slotId);
        post(() -> {
            if (error != null) listener.onError(error.getErrorCode(), error.getErrorMessage());
            else listener.onAdLoaded(new PAGBannerAd(request.mSize));
        });
    }

    public void setAdInteractionCallback(PAGBannerAdInteractionCallback callback) { mInteraction = callback; }
    public View getBannerView() { return mBannerView; }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mInteraction = null;
    }

    private void reportShown() {
        if (mShowReported) return;
        mShowReported = true;
        mHandler.post(() -> {
            if (mInteraction != null) mInteraction.onAdShowed();
        });
    }
}
