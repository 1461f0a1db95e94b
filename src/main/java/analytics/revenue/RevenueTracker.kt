/*
 * Keeps the analytics configuration and turns each ad revenue callback into Firebase events: the
 * raw revenue event, lifetime-value milestones and per-threshold revenue counters, whose totals
 * persist through PrefDelegate. Until setConfig runs, getConfig returns a config built with
 * builder defaults.
 */
package analytics.revenue

import android.os.Bundle
import androidx.core.os.bundleOf
import analytics.AppEvent
import analytics.AppEventTracker
import analytics.AppLifecycleTracker
import analytics.AnalyticsConfig
import analytics.EventBatchHandler
import analytics.EventDispatcher
import com.adjust.sdk.AdjustConfig
import network.PrefDelegate
import com.blankj.utilcode.util.Utils
import java.util.Locale

@Suppress("unused")
object RevenueTracker {
    private var config = AnalyticsConfig.ConfigBuilder().build()
    /**
     * Accumulated revenue across calls, persisted under the key totalLTV and starting at 0.
     */
    private var totalLtv by PrefDelegate("totalLTV", 0f)
    private var appInfo: EventBatchHandler? = null

    fun getAppInfo() = appInfo
    fun getConfig() = config

    /**
     * What the promo trackers read from the config: Adjust's token, and the attribution SDK's
     * switch (adOrigin), app token (the same token) and environment.
     */
    val delegates
        get() = Delegates(config.adjustAppToken, config.adOrigin, config.adjustAppToken, AdjustConfig.ENVIRONMENT_PRODUCTION)

    class Delegates(val adjustToken: String?, val enabled: Boolean?, val appToken: String?, val environment: String)

    fun setConfig(param: AnalyticsConfig) {
        // Assigned before the trackers start, so anything they trigger that reads getConfig or
        // delegates sees the new values.
        config = param
        InstallReferrerReader.fetchInstallReferrer(Utils.getApp())
        AdjustPromoTracker.start(Utils.getApp())
        PromoTracker.initialize(Utils.getApp())
        AppLifecycleTracker.register(Utils.getApp())
        AppEventTracker.trackAppInstall()
    }

    // Logs one event for every 0.01 step (up to 1.00) that the accumulated LTV has just crossed
    private fun reportLtvMilestones(value: Double) {
        val old = totalLtv
        totalLtv = totalLtv + value.toFloat()
        // Example: old 0.034 plus 0.02 gives 0.054, which crosses 0.04 and 0.05 and logs
        // adLtvOneDay004 and adLtvOneDay005, each carrying the new total; totals past 1.00 log
        // nothing more.
        for (dollars in 0..100) {
            val threshold = dollars * 0.01f
            if (old < threshold && totalLtv >= threshold) {
                AnalyticsLogger.logEvent(
                    String.format(Locale.ENGLISH, "adLtvOneDay%03d", dollars),
                    bundleOf(
                        "revenue" to totalLtv,
                        "value" to totalLtv,
                        "currency" to "USD"
                    )
                )
            }
        }
    }

    // Each threshold has its own stored counter, which is reset once it is reached
    private fun reportAdRevenueMilestones(value: Double) {
        for (dollars in arrayOf(20, 15, 10, 5, 4, 3, 2, 1)) {
            val event = String.format(Locale.ENGLISH, "totalAdRevenue%03d", dollars)
            // Each threshold reads and writes its own preference key, such as totalAdRevenue005
            // for 0.05.
            var counter by PrefDelegate(event, 0f)
            counter += value.toFloat()
            // Example: a 0.05 counter at 0.04 plus 0.02 reaches 0.06, logs 0.06 and resets to 0,
            // dropping the 0.01 excess.
            if (counter >= dollars * 0.01f) {
                val bundle = bundleOf(
                    "revenue" to counter,
                    "value" to counter,
                    "currency" to "USD"
                )
                AnalyticsLogger.logEvent(event, bundle)
                // Only the 0.01 threshold is also queued for the app's own event dispatcher.
                if (dollars == 1) {
                    EventDispatcher.addEvent(
                        AppEvent(
                            appEventCategory = 2,
                            eventName = event,
                            params = bundle,
                        )
                    )
                }
                counter = 0f
            }
        }
    }


    fun logEvent(eventName: String, bundle: Bundle, realTime: Boolean) {
        val appEvent = AppEvent(
            appEventCategory = 2,
            eventName = eventName,
            params = bundle,
        )
        // realTime picks immediate tracking; otherwise the event is queued through addEvent.
        if (realTime) {
            EventDispatcher.trackImmediately(appEvent)
        } else {
            EventDispatcher.addEvent(appEvent)
        }
    }

    fun onAdRevenue(
        source: String,
        revenue: Double,
        currency: String,
        networkName: String?,
        adUnitId: String?,
        placement: String?,
        adFormat: String?,
        precisionType: Int?
    ) {
        // The amount is added to the USD milestones whatever currency was reported; only the
        // Firebase revenue event carries the given currency.
        AnalyticsLogger.logAdRevenue(revenue, currency, networkName, adFormat, precisionType)
        reportLtvMilestones(revenue)
        reportAdRevenueMilestones(revenue)
    }
}
