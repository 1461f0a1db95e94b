// Stand-in for the Pangle SDK: a native ad; showed is reported once its views are registered.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.view.View;
import android.view.ViewGroup;
import com.bytedance.sdk.openadsdk.api.PAGAd;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import java.util.List;

public final class PAGNativeAd extends PAGAd {
    private final PAGNativeAdData mNativeAdData = new PAGNativeAdData(mContext);

    private PAGNativeAd() { }

    public static void loadAd(String slotId, PAGNativeRequest request, PAGNativeAdLoadListener listener) {
        PAGErrorModel error = loadError(slotId);
        post(() -> {
            if (error != null) listener.onError(error.getErrorCode(), error.getErrorMessage());
            else listener.onAdLoaded(new PAGNativeAd());
        });
    }

    public PAGNativeAdData getNativeAdData() { return mNativeAdData; }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
            View dislikeView, PAGNativeAdInteractionCallback callback) {
        mInteraction = callback;
        View.OnClickListener click = v -> mHandler.post(() -> {
            if (mInteraction != null) mInteraction.onAdClicked();
        });
        for (View view : clickViews) view.setOnClickListener(click);
        for (View view : creativeViews) view.setOnClickListener(click);
        if (dislikeView != null) {
            dislikeView.setOnClickListener(v -> mHandler.post(() -> {
                if (mInteraction != null) mInteraction.onAdDismissed();
            }));
        }
        // Reports showed on the next main-looper turn whether or not the container is on screen,
        // while Pangle waits for the ad to become visible.
        mHandler.post(() -> {
            if (mInteraction != null) mInteraction.onAdShowed();
        });
    }
}
