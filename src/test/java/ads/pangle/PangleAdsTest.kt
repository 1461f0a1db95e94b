/*
 * Checks the Pangle interstitial, rewarded, banner and native wrappers under Robolectric, using
 * the test hooks on PAGSdk for a skipped reward and an icon URL. tearDown puts those hooks back
 * together with the ad expiry. setUp starts AdSdk with a recording logger and PangleInit with an
 * app id, then idles so the init is done before any load. Each ad is driven through load as
 * AdAdapter would, and the assertions compare listener codes and logged event ids in order.
 */
package ads.pangle

import ads.config.PangleInit
import ads.core.AdSdk
import ads.core.BaseAd
import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.sdk.openadsdk.api.PAGAd
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.lambda.adlib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PangleAdsTest {
    private val events = mutableListOf<Pair<Int, BaseAd.LogEvent.LogParam>>()
    private val codes = mutableListOf<Int>()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        AdSdk.instance.attach(app)
        AdSdk.instance.init("http://127.0.0.1/", "key", object : BaseAd.LogEvent {
            override fun log(event: Int, logParam: BaseAd.LogEvent.LogParam, respId: Any?) {
                events += event to logParam
            }
        }, false)
        PangleInit.instance.init(app, "app-id")
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Runs what the inits queued on the main looper before a test starts loading.
        idle()
    }

    @After
    fun tearDown() {
        // Resets the settings that some tests change, since AdSdk and PAGSdk keep them from one
        // test to the next.
        AdSdk.instance.setReadyTime(-1)
        PAGSdk.testSkipNextReward = false
        PAGSdk.testIconUrl = null
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun eventCodes() = events.map { it.first }

    /** As AdAdapter drives a wrapper: init with the scene, unit id, autoLoad, listener, onReset. */
    private fun <T : BaseAd> load(ad: T, unitId: String): T {
        ad.init(activity, "scene")
        ad.adUnitId = unitId
        ad.autoLoad = true
        ad.setListener { codes += it }
        ad.onReset()
        // One looper pass completes a load that answers at once; the retry of a failed load needs
        // more idle time.
        idle()
        return ad
    }

    @Test
    fun interstitialShowsOnceThenReloads() {
        val ad = load(PangleInterstitialAd(), "slot")
        assertEquals(listOf(5), codes)
        // A successful load logs two events, 1 and then 2.
        assertEquals(listOf(1, 2), eventCodes())
        assertTrue(events.all { it.second.medSource == "PANGLE" && it.second.name == "scene" && it.second.ad_type == 4 })
        codes.clear()
        events.clear()
        // A new listener before the show, as AdAdapter sets one.
        ad.setListener { codes += it }
        ad.onShowRequested(true, true)
        idle(PAGAd.DISPLAY_MILLIS)
        assertEquals(listOf(10, 1), codes)
        // The show's events, then 1 and 2 from the reload that follows the close.
        assertEquals(listOf(4, 5, 8, 1, 2), eventCodes())
    }

    @Test
    fun rewardedReportsWhetherTheRewardWasEarned() {
        val ad = load(PangleRewardVideoAd(), "slot")
        codes.clear()
        ad.setListener { codes += it }
        // The request with false is answered 8 and shows nothing; the next request shows, giving
        // 10 and then 7 once closed.
        ad.onShowRequested(true, false)
        ad.onShowRequested(true, true)
        idle(PAGAd.DISPLAY_MILLIS)
        // Skipping the reward turns the closing code of the second show from 7 into 11, as the
        // final list shows.
        PAGSdk.testSkipNextReward = true
        ad.setListener { codes += it }
        ad.onShowRequested(true, true)
        idle(PAGAd.DISPLAY_MILLIS)
        assertEquals(listOf(8, 10, 7, 10, 11), codes)
    }

    @Test
    fun fullScreenAdsExpireAndRetryFailedLoads() {
        for (make in listOf({ PangleInterstitialAd() }, { PangleRewardVideoAd() })) {
            val ad = load(make(), "slot")
            // A zero window and the 5 ms sleep make the loaded ad expired before it is shown.
            AdSdk.instance.setReadyTime(0)
            Thread.sleep(5)
            codes.clear()
            events.clear()
            ad.onShowRequested(true, true)
            // The expired show logs its event with code 13 at once, before any idle.
            assertEquals(13, events[0].second.code)
            idle()
            // The show is answered 4, then the reload it started answers 5.
            assertEquals(listOf(4, 5), codes)
            assertEquals(listOf(6, 1, 2), eventCodes())
            // Restored inside the loop so that the second wrapper type starts with no expiry.
            AdSdk.instance.setReadyTime(-1)

            codes.clear()
            events.clear()
            // The empty slot fails every load: with 5 s of idle the first retry fails too, which
            // gives two 6 codes and reload counts 0 and then 1 on event 3.
            load(make(), "")
            idle(5_000)
            assertEquals(listOf(6, 6), codes)
            assertEquals(listOf(1, 3, 1, 3), eventCodes())
            assertEquals(listOf(0, 1), events.filter { it.first == 3 }.map { it.second.reload })
            codes.clear()
        }
    }

    @Test
    fun bannerShowsInItsContainerOnceLoaded() {
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        // With an empty slot the load fails first with 6, and showAd then finds no ad and answers
        // 4.
        load(PangleBannerAd(), "").showAd(container, null, true)
        assertEquals(listOf(6, 4), codes)
        codes.clear()
        events.clear()
        load(PangleBannerAd(), "slot").showAd(container, null, true)
        // Gives the loaded banner 500 ms to be shown into the container.
        idle(500)
        assertEquals(listOf(5, 10), codes)
        // After both banners the container holds exactly one view.
        assertEquals(1, container.childCount)
        assertEquals(listOf(1, 2, 4, 5, 8), eventCodes())
    }

    @Test
    fun bannerLoadsAfterAResetWithoutActivity() {
        val ad = PangleBannerAd()
        ad.init(activity, "scene")
        // Drops the activity the wrapper holds before onReset; load then calls init again, so the
        // next load has an activity and answers 5.
        ad.activityRef!!.clear()
        ad.onReset()
        load(ad, "slot")
        assertEquals(listOf(5), codes)
    }

    @Test
    fun nativeWithAnIconShowsInALayoutWithoutIconView() {
        // The loaded ad gets an icon while the layout has no view for it, and showAd must still
        // place the layout.
        PAGSdk.testIconUrl = "https://example.com/icon.png"
        val container = FrameLayout(activity)
        val view = LinearLayout(activity)
        // There is no idle after load, so the ad is shown as soon as it is ready and the bare
        // layout is added.
        load(PangleNativeAd(), "slot").showAd(container, view, true)
        assertSame(view, container.getChildAt(0))
    }

    @Test
    fun nativeBindsItsViewsAndLoadsTheNext() {
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        // The children carry the resource ids the wrapper looks up to bind the ad; the test reads
        // the title and button text back.
        val title = TextView(activity).apply { id = R.id.f }
        val cta = Button(activity).apply { id = R.id.a }
        val logo = RelativeLayout(activity).apply { id = R.id.e }
        val media = FrameLayout(activity).apply { id = R.id.g }
        val view = LinearLayout(activity)
        listOf(title, TextView(activity).apply { id = R.id.b }, ImageView(activity).apply { id = R.id.d },
            ImageView(activity).apply { id = R.id.c }, cta, logo, media).forEach(view::addView)
        val ad = load(PangleNativeAd(), "slot")
        ad.showAd(container, view, true)
        idle(500)
        // Clicking the button adds 14 to the codes and 7 to the events.
        cta.performClick()
        idle()
        // Codes are the load, the show, the next load after the show, then the click's 14; in the
        // events, the next load's 1 falls between the show's 4 and 5.
        assertEquals(listOf(5, 10, 5, 14), codes)
        assertEquals(listOf(1, 2, 4, 1, 5, 2, 8, 7), eventCodes())
        assertSame(view, container.getChildAt(0))
        assertEquals("Native ad", title.text)
        assertEquals("Open", cta.text)
        // The logo and media containers each receive one view from the ad.
        assertEquals(1, logo.childCount)
        assertEquals(1, media.childCount)

        codes.clear()
        // The native wrapper also fails with an empty slot and retries within 5 s.
        load(PangleNativeAd(), "")
        idle(5_000)
        assertEquals(listOf(6, 6), codes)
    }
}
