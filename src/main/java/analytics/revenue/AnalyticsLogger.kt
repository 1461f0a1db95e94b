/*
 * Sends events to Firebase Analytics through one lazily created instance bound to the application
 * context. Ad revenue becomes a single parameter bundle that is logged under two event names and
 * echoed to the log.
 */
package analytics.revenue

import android.os.Bundle
import androidx.core.os.bundleOf
import analytics.AdAnalytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils

object AnalyticsLogger {
    private val analytics by lazy { FirebaseAnalytics.getInstance(Utils.getApp()) }

    fun logEvent(name: String, params: Bundle) = analytics.logEvent(name, params)

    fun logAdRevenue(
        revenue: Double,
        currency: String,
        adNetwork: String?,
        adFormat: String?,
        precisionType: Int?
    ) {
        // Optional fields are added only when non-null, so an absent value leaves no key rather
        // than a null entry.
        val params = bundleOf("value" to revenue, "currency" to currency).apply {
            adNetwork?.let { putString("adNetwork", it) }
            adFormat?.let { putString("adFormat", it) }
            precisionType?.let { putInt("precisionType", it) }
        }
        analytics.logEvent("adRevenue", params)
        analytics.logEvent("ad_impression", params)
        LogUtils.i(AdAnalytics::class.java.simpleName, "eventName: ad_impression, eventParam: $params")
    }
}
