/*
 * Checks the AdMob banner and native wrappers, which are shown inside a container. An ad is either
 * loaded and shown by one showAd call with true, or preloaded by start and shown later with false.
 * The assertions look at the container's child, the listener codes and the logged event ids.
 */
package ads.admob

import ads.core.AdSdk
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAdView
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdmobViewAdTest {
    private val log = EventLog()
    private val activity = startSdk(log)
    private val codes = mutableListOf<Int>()
    /**
     * Set as the content view, so an ad view placed in it is attached to the activity's window.
     */
    private val container = FrameLayout(activity).also { activity.setContentView(it) }

    @After
    fun reset() = resetSdk()

    @Test
    fun bannerLoadsAndShowsInOneStep() {
        val ad = AdmobBannerAd()
        ad.init(activity, "scene")
        ad.adUnitId = "ca-app-pub-1/3"
        ad.setListener { codes += it }
        ad.showAd(container, null, true)
        idle()
        assertEquals(listOf(5), codes)
        assertTrue(container.getChildAt(0) is AdView)
        // impression and revenue come once the banner is on screen
        assertEquals(listOf(1, 2, 4, 5, 8), log.ids())
        // later preloads reload the shown view, and each one ends its loading
        ad.onReset()
        idle()
        ad.onReset()
        // Event 1 is logged once per load: for the first load, then for each onReset, including
        // the second, which is counted before the looper runs.
        assertEquals(3, log.ids().count { it == 1 })
    }

    @Test
    fun preloadedBannerShows() {
        val ad = AdmobBannerAd().start(activity, codes)
        idle()
        assertEquals(listOf(5), codes)
        assertEquals(0, container.childCount)
        ad.showAd(container, null, false)
        idle()
        // Showing with false uses the ad that is already loaded instead of loading again, so codes
        // gains only 10.
        assertEquals(listOf(5, 10), codes)
        assertTrue(container.getChildAt(0) is AdView)
        assertEquals(listOf(1, 2, 4, 5, 8), log.ids())
    }

    private fun nativeView() = NativeAdView(activity).apply {
        // The wrapper fills headlineView, and the tests read its text back.
        headlineView = TextView(activity).also { addView(it) }
    }

    @Test
    fun nativeLoadsAndShowsInOneStep() {
        val ad = AdmobNativeAd()
        ad.init(activity, "scene")
        ad.adUnitId = "ca-app-pub-1/4"
        ad.setListener { codes += it }
        val view = nativeView()
        ad.showAd(container, view, true)
        idle()
        assertEquals(listOf(5, 10), codes)
        assertEquals(view, container.getChildAt(0))
        assertEquals("Native ad", (view.headlineView as TextView).text)
        assertEquals(listOf(1, 2, 4, 5, 8), log.ids())
        // the ad shown in one step is not shown a second time
        ad.showAd(container, view, false)
        assertEquals(listOf(5, 10, 4), codes)
    }

    @Test
    fun preloadedNativeShowsAndLoadsTheNext() {
        val ad = AdmobNativeAd().start(activity, codes)
        idle()
        assertEquals(listOf(5), codes)
        assertTrue(ad.isReadyToShow())
        val view = nativeView()
        ad.showAd(container, view, false)
        idle()
        assertEquals(view, container.getChildAt(0))
        assertEquals("Native ad", (view.headlineView as TextView).text)
        // shown (10), then the next ad is loaded (5)
        assertEquals(listOf(5, 10, 5), codes)
        // The next load's event 1 comes before the shown ad's event 8, and that load's event 2
        // comes last.
        assertEquals(listOf(1, 2, 4, 5, 1, 8, 2), log.ids())
    }

    @Test
    fun nativeRefreshWithNoAnswerTimesOutAndKeepsTheReadyAd() {
        val ad = AdmobNativeAd().start(activity, codes)
        idle()
        // A zero window and the 5 ms sleep below make the loaded ad older than the window before
        // onReset asks for a new one.
        AdSdk.instance.setReadyTime(0)
        AdSdk.instance.loadTimeoutSeconds = 1
        MobileAds.testLoadDelayMillis = 5_000
        Thread.sleep(5)
        ad.onReset()
        idle(1_000)
        // The new load would answer after 5 s but times out at 1 s with 6, and the ad loaded first
        // stays ready.
        assertEquals(listOf(5, 6), codes)
        assertTrue(ad.isReadyToShow())
    }
}
