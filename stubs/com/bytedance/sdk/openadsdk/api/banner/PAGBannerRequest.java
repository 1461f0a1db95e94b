// Stand-in for the Pangle SDK: a banner request.
package com.bytedance.sdk.openadsdk.api.banner;

public final class PAGBannerRequest {
    final PAGBannerSize mSize;

    public PAGBannerRequest(PAGBannerSize size) { mSize = size; }
}
