/*
 * Keeps the latest attribution from the attribution Sdk in six Pref-backed strings and tells
 * callers whether to keep waiting for it. initialize runs only when delegates.enabled is true. It
 * stamps the first request time and starts the Sdk with an AttributionListener, whose
 * onAttribution overwrites all six strings. The staleness checks treat a non-empty promoSource as
 * arrival. Otherwise they compare the stamp against a two-minute or thirty-second limit, and they
 * report stale at once when tracking is not enabled.
 */
package analytics.revenue

import android.app.Application
import android.os.Bundle
import network.PrefDelegate as Pref
import attribution.Sdk
import attribution.model.Attribution
import attribution.model.Config
import attribution.tracker.Tracker

object PromoTracker {

    private var sourceStore by Pref("ad_origin_promo_source", "")
    private var campaignStore by Pref("ad_origin_promo_campaign", "")
    private var adgroupStore by Pref("ad_origin_promo_adgroup", "")
    private var creativeStore by Pref("ad_origin_promo_creative", "")
    private var campaignIdStore by Pref("ad_origin_promo_campaign_id", "")
    private var adgroupIdStore by Pref("ad_origin_promo_adgroup_id", "")
    /**
     * Epoch millis of the first enabled initialize call; 0 means not yet stamped.
     */
    private var requestMillisStore by Pref("ad_origin_promo_request_millis", 0L)

    fun initialize(context: Application) {
        // Both null and false skip setup and leave the request time unstamped.
        if (RevenueTracker.delegates.enabled != true) {
            return
        }
        // Stamped only once, so later launches measure from the first request.
        if (promoRequestMillis == 0L) {
            promoRequestMillis = System.currentTimeMillis()
        }
        Sdk.start(
            context,
            Config.Builder()
                .appToken(RevenueTracker.delegates.appToken)
                .environment(RevenueTracker.delegates.environment)
                .sendInBackground(false)
                .build(),
            AttributionListener()
        )
    }

    private var promoRequestMillis: Long
        get() = requestMillisStore
        set(value) { requestMillisStore = value }

    val promoAdgroup: String
        get() = adgroupStore

    val promoAdgroupId: String
        get() = adgroupIdStore

    val promoCampaign: String
        get() = campaignStore

    val promoCampaignId: String
        get() = campaignIdStore

    val promoCreative: String
        get() = creativeStore

    val promoSource: String
        get() = sourceStore

    // True once attribution has arrived or the wait for it has run out.
    fun isPromoStale(): Boolean {
        if (RevenueTracker.delegates.enabled != true) {
            return true
        }
        // Example: with a stamp of 500,000 and an empty source, the gap at 600,000 is 100,000,
        // which is under 120,000, so the result is false. At 620,001 it is true.
        return promoSource.isNotEmpty() || System.currentTimeMillis() - promoRequestMillis > 2 * 60 * 1000
    }

    // Same as isPromoStale, with a shorter wait.
    fun isPromoStaleQuick(): Boolean {
        if (RevenueTracker.delegates.enabled != true) {
            return true
        }
        // With the 30,000 ms limit, the same stamp turns true past 530,000.
        return promoSource.isNotEmpty() || System.currentTimeMillis() - promoRequestMillis > 30 * 1000
    }

    fun setPromoAdgroup(value: String) {
        adgroupStore = value
    }

    fun setPromoAdgroupId(value: String) {
        adgroupIdStore = value
    }

    fun setPromoCampaign(value: String) {
        campaignStore = value
    }

    fun setPromoCampaignId(value: String) {
        campaignIdStore = value
    }

    fun setPromoCreative(value: String) {
        creativeStore = value
    }

    fun setPromoSource(value: String) {
        sourceStore = value
    }

    internal class AttributionListener : Tracker.Listener {
        override fun onEvent(name: String, bundle: Bundle) {
        }

        /**
         * A null attribution blanks all six values, which empties promoSource, so staleness falls
         * back to the timer. The campaign and adgroup ids come from trackerToken and trackerName.
         */
        override fun onAttribution(attribution: Attribution?) {
            setPromoSource(attribution?.network ?: "")
            setPromoCampaign(attribution?.campaign ?: "")
            setPromoAdgroup(attribution?.adgroup ?: "")
            setPromoCreative(attribution?.creative ?: "")
            setPromoCampaignId(attribution?.trackerToken ?: "")
            setPromoAdgroupId(attribution?.trackerName ?: "")
        }
    }
}
