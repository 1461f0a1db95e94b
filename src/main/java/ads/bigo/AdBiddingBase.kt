/*
 * Gives ads empty bid win and loss hooks that subclasses may override.
 */
package ads.bigo

import ads.core.BaseAd

abstract class AdBiddingBase: BaseAd() {

    open fun notifyLoss(secPrice: Double?, secBidder: String?, lossReason: Int) {

    }
    open fun notifyWin(secPrice: Double?, secBidder: String?) {

    }
}
