/*
 * Opens WebViewActivity through its static show and checks both page types. open takes the intent
 * that show started, checks that it carries only the new-task flag, and builds the activity from
 * it. For "games", App's web setup runs first. The page's bridge then logs an event from a
 * background thread, and the page's close request finishes the activity, while printed collects
 * the analytics lines. Any other type shows an empty container and finishes only through its close
 * button.
 */
package com.unity3d.player

import analytics.startAnalytics
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.webbridge.AdWebBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import web.view.LambdaWebView
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()

    private fun open(type: String): ActivityController<WebViewActivity> {
        WebViewActivity.show(app, type)
        val intent = shadowOf(app).nextStartedActivity
        // show is called with the application context, and Android needs NEW_TASK to start an
        // activity from a non-activity context. The equality also rules out any other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
    }

    @Test
    fun gamesShowsTheH5PageWhosePageEventsAreLoggedAndClosesFromThePage() {
        val analytics = startAnalytics(tmp.newFolder())
        // App's web setup alone; the rest of App's start is not needed here.
        App::class.java.getDeclaredMethod("initWeb").apply { isAccessible = true }.invoke(App())
        // initWeb is private, so reflection opens it and calls it on a fresh App instance. Idling
        // then runs whatever it posted to the main thread before the page opens.
        shadowOf(Looper.getMainLooper()).idle()
        val events = printed("FirebaseAnalytics ") {
            val controller = open("games")
            val activity = controller.get()
            val container = activity.requireViewById<ViewGroup>(R.id.fl_container)
            val view = container.getChildAt(0) as LambdaWebView
            val bridge = shadowOf(view).getJavascriptInterface("lambdaweb") as AdWebBridge
            // Android calls JavaScript interface methods on a background thread, so the bridge is
            // called from one and joined before the checks.
            thread { bridge.logEvent("level_up", """{"level":3}""") }.join()
            view.webChromeClient!!.onCloseWindow(view)
            assertTrue(activity.isFinishing)
            controller.destroy()
            // Destroying the activity removes the web view from its container.
            assertEquals(0, container.childCount)
        }
        analytics.stop(0)
        val h5 = "{url=https://h5.example/index.html}"
        // The page load and show events carry the page URL. The JSON number 3 is logged as 3.0.
        assertEquals(listOf("h5Load $h5", "h5Show $h5", "level_up {level=3.0}"), events)
    }

    @Test
    fun anotherTypeShowsOnlyTheCloseButton() {
        val activity = open("help").get()
        assertEquals(0, activity.requireViewById<ViewGroup>(R.id.fl_container).childCount)
        assertFalse(activity.isFinishing)
        activity.requireViewById<View>(R.id.iv_close).performClick()
        assertTrue(activity.isFinishing)
    }
}
