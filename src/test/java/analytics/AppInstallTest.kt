/*
 * Checks that AppInstall is uploaded exactly once: only after Adjust attribution arrives, between
 * the events around it, and not again when AdAnalytics is initialised a second time. Uploads are
 * forced by firing the timer and then awaited on the main looper.
 */
package analytics

import analytics.revenue.AdjustPromoTracker
import android.content.Context
import androidx.core.os.bundleOf
import app.http.awaitMain
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppInstallTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Logs one event, forces an upload, waits until the server holds count events, and returns
     * their names in order.
     */
    private fun flushed(event: String, count: Int): List<String> {
        AdAnalytics.logEvent(event, bundleOf())
        fireUploadTimer()
        awaitMain { uploaded(tmp.root).size == count }
        return uploaded(tmp.root).names()
    }

    @Test
    fun appInstallIsSentOnceWhenAttributionAllows() {
        // Adjust has waited a minute for attribution: past the flush gate (30 s), not AppInstall's (120 s).
        RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE).edit()
            .putLong("promo_request_millis", System.currentTimeMillis() - 60_000).commit()
        val server = startAnalytics(tmp.root, adjustToken = "token")
        try {
            // Before attribution only a is uploaded.
            assertEquals(listOf("a"), flushed("a", 1))
            Adjust.setAttribution(AdjustAttribution().apply { network = "network" })
            awaitMain { AdjustPromoTracker.promoSource.isNotEmpty() }
            // AppInstall is uploaded with the first flush after attribution, ahead of b.
            assertEquals(listOf("a", "AppInstall", "b"), flushed("b", 3))
            // A second init must not send AppInstall again, so c follows with nothing in between.
            AdAnalytics.init(analyticsConfig(server, adjustToken = "token"))
            assertEquals(listOf("a", "AppInstall", "b", "c"), flushed("c", 4))
        } finally {
            server.stop(0)
        }
    }
}
