/*
 * Checks that events are held on disk through failed and offline uploads. The server is started
 * with secret "wrong", so the first batch fails. A missing network then keeps the second event
 * from going up. Once the network is back and AdAnalytics is initialised again with
 * analyticsConfig(server), the next flush carries every held event, led by a failure report.
 */
package analytics

import analytics.revenue.PrefsStore
import android.net.ConnectivityManager
import androidx.core.os.bundleOf
import app.http.awaitMain
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventStoreTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun failedAndOfflineEventsWaitOnDiskAndGoWithTheNextFlush() {
        // Uploads fail with "bad sign" until AdAnalytics.init(analyticsConfig(server)) runs
        // further down.
        val server = startAnalytics(tmp.root, secret = "wrong")
        try {
            AdAnalytics.logEvent("a", bundleOf())
            fireUploadTimer()
            // PrefsStore's keyLastIsFail flag turning true shows the first upload was rejected.
            awaitMain { PrefsStore.getFlag("keyLastIsFail", false) }

            val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
            val network = manager.activeNetworkInfo
            // The current network info is saved so it can be restored after this offline stretch.
            shadowOf(manager).setActiveNetworkInfo(null)
            AdAnalytics.logEvent("b", bundleOf())
            fireUploadTimer()
            // Nothing reaches the server while offline, and b stays queued.
            assertTrue(uploaded(tmp.root).isEmpty())

            shadowOf(manager).setActiveNetworkInfo(network)
            AdAnalytics.init(analyticsConfig(server))
            AdAnalytics.logEvent("c", bundleOf())
            fireUploadTimer()
            awaitMain { uploaded(tmp.root).isNotEmpty() }
            val events = uploaded(tmp.root)
            // The failure report comes first, then c and b, then AppInstall and a from the batch
            // that failed.
            assertEquals(listOf("eventbus_failed", "c", "b", "AppInstall", "a"), events.names())
            assertEquals(JsonParser.parseString("""{"msg":"bad sign","cnt":2}"""), events[0]["data"])
        } finally {
            server.stop(0)
        }
    }
}
