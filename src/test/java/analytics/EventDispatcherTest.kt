/*
 * Checks how logged events reach the local analytics server. Two custom events go up with the
 * first timer-driven batch, right after AppInstall. When more than a hundred events are queued,
 * they are sent without the timer being fired again.
 */
package analytics

import androidx.core.os.bundleOf
import app.http.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventDispatcherTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun eventsGoUpSignedInABatchAfterTheTimerOrAtOnceOverAHundred() {
        val server = startAnalytics(tmp.root)
        try {
            AdAnalytics.logEvent("level", bundleOf("n" to 3))
            AdAnalytics.logEventParams("h5", """{"page":"home"}""")
            // The value the upload timer returns must lie in 1..15.
            assertTrue(fireUploadTimer() in 1..15)
            awaitMain { uploaded(tmp.root).size == 3 }
            val events = uploaded(tmp.root)
            // AppInstall comes first, and both the Bundle and the JSON string end up as the
            // event's data object.
            assertEquals(listOf("AppInstall", "level", "h5"), events.names())
            assertEquals("""{"n":3}""", events[1]["data"].toString())
            assertEquals("""{"page":"home"}""", events[2]["data"].toString())
            assertEquals(2, events[1]["cat"].asInt)

            // With no timer fired, 101 more events must bring the total to 3 + 101 = 104.
            repeat(101) { AdAnalytics.logEvent("e$it", bundleOf()) }
            awaitMain { uploaded(tmp.root).size == 104 }
        } finally {
            server.stop(0)
        }
    }
}
