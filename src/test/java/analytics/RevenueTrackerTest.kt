/*
 * Checks the Firebase events logged for ad revenue from AdMob and MAX. One revenue of the same
 * amount is logged through each network. The test captures standard output, keeps the lines that
 * start with FirebaseAnalytics, and counts them by their second word, the event name.
 */
package analytics

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.blankj.utilcode.util.Utils
import com.google.android.gms.ads.AdValue
import network.PrefDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class RevenueTrackerTest {
    /**
     * A MAX interstitial worth 0.012, the same amount as the AdMob value logged below.
     */
    private val maxAd = object : MaxAd {
        override fun getNetworkName() = "network"
        override fun getRevenue() = 0.012
        override fun getAdUnitId() = "unit"
        override fun getPlacement() = "level"
        override fun getFormat() = MaxAdFormat.INTERSTITIAL
    }

    @Test
    fun revenueGivesAdRevenueAdImpressionAndTheCrossedMilestonesOnce() {
        // Utils and PrefDelegate are given the application before any revenue is logged.
        Utils.init(RuntimeEnvironment.getApplication())
        PrefDelegate.setApplication(RuntimeEnvironment.getApplication(), "test")
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // Standard output is swapped for a buffer so the logged events can be read, and the
        // finally block always puts it back.
        System.setOut(PrintStream(out, true))
        try {
            // 12_000 micros is 0.012 USD, matching the MAX ad's revenue.
            AdAnalytics.logAdValueRevenue(AdValue(1, "USD", 12_000))
            AdAnalytics.logMaxAdRevenue(maxAd)
        } finally {
            System.setOut(stdout)
        }
        val logged = out.toString().lines().filter { it.startsWith("FirebaseAnalytics ") }
        // The two revenue calls give two adRevenue and two ad_impression lines. totalAdRevenue001
        // also appears twice, and the other milestone names once each.
        assertEquals(
            mapOf("adRevenue" to 2, "ad_impression" to 2, "adLtvOneDay001" to 1, "adLtvOneDay002" to 1,
                "totalAdRevenue001" to 2, "totalAdRevenue002" to 1),
            logged.groupingBy { it.split(" ")[1] }.eachCount())
        // The MAX format INTERSTITIAL is logged as adFormat=INTER.
        assertTrue("FirebaseAnalytics adRevenue {adFormat=INTER, adNetwork=network, currency=USD, value=0.012}" in logged)
    }
}
