// Stand-in for the Pangle SDK: a banner size in dp.
package com.bytedance.sdk.openadsdk.api.banner;

public final class PAGBannerSize {
    public static final PAGBannerSize BANNER_W_320_H_50 = new PAGBannerSize(320, 50);

    private final int mWidth;
    private final int mHeight;

    public PAGBannerSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() { return mWidth; }
    public int getHeight() { return mHeight; }
}
