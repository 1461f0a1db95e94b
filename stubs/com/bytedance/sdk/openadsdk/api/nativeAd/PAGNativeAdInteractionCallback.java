// Stand-in for the Pangle SDK: a native ad's events.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import com.bytedance.sdk.openadsdk.api.PAGAdInteractionCallback;

public abstract class PAGNativeAdInteractionCallback extends PAGAdInteractionCallback {
}
