/*
 * Keeps the latest Adjust attribution in four Pref-backed strings and tells callers whether to
 * keep waiting for it. start stamps the first request time and registers a listener that
 * overwrites all four strings on each attribution change. The staleness checks treat a non-empty
 * promoSource as arrival, and they report stale at once when no token is configured.
 */
package analytics.revenue

import android.content.Context
import network.PrefDelegate as Pref
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel

object AdjustPromoTracker {

    private var sourceStore by Pref("promo_source", "")
    private var campaignStore by Pref("promo_campaign", "")
    private var adgroupStore by Pref("promo_adgroup", "")
    private var creativeStore by Pref("promo_creative", "")
    /**
     * Epoch millis of the first start call made with a token; 0 means not yet stamped, and nothing
     * here writes 0 back.
     */
    private var requestMillisStore by Pref("promo_request_millis", 0L)

    /**
     * A null attribution blanks all four values, which also empties promoSource, so the staleness
     * checks fall back to the timer.
     */
    private fun copyAttribution(attribution: AdjustAttribution?) {
        setPromoSource(attribution?.network ?: "")
        setPromoCampaign(attribution?.campaign ?: "")
        setPromoAdgroup(attribution?.adgroup ?: "")
        setPromoCreative(attribution?.creative ?: "")
    }

    fun start(context: Context) {
        val adjustToken = RevenueTracker.delegates.adjustToken
        if (adjustToken.isNullOrEmpty()) {
            return
        }

        // Only the first call stamps the time, so later starts keep the original wait window.
        if (requestMillisStore == 0L) {
            promoRequestMillis = System.currentTimeMillis()
        }

        val adjustConfig = AdjustConfig(context, adjustToken, AdjustConfig.ENVIRONMENT_PRODUCTION)
        adjustConfig.setLogLevel(LogLevel.DEBUG)
        adjustConfig.setOnAttributionChangedListener { attribution ->
            copyAttribution(attribution)
        }
        Adjust.onCreate(adjustConfig)
    }

    private var promoRequestMillis: Long
        get() = requestMillisStore
        set(value) { requestMillisStore = value }

    val promoAdgroup: String
        get() = adgroupStore

    val promoCampaign: String
        get() = campaignStore

    val promoCreative: String
        get() = creativeStore

    val promoSource: String
        get() = sourceStore

    // True once attribution has arrived or the wait for it has run out.
    fun isPromoStale(): Boolean {
        val adjustToken = RevenueTracker.delegates.adjustToken
        if (adjustToken.isNullOrEmpty()) {
            return true
        }
        // Example: with a stamp of 1,000,000 and an empty source, the gap at 1,100,000 is 100,000,
        // which is not over 120,000, so the result is false. At 1,121,000 it is true. With a token
        // but no start, the stamp is 0, so the result is true.
        return promoSource.isNotEmpty() || System.currentTimeMillis() - promoRequestMillis > 2 * 60 * 1000
    }

    // Same as isPromoStale, with a shorter wait.
    fun isPromoStaleQuick(): Boolean {
        val adjustToken = RevenueTracker.delegates.adjustToken
        if (adjustToken.isNullOrEmpty()) {
            return true
        }
        // The limit here is 30,000 ms, so a stamp of 1,000,000 turns true after 1,030,000.
        return promoSource.isNotEmpty() || System.currentTimeMillis() - promoRequestMillis > 30 * 1000
    }

    fun setPromoAdgroup(value: String) {
        adgroupStore = value
    }

    fun setPromoCampaign(value: String) {
        campaignStore = value
    }

    fun setPromoCreative(value: String) {
        creativeStore = value
    }

    fun setPromoSource(value: String) {
        sourceStore = value
    }
}
