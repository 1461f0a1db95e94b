/*
 * Checks the Bigo interstitial wrapper: a load driven as AdAdapter does it, the win and loss
 * notices written to the log under the tag BigoBid, a single show and the events it logs, expiry,
 * and the retry after a failed load. setUp gives AdSdk a logger that records each event with its
 * params, and idle moves the main looper forward in fake time.
 */
package ads.bigo

import ads.core.AdSdk
import ads.core.BaseAd
import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import sg.bigo.ads.api.InterstitialAd
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BigoInterstitialAdTest {
    private val events = mutableListOf<Pair<Int, BaseAd.LogEvent.LogParam>>()
    private val codes = mutableListOf<Int>()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        AdSdk.instance.attach(RuntimeEnvironment.getApplication())
        AdSdk.instance.init("http://127.0.0.1/", "key", object : BaseAd.LogEvent {
            override fun log(event: Int, logParam: BaseAd.LogEvent.LogParam, respId: Any?) {
                events += event to logParam
            }
        }, false)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun eventCodes() = events.map { it.first }

    /** As AdAdapter drives a wrapper: init with the scene, unit id, autoLoad, listener, onReset. */
    private fun load(unitId: String) = BigoInterstitialAd().apply {
        init(activity, "scene")
        adUnitId = unitId
        autoLoad = true
        setListener { codes += it }
        onReset()
        // One looper pass before returning, so that the load's first answer is already in when a
        // test continues.
        idle()
    }

    @Test
    fun showsOnceThenReloadsAndTellsTheBidItsOutcome() {
        val ad = load("slot")
        assertEquals(listOf(5), codes)
        ad.notifyWin(1.5, "max")
        ad.notifyLoss(2.0, "admob", 1)
        val notices = ShadowLog.getLogsForTag("BigoBid").map { it.msg }
        // The test fixes only the start and the end of each notice; the notice itself is the
        // failure message.
        assertTrue(notices[0], notices[0].startsWith("win ") && notices[0].endsWith(" second 1.5 max"))
        assertTrue(notices[1], notices[1].startsWith("loss ") && notices[1].endsWith(" to 2.0 admob reason 1"))

        codes.clear()
        events.clear()
        // A new listener, as AdAdapter sets before a show, and codes was cleared, so it holds only
        // the codes from the show.
        ad.setListener { codes += it }
        ad.onShowRequested(true, true)
        idle(InterstitialAd.DISPLAY_MILLIS)
        assertEquals(listOf(10, 1), codes)
        assertEquals(listOf(4, 5, 8, 1, 2), eventCodes())
        assertTrue(events[2].second.revenue!! > 0)
        // Every event carries the platform BIGO, the scene given to init and ad_type 4.
        assertTrue(events.all { it.second.medSource == "BIGO" && it.second.name == "scene" && it.second.ad_type == 4 })
    }

    @Test
    fun expiredAdFailsItsShowAndFailedLoadsRetry() {
        val ad = load("slot")
        // Idling for the expiry time ages the loaded ad past it without showing it.
        idle(InterstitialAd.EXPIRY_MILLIS)
        assertFalse(ad.isReadyToShow())
        codes.clear()
        events.clear()
        ad.onShowRequested(true, true)
        idle(5_000)
        // The show of the expired ad answers 2, and the reload it starts gives 5 within the 5 s;
        // the event 6 it logs carries code 1999.
        assertEquals(listOf(2, 5), codes)
        assertEquals(listOf(4, 6, 1, 2), eventCodes())
        assertEquals(1999, events[1].second.code)

        codes.clear()
        events.clear()
        load("")
        idle(5_000)
        // The empty slot fails at once and fails again on the retry within 5 s, and each failure
        // logs 1 and then 3.
        assertEquals(listOf(6, 6), codes)
        assertEquals(listOf(1, 3, 1, 3), eventCodes())
    }
}
