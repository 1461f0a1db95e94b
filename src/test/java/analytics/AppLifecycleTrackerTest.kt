/*
 * Checks that one activity's run through setup, pause and stop is reported to the analytics server
 * that startAnalytics runs on a temporary folder. The test drives the activity and fires the
 * tracker's stopIfIdle task. It then fires the upload timer and polls the uploaded events until
 * four have arrived. Finally it compares their names, the shared session id and the ScreenView and
 * SessionStart details.
 */
package analytics

import android.app.Activity
import app.http.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLifecycleTrackerTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun anActivitysLifecycleGivesSessionStartScreenViewAndSessionEnd() {
        val server = startAnalytics(tmp.root)
        try {
            Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
            // The value fireTimer returns for the tracker's stopIfIdle task must lie in 1..60.
            assertTrue(fireTimer(AppLifecycleTracker, "executor", "timeoutTask", "stopIfIdle") in 1..60)
            fireUploadTimer()
            // AppInstall is uploaded along with the three lifecycle events, hence four.
            awaitMain { uploaded(tmp.root).size == 4 }
            // Only events with cat 1 are kept, keyed by name, so a duplicate name would keep just
            // its last event.
            val events = uploaded(tmp.root).filter { it["cat"].asInt == 1 }.associateBy { it["event"].asString }
            assertEquals(setOf("AppInstall", "SessionStart", "ScreenView", "SessionEnd"), events.keys)
            val data = events.mapValues { it.value["data"].asJsonObject }
            // SessionStart, ScreenView and SessionEnd must all carry one and the same session_id.
            assertEquals(1, listOf("SessionStart", "ScreenView", "SessionEnd").map { data[it]!!["session_id"] }.toSet().size)
            assertEquals("Activity", data["ScreenView"]!!["screen_name"].asString)
            assertEquals(false, data["SessionStart"]!!["is_resume_from_background"].asBoolean)
        } finally {
            server.stop(0)
        }
    }
}
