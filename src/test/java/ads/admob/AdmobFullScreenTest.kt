/*
 * Checks the AdMob interstitial and both rewarded wrappers under Robolectric: load, show, close
 * and reload, refused shows, retry timing after failed loads, timeouts and expiry. Each test reads
 * two streams, the listener codes a wrapper gives AdAdapter and the event ids logged through
 * AdSdk, and moves time forward by idling the main looper. JUnit builds a new instance per test,
 * so every test starts with empty lists.
 */
package ads.admob

import ads.core.AdSdk
import ads.core.BaseAd
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.MobileAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdmobFullScreenTest {
    private val log = EventLog()
    private val activity = startSdk(log)
    private val codes = mutableListOf<Int>()
    /**
     * Makes new wrappers on each call, so the loops never share an ad between tests or types.
     */
    private fun all() = listOf(AdmobInterstitial(), AdmobRewardVideoAd(), RewardInterstitialController())

    @After
    fun reset() = resetSdk()

    /** Shows a loaded ad with a new listener, as AdAdapter does, and returns the codes it hears. */
    private fun show(ad: BaseAd): List<Int> {
        val shown = mutableListOf<Int>()
        ad.setListener { shown += it }
        ad.onShowRequested(true, true)
        // Idling for DISPLAY_MILLIS lets the displayed ad run its full time, so its closing code
        // is heard as well.
        idle(FullScreenAd.DISPLAY_MILLIS)
        return shown
    }

    @Test
    fun interstitialLoadsShowsClosesAndReloads() {
        val ad = AdmobInterstitial().start(activity, codes)
        idle()
        assertEquals(listOf(5), codes)
        assertTrue(ad.isReadyToShow())
        // the load's value comes from the response info, in micros
        assertTrue(log.last(2).revenue!! > 0)
        // The listener set in show replaces the one from start, so codes keeps only the load's 5
        // and these two codes come back separately.
        assertEquals(listOf(10, 1), show(ad))
        assertEquals(listOf(1, 2, 4, 5, 8, 1), log.ids().take(6))
        // Both events carry the same revenue, the value read at load.
        assertEquals(log.last(2).revenue, log.last(8).revenue)
        // The reload started by the close completes on this pass, which makes the ad ready again.
        idle()
        assertTrue(ad.isReadyToShow())
    }

    @Test
    fun rewardedTypesCloseWithRewardCompleteOrIncomplete() {
        for (ad in listOf(AdmobRewardVideoAd(), RewardInterstitialController())) {
            ad.start(activity, codes)
            idle()
            assertTrue(log.last(2).revenue!! > 0)
            assertEquals(listOf(10, 7), show(ad))
            idle()
            // Makes the next show end without the reward, so its closing code becomes 11 instead
            // of 7.
            MobileAds.testSkipNextReward = true
            assertEquals(listOf(10, 11), show(ad))
        }
    }

    @Test
    fun refusedShowsAnswerWithoutShowing() {
        for (ad in all()) {
            val shown = mutableListOf<Int>()
            // No idle follows start, so no ad is loaded when the two requests come; each one is
            // answered at once, 4 and then 8, and nothing is shown.
            ad.start(activity, codes, unitId = "")
            ad.setListener { shown += it }
            ad.onShowRequested(true, true)
            ad.onShowRequested(false, true)
            assertEquals(listOf(4, 8), shown)
        }
    }

    @Test
    fun failedLoadRetriesWithGrowingBackoff() {
        for (ad in all()) {
            log.events.clear()
            codes.clear()
            ad.start(activity, codes, unitId = "")
            // With the empty unit id the first load fails at once, and its event 3 carries reload
            // 0.
            idle()
            assertEquals(listOf(6), codes)
            assertEquals(0, log.last(3).reload)
            // Worked timing: the first retry is due 5 s after the failure. At 4999 ms only the
            // first load's events 1 and 3 exist, and 1 ms later the second failure arrives with
            // reload 1. The next retry waits 25 s: after 24999 ms there is still no new code, and
            // 1 ms later the third 6 arrives.
            idle(4_999)
            assertEquals(listOf(1, 3), log.ids())
            idle(1)
            assertEquals(listOf(6, 6), codes)
            assertEquals(1, log.last(3).reload)
            idle(24_999)
            assertEquals(2, codes.size)
            idle(1)
            assertEquals(listOf(6, 6, 6), codes)
        }
    }

    @Test
    fun slowLoadTimesOut() {
        // With a 1 s timeout and an answer delayed by 5 s, the wrapper gives up at 1000 ms with
        // errMsg Timeout before the ad arrives, and no ad is ready.
        AdSdk.instance.loadTimeoutSeconds = 1
        MobileAds.testLoadDelayMillis = 5_000
        for (ad in all()) {
            codes.clear()
            ad.start(activity, codes)
            idle(1_000)
            assertEquals(listOf(6), codes)
            assertEquals("Timeout", log.last(3).errMsg)
            assertFalse(ad.isReadyToShow())
        }
    }

    @Test
    fun expiredAdIsDroppedAndReloaded() {
        for (ad in all()) {
            codes.clear()
            // the wrappers measure an ad's age on the wall clock
            AdSdk.instance.setReadyTime(50)
            ad.start(activity, codes)
            idle()
            // Sleeps past the 50 ms readiness window set above, so the loaded ad counts as expired
            // on the wall clock.
            Thread.sleep(60)
            assertFalse(ad.isReadyToShow())
            ad.onShowRequested(true, true)
            assertEquals(13, log.last(6).code)
            AdSdk.instance.setReadyTime(-1)
            idle()
            // The first load gives 5, the show of the expired ad is answered with 4 after logging
            // event 6 with code 13, and its reload gives 5; the restored -1 lets that reload stay
            // ready.
            assertEquals(listOf(5, 4, 5), codes)
            assertTrue(ad.isReadyToShow())
        }
    }
}
