/*
 * Drives the MAX banner, MREC and native wrappers through load-and-show, preload-then-show, view
 * replacement, callback clearing, lost activity and failed loads. Each test builds containers on
 * the rig's activity and calls showAd or onReset. It then idles the main looper and checks the
 * listener codes, the children put into the container and the logged event numbers. The last
 * argument of showAd chooses between loading at once and showing what was preloaded.
 * assertLoggedAs then checks the ad type each wrapper logs.
 */
package app.ads.max

import ads.core.BaseAd
import android.view.View
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.nativeAds.MaxNativeAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaxViewAdTest {
    private val rig = MaxTestRig()

    private fun nativeView() = MaxNativeAdView(rig.activity)

    /** showAd(container, view, true) loads, puts the ad into the container and answers 5; the ad on screen pays. */
    private fun loadAndShow(ad: BaseAd, view: View? = null) {
        val container = rig.container()
        ad.showAd(container, view, true)
        rig.idle()
        assertEquals(listOf(5), rig.codes)
        assertEquals(1, container.childCount)
        // One load and show logs events 1, 2, 4, 5 and 8 in this order.
        assertEquals(listOf(1, 2, 4, 5, 8), rig.events())
    }

    /** onReset preloads; showAd(container, view, false) answers 4 until the load, then shows it. Returns the codes. */
    private fun preloadAndShow(ad: BaseAd, view: View? = null): List<Int> {
        rig.codes.clear()
        rig.logged.clear()
        // onReset starts the preload, and the first showAd below runs before the looper has let
        // that load finish.
        ad.onReset()
        val container = rig.container()
        ad.showAd(container, view, false)
        rig.idle()
        // The first show answers 4, and the preload then answers 5.
        assertEquals(listOf(4, 5), rig.codes)
        // This second showAd finds the preloaded ad and puts it into the container.
        ad.showAd(container, view, false)
        rig.idle()
        assertEquals(1, container.childCount)
        // Only the first four events are fixed, and event 8 may come anywhere after them.
        assertEquals(listOf(1, 2, 4, 5), rig.events().take(4))
        assertTrue(8 in rig.events())
        // The two codes already checked are dropped, leaving the second show's codes.
        return rig.codes.drop(2)
    }

    @Test
    fun bannerLoadsAndShowsOrShowsItsPreload() {
        loadAndShow(rig.setUp(MaxBannerAd(), "banner-unit"))
        // A second wrapper for the same unit covers the preload path, and its show answers 10.
        assertEquals(listOf(10), preloadAndShow(rig.setUp(MaxBannerAd(), "banner-unit")))
        rig.assertLoggedAs(1)
    }

    @Test
    fun mrecLoadsAndShowsOrShowsItsPreload() {
        loadAndShow(rig.setUp(MaxMrecAd(), "mrec-unit"))
        assertEquals(listOf(10), preloadAndShow(rig.setUp(MaxMrecAd(), "mrec-unit")))
        rig.assertLoggedAs(7)
    }

    @Test
    fun nativeRendersIntoTheGivenViewAndPreloadsTheNext() {
        loadAndShow(rig.setUp(MaxNativeAdController(), "native-unit"), nativeView())
        // After a show it preloads the next ad at once.
        assertEquals(listOf(10, 5), preloadAndShow(rig.setUp(MaxNativeAdController(), "native-unit"), nativeView()))
        rig.assertLoggedAs(2)
    }

    @Test
    fun smallNativeLoadsAndShowsOrShowsItsPreload() {
        loadAndShow(rig.setUp(MaxSmallNativeAd(), "small-unit"))
        // The small native's preloaded show adds no further code.
        assertEquals(emptyList<Int>(), preloadAndShow(rig.setUp(MaxSmallNativeAd(), "small-unit")))
        rig.assertLoggedAs(8)
    }

    @Test
    fun mediumNativeLoadsAndShows() {
        loadAndShow(rig.setUp(MaxMediumNativeAd(), "medium-unit"))
        rig.assertLoggedAs(9)
    }

    @Test
    fun nativeLoadAndShowCountsAsShownAndLaterLoadsGoOn() {
        val ad = rig.setUp(MaxNativeAdController(), "native-unit")
        val view = nativeView()
        // The second load-and-show moves the same view into another container.
        repeat(2) { ad.showAd(rig.container(), view, true); rig.idle() }
        // No load is asked for and both earlier ads were shown, so this show answers 4.
        ad.showAd(rig.container(), view, false)
        // Later loads reuse the load-and-show loader, which shows in its container.
        repeat(2) { ad.onReset(); rig.idle() }
        // Two load-and-shows, the unready show and two reloads give 5, 5, 4, 5, 5.
        assertEquals(listOf(5, 5, 4, 5, 5), rig.codes)
    }

    @Test
    fun bannerAndMrecDestroyTheViewTheyReplaceAndClearCallbackEndsLoadAndRetry() {
        for (ad in listOf(MaxBannerAd(), MaxMrecAd())) {
            rig.codes.clear()
            val container = rig.container()
            rig.setUp(ad, "view-unit").showAd(container, null, true)
            rig.idle()
            // The first ad's view is kept so the test can check that the next load-and-show
            // destroys it.
            val shown = container.getChildAt(0) as MaxAdView
            ad.showAd(container, null, true)
            rig.idle()
            assertTrue(shown.isDestroyed)
            // The load this onReset starts is ended by clearCallback. With the listener set again,
            // only the second onReset adds a 5, for three in all.
            ad.onReset()
            ad.clearCallback()
            ad.setListener { rig.codes += it }
            ad.onReset()
            rig.idle()
            assertEquals(listOf(5, 5, 5), rig.codes)
        }
        rig.logged.clear()
        // A banner with an empty unit id and autoLoad off fails its load. After clearCallback,
        // five more seconds must log nothing beyond 1 and 3.
        val banner = rig.setUp(MaxBannerAd(), "").apply { autoLoad = false }
        banner.onReset()
        rig.idle()
        banner.clearCallback()
        rig.idle(5)
        assertEquals(listOf(1, 3), rig.events())
    }

    @Test
    fun aLoadWithTheActivityGoneDoesNotBlockTheNext() {
        for (ad in listOf(MaxMrecAd(), MaxMediumNativeAd())) {
            rig.codes.clear()
            // Clearing activityRef makes the first attempt run without an activity, and init
            // restores it before the second. MREC loads through onReset, and medium native through
            // a load-and-show.
            rig.setUp(ad, "view-unit").activityRef!!.clear()
            repeat(2) {
                if (ad is MaxMrecAd) ad.onReset() else ad.showAd(rig.container(), null, true)
                ad.init(rig.activity, "scene")
            }
            rig.idle()
            // Across the two attempts, only a single 5 is expected per wrapper.
            assertEquals(listOf(5), rig.codes)
        }
    }

    @Test
    fun failedLoadsAnswerLoadFailedAndPreloadingNativesRetry() {
        val wrappers = listOf(MaxBannerAd(), MaxMrecAd(), MaxNativeAdController(), MaxSmallNativeAd(), MaxMediumNativeAd())
        for (ad in wrappers) {
            val container = rig.container()
            // Empty unit ids make every load fail, and the native controller is given a native
            // view to render into.
            rig.setUp(ad, "").showAd(container, if (ad is MaxNativeAdController) nativeView() else null, true)
            rig.idle()
            // A failed load leaves the container empty.
            assertEquals(0, container.childCount)
        }
        assertEquals(List(5) { 6 }, rig.codes)
        rig.codes.clear()
        // These two are preloaded with failing loads, and after five seconds each has retried and
        // answered 6 again.
        rig.setUp(MaxNativeAdController(), "").onReset()
        rig.setUp(MaxSmallNativeAd(), "").onReset()
        rig.idle()
        assertEquals(listOf(6, 6), rig.codes)
        rig.idle(5)
        assertEquals(listOf(6, 6, 6, 6), rig.codes)
    }
}
