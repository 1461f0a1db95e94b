// Stand-in for the Pangle SDK: an earned reward.
package com.bytedance.sdk.openadsdk.api.reward;

public final class PAGRewardItem {
}
