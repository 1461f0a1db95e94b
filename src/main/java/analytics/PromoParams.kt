package analytics

import analytics.revenue.AdjustPromoTracker
import analytics.revenue.PromoTracker
import analytics.revenue.RevenueTracker

object PromoParams {

  /**
   * With no Adjust token or adOrigin not true, the Adjust source is used exactly when a token is
   * set. Otherwise it needs a non-empty source that is not "organic" in any case; "Organic" falls
   * back to PromoTracker.
   */
  private fun useAdSource(): Boolean {
    return if (RevenueTracker.getConfig().adjustAppToken.isNullOrEmpty() || RevenueTracker.getConfig().adOrigin != true)
      !RevenueTracker.getConfig().adjustAppToken.isNullOrEmpty()
    else (AdjustPromoTracker.getPromoSource3().isNullOrEmpty() || !"organic".equals(AdjustPromoTracker.getPromoSource3(), true))
        && !AdjustPromoTracker.getPromoSource3().isNullOrEmpty()
  }

  fun getSource(): String {
    return if (useAdSource()) AdjustPromoTracker.getPromoSource3() else PromoTracker.promoSource2
  }

  fun getCampaign(): String {
    return if (useAdSource()) AdjustPromoTracker.getPromoCampaign3() else PromoTracker.promoCampaign2
  }

  fun getAdGroup(): String? {
    return if (useAdSource()) AdjustPromoTracker.getPromoAdgroup3() else PromoTracker.promoAdgroup2
  }

  fun getCreative(): String? {
    return if (useAdSource()) AdjustPromoTracker.getPromoCreative3() else PromoTracker.promoCreative2
  }

  fun getAdGroupId(): String? {
    // Ids are sent as "" whenever the Adjust source is used.
    return if (useAdSource()) "" else PromoTracker.promoAdgroupId2
  }

  fun getCampaignId(): String? {
    return if (useAdSource()) "" else PromoTracker.promoCampaignId2
  }

  /**
   * Both trackers must be stale, except that with adOrigin and a non-organic Adjust source only
   * Adjust must be.
   */
  fun isAppInstallAllowed(): Boolean {
    return if (RevenueTracker.getConfig().adjustAppToken.isNullOrEmpty() || RevenueTracker.getConfig().adOrigin != true)
      AdjustPromoTracker.isPromoStale() && PromoTracker.isPromoStale()
    else AdjustPromoTracker.isPromoStale() && (!"organic".equals(AdjustPromoTracker.getPromoSource3(), true) || PromoTracker.isPromoStale())
  }

  /**
   * Same rule with the quick checks; it gates every flush.
   */
  fun isEnabled(): Boolean {
    return if (RevenueTracker.getConfig().adjustAppToken.isNullOrEmpty() || RevenueTracker.getConfig().adOrigin != true)
      AdjustPromoTracker.isPromoStaleQuick() && PromoTracker.isPromoStaleQuick()
    else AdjustPromoTracker.isPromoStaleQuick() && (!"organic".equals(AdjustPromoTracker.getPromoSource3(), true) || PromoTracker.isPromoStaleQuick())
  }

}
