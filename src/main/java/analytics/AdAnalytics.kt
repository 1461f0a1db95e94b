/*
 * Static entry points, visible to Java through @JvmStatic. Each event goes to both AnalyticsLogger
 * and RevenueTracker. MAX and AdMob revenue are reshaped into a single onAdRevenue call with the
 * source, amount and currency.
 */
package analytics

import analytics.revenue.AnalyticsLogger
import analytics.revenue.RevenueTracker
import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.blankj.utilcode.util.GsonUtils
import com.google.android.gms.ads.AdValue
import java.io.Serializable

/**
 * The app's analytics: events go to Firebase and to the batched upload, ad revenue to the revenue
 * events and milestones. Its simple name also names the preferences file of the AppInstall flag.
 */
object AdAnalytics {

    /** Starts attribution, the session tracking and the upload with [config], and records AppInstall. */
    @JvmStatic
    fun init(config: AnalyticsConfig) = RevenueTracker.setConfig(config)

    @JvmStatic
    fun logEvent(name: String, params: Bundle) {
        AnalyticsLogger.logEvent(name, params)
        // Passes false as the third argument for every event sent from here.
        RevenueTracker.logEvent(name, params, false)
    }

    /** [params] is a JSON object; each of its values becomes a parameter. */
    @JvmStatic
    fun logEventParams(name: String, params: String) {
        // A null parse result leaves the Bundle empty. Gson reads JSON numbers as Double, so
        // {"n":3} stores 3.0.
        val map: Map<String, Any>? = GsonUtils.fromJson(params, GsonUtils.getMapType(String::class.java, Any::class.java))
        // A value that is not Serializable is stored as null under its key, not skipped.
        logEvent(name, Bundle().apply { map?.forEach { (k, v) -> putSerializable(k, v as? Serializable) } })
    }

    /** MAX reports revenue in US dollars. */
    @JvmStatic
    fun logMaxAdRevenue(ad: MaxAd) =
        RevenueTracker.onAdRevenue("max", ad.revenue, "USD", ad.networkName, ad.adUnitId, ad.placement, ad.format?.label, null)

    /**
     * AdMob reports micros, so 1,500,000 is logged as 1.5 in the ad's own currency, with the
     * precision type passed along.
     */
    @JvmStatic
    fun logAdValueRevenue(value: AdValue) =
        RevenueTracker.onAdRevenue("admob", value.valueMicros / 1e6, value.currencyCode, null, null, null, null, value.precisionType)
}
