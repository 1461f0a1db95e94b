/*
 * Chooses which attribution tracker supplies the promo fields sent with event uploads, and decides
 * whether uploads and the AppInstall event may go out. Each method rereads RevenueTracker's
 * config, so results follow the current token and ad-origin values.
 */
package analytics

import analytics.revenue.AdjustPromoTracker
import analytics.revenue.PromoTracker
import analytics.revenue.RevenueTracker

object PromoParams {

  private fun useAdSource(): Boolean {
    // Reduces to: no token gives false; a token with adOrigin not true gives true; with both, true
    // only for a non-empty Adjust source other than organic, compared ignoring case. Example: a
    // token, adOrigin true and source Organic selects PromoTracker.
    return if (RevenueTracker.getConfig().adjustAppToken.isNullOrEmpty() || RevenueTracker.getConfig().adOrigin != true)
      !RevenueTracker.getConfig().adjustAppToken.isNullOrEmpty()
    else (AdjustPromoTracker.promoSource.isNullOrEmpty() || !"organic".equals(AdjustPromoTracker.promoSource, true))
        && !AdjustPromoTracker.promoSource.isNullOrEmpty()
  }

  fun getSource(): String {
    return if (useAdSource()) AdjustPromoTracker.promoSource else PromoTracker.promoSource
  }

  fun getCampaign(): String {
    return if (useAdSource()) AdjustPromoTracker.promoCampaign else PromoTracker.promoCampaign
  }

  fun getAdGroup(): String {
    return if (useAdSource()) AdjustPromoTracker.promoAdgroup else PromoTracker.promoAdgroup
  }

  fun getCreative(): String {
    return if (useAdSource()) AdjustPromoTracker.promoCreative else PromoTracker.promoCreative
  }

  fun getAdGroupId(): String {
    return if (useAdSource()) "" else PromoTracker.promoAdgroupId
  }

  fun getCampaignId(): String {
    return if (useAdSource()) "" else PromoTracker.promoCampaignId
  }

  fun isAppInstallAllowed(): Boolean {
    // In the ad-origin case, PromoTracker's check matters only when the Adjust source is organic;
    // a null source counts as non-organic.
    return if (RevenueTracker.getConfig().adjustAppToken.isNullOrEmpty() || RevenueTracker.getConfig().adOrigin != true)
      AdjustPromoTracker.isPromoStale() && PromoTracker.isPromoStale()
    else AdjustPromoTracker.isPromoStale() && (!"organic".equals(AdjustPromoTracker.promoSource, true) || PromoTracker.isPromoStale())
  }

  fun isEnabled(): Boolean {
    return if (RevenueTracker.getConfig().adjustAppToken.isNullOrEmpty() || RevenueTracker.getConfig().adOrigin != true)
      AdjustPromoTracker.isPromoStaleQuick() && PromoTracker.isPromoStaleQuick()
    else AdjustPromoTracker.isPromoStaleQuick() && (!"organic".equals(AdjustPromoTracker.promoSource, true) || PromoTracker.isPromoStaleQuick())
  }

}
