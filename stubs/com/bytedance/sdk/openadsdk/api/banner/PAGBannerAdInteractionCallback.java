// Stand-in for the Pangle SDK: a banner's events.
package com.bytedance.sdk.openadsdk.api.banner;

import com.bytedance.sdk.openadsdk.api.PAGAdInteractionCallback;

public abstract class PAGBannerAdInteractionCallback extends PAGAdInteractionCallback {
}
