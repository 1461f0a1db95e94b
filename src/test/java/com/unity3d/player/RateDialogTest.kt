/*
 * Drives the rating dialog and checks its star display, the intent it starts and the analytics
 * lines it prints. A local analytics endpoint starts before each test and stops after it. The
 * printed helper collects the prefixed lines, so each test ends by comparing the full ordered
 * event list. The dialog delays starting the next screen, so the started helper advances the main
 * looper's clock before reading the started intent.
 */
package com.unity3d.player

import analytics.startAnalytics
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.SPUtils
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RateDialogTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var analytics: HttpServer
    private lateinit var activity: Activity
    private val stars = listOf(R.id.cb_star1, R.id.cb_star2, R.id.cb_star3, R.id.cb_star4, R.id.cb_star5)

    @Before
    fun start() {
        // Each test gives the analytics endpoint its own temporary folder, and stop(0) in the
        // after hook shuts it down with no grace delay.
        analytics = startAnalytics(tmp.newFolder())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun stop() = analytics.stop(0)

    /**
     * The !! makes a missing id fail right here rather than in a later, less clear assertion.
     */
    private fun Dialog.view(id: Int) = findViewById<View>(id)!!

    private fun Dialog.tap(id: Int) = view(id).performClick()

    /** Lets the dialog's 1 s delay pass and returns what it started. */
    private fun started(): Intent? {
        // idleFor advances the paused main looper's clock by one second, so delayed posts run
        // without real waiting. nextStartedActivity is null when nothing started, which the close
        // case relies on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun aHighRatingFillsTheStarsOpensTheStoreAndTheDialogShowsNoMore() {
        val events = printed("FirebaseAnalytics rating") {
            RateDialog.show(activity)
            val dialog = ShadowDialog.getLatestDialog()
            assertNotNull((dialog.view(R.id.iv_icon) as ImageView).drawable)
            dialog.tap(R.id.cb_star4)
            // Tapping the fourth star fills stars one to four and leaves the fifth normal.
            val backgrounds = stars.map { shadowOf(dialog.view(it).background).createdFromResId }
            assertEquals(List(4) { R.drawable.ic_star_checked } + R.drawable.ic_star_normal, backgrounds)
            // Every star is then disabled, so a rating cannot be tapped twice.
            assertTrue(stars.none { dialog.view(it).isEnabled })
            // The dialog stays up through the delay; only after it does the store intent start and
            // the dialog close.
            assertTrue(dialog.isShowing)
            assertEquals("market://details?id=com.unity3d.player", started()!!.dataString)
            assertFalse(dialog.isShowing)
            // The saved "rate" flag makes the next static show do nothing, so the latest dialog is
            // still the old one.
            assertTrue(SPUtils.getInstance().getBoolean("rate"))
            RateDialog.show(activity)
            assertSame(dialog, ShadowDialog.getLatestDialog())

            // With no store app, the store's web page opens.
            val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.unity3d.player"))
            // Once checkActivities is on, starting an intent that no activity resolves throws.
            // Here only the web address, which this browser entry resolves, can start.
            shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
            })
            shadowOf(app).checkActivities(true)
            // Building the dialog directly and calling show bypasses the saved flag that blocks
            // the static show.
            RateDialog(activity).apply { show() }.tap(R.id.cb_star5)
            assertEquals(web.data, started()!!.data)
        }
        // Each visible show logs DialogShow and each star tap logs DialogClick with its score. The
        // blocked static show logs nothing, which is why only two DialogShow lines appear.
        assertEquals(listOf("DialogShow {}", "DialogClick {score=4, type=1}", "DialogShow {}", "DialogClick {score=5, type=1}"), events)
    }

    @Test
    fun aLowRatingOpensMailAndTheCloseIconDismissesWithoutRating() {
        // This longer prefix drops the show events and keeps only the click payloads.
        val events = printed("FirebaseAnalytics ratingDialogClick ") {
            RateDialog(activity).apply { show() }.tap(R.id.cb_star3)
            val mail = started()!!
            // A three-star tap starts a SENDTO intent with a mailto address instead of the store.
            assertEquals(Intent.ACTION_SENDTO, mail.action)
            assertEquals("mailto:feedback@mail.example?subject=Feedback&body=", mail.dataString)

            // Closed before the delay ends: nothing opens.
            val dialog = RateDialog(activity).apply { show() }
            dialog.tap(R.id.cb_star5)
            // Closing during the delay cancels the pending start. The close itself is logged as
            // type=0, after the star tap's type=1 line.
            dialog.tap(R.id.iv_close)
            assertFalse(dialog.isShowing)
            assertNull(started())
        }
        assertEquals(listOf("{score=3, type=1}", "{score=5, type=1}", "{type=0}"), events)
    }
}
