// Stand-in for the Pangle SDK: an interstitial's events.
package com.bytedance.sdk.openadsdk.api.interstitial;

import com.bytedance.sdk.openadsdk.api.PAGAdInteractionCallback;

public abstract class PAGInterstitialAdInteractionCallback extends PAGAdInteractionCallback {
}
