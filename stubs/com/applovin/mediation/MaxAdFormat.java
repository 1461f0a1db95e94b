// Stand-in for the AppLovin MAX SDK: ad formats, with the size of the view formats in dp.
package com.applovin.mediation;

import android.content.Context;
import com.applovin.sdk.AppLovinSdkUtils;

public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 320, 50);
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC", 300, 250);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", 0, 0);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", 0, 0);
    public static final MaxAdFormat APP_OPEN = new MaxAdFormat("APPOPEN", 0, 0);
    public static final MaxAdFormat NATIVE = new MaxAdFormat("NATIVE", 0, 0);

    private final String mLabel;
    private final AppLovinSdkUtils.Size mSize;

    private MaxAdFormat(String label, int width, int height) {
        mLabel = label;
        mSize = new AppLovinSdkUtils.Size(width, height);
    }

    public String getLabel() { return mLabel; }
    /**
     * The context is ignored here, whereas for banners the real method derives the height from the
     * screen width.
     */
    public AppLovinSdkUtils.Size getAdaptiveSize(Context context) { return mSize; }
}
