// Stand-in for the AppLovin MAX SDK: an earned reward.
package com.applovin.mediation;

/**
 * This is empty here, whereas the real reward carries a label and an amount.
 */
public final class MaxReward {
}
