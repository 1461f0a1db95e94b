// Stand-in for the Pangle SDK: a native ad's assets; its logo and media are plain shapes.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.content.Context;
import android.view.View;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

public final class PAGNativeAdData {
    private final PAGImageItem mIcon = new PAGImageItem(PAGSdk.testIconUrl);
    private final View mAdLogoView;
    private final View mMediaView;

    PAGNativeAdData(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mAdLogoView = new View(context);
        mAdLogoView.setBackgroundColor(0xFF424242);
        mAdLogoView.setMinimumWidth(Math.round(16 * density));
        mAdLogoView.setMinimumHeight(Math.round(16 * density));
        mMediaView = new View(context);
        mMediaView.setBackgroundColor(0xFF9E9E9E);
        mMediaView.setMinimumHeight(Math.round(150 * density));
    }

    /**
     * These texts are fixed and the same for every ad, where Pangle returns each creative's own
     * title, description and button text.
     */
    public String getTitle() { return "Native ad"; }
    public String getDescription() { return "A native ad of the Pangle stand-in."; }
    public PAGImageItem getIcon() { return mIcon; }
    public String getButtonText() { return "Open"; }
    public View getAdLogoView() { return mAdLogoView; }
    public View getMediaView() { return mMediaView; }
}
