// Stand-in for the Pangle SDK: a shown ad's events.
package com.bytedance.sdk.openadsdk.api;

import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

public abstract class PAGAdInteractionCallback {
    public void onAdShowed() { }
    public void onAdClicked() { }
    public void onAdDismissed() { }
    public void onAdShowFailed(PAGErrorModel error) { }
}
