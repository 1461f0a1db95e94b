// Stand-in for the Pangle SDK: an interstitial request.
package com.bytedance.sdk.openadsdk.api.interstitial;

public final class PAGInterstitialRequest {
}
