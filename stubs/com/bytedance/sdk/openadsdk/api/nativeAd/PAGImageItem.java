// Stand-in for the Pangle SDK: a native ad's image; the stand-in has no image to fetch, so its URL is null unless a test sets one.
package com.bytedance.sdk.openadsdk.api.nativeAd;

public final class PAGImageItem {
    private final String mImageUrl;

    PAGImageItem(String imageUrl) { mImageUrl = imageUrl; }
    public String getImageUrl() { return mImageUrl; }
}
