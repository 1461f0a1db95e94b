// Stand-in for the Pangle SDK: a native request.
package com.bytedance.sdk.openadsdk.api.nativeAd;

public final class PAGNativeRequest {
}
