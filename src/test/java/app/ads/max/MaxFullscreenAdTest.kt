/*
 * Drives the MAX app-open, interstitial and rewarded wrappers through load, show, close, failed
 * load, lost activity and timeout. The main looper is advanced by hand, and the listener codes and
 * logged event numbers are compared against fixed sequences. resetHooks clears the load timeout,
 * the load delay and the reward skip after each test, so no hook leaks into the next one.
 */
package app.ads.max

import ads.core.AdSdk
import ads.core.BaseAd
import com.applovin.sdk.AppLovinSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaxFullscreenAdTest {
    private val rig = MaxTestRig()

    @After
    fun resetHooks() {
        AdSdk.instance.loadTimeoutSeconds = 0
        AppLovinSdk.testLoadDelayMillis = 0
        AppLovinSdk.testSkipNextReward = false
    }

    /** Loads, then shows as AdAdapter does (listener set again, onShowRequested); returns the show's codes. */
    private fun loadAndShow(ad: BaseAd): List<Int> {
        // An ad that is not ready is loaded first through onReset, and that load must answer
        // exactly one code, 5.
        if (!ad.isReadyToShow()) {
            ad.onReset()
            rig.idle()
            assertEquals(listOf(5), rig.codes)
        }
        rig.codes.clear()
        // The listener is set again just before showing, so the show's codes land in the freshly
        // cleared list.
        ad.setListener { rig.codes += it }
        ad.onShowRequested(true, true)
        rig.idle()
        assertEquals(listOf(10), rig.codes)
        // Code 10 arrives at once, and isShowing holds until one more second of looper time has
        // passed.
        assertTrue(BaseAd.AdErrorMessages.isShowing)
        rig.idle(1)
        assertFalse(BaseAd.AdErrorMessages.isShowing)
        // The leading 10 is dropped, leaving only the codes that came after it.
        return rig.codes.drop(1)
    }

    @Test
    fun appOpenAndInterstitialLoadShowCloseAndReload() {
        // Each wrapper is paired with the ad type it must log: 5 for app-open, 4 for interstitial.
        for ((ad, adType) in listOf(MaxAppOpenController() to 5, MaxInterstitial() to 4)) {
            rig.codes.clear()
            rig.logged.clear()
            assertEquals(listOf(1), loadAndShow(rig.setUp(ad, "unit-$adType")))
            // setUp turned autoLoad on, so after the show the ad loads again. That is why the
            // events end with a second 1, 2 and the ad is ready once more.
            assertEquals(listOf(1, 2, 4, 5, 8, 1, 2), rig.events())
            assertTrue(ad.isReadyToShow())
            rig.assertLoggedAs(adType)
        }
    }

    @Test
    fun rewardedAnswersCompleteOnlyWhenTheRewardIsEarned() {
        val ad = rig.setUp(MaxRewardVideoAd(), "reward-unit")
        assertEquals(listOf(7), loadAndShow(ad))
        // With the next reward skipped, the second show answers 11 instead of 7.
        AppLovinSdk.testSkipNextReward = true
        assertEquals(listOf(11), loadAndShow(ad))
        rig.assertLoggedAs(3)
    }

    @Test
    fun failedLoadRetriesAfterTheBackoffAndShowAnswersNotReady() {
        for (ad in listOf(MaxAppOpenController(), MaxInterstitial(), MaxRewardVideoAd())) {
            rig.codes.clear()
            rig.logged.clear()
            // With an empty unit id, the load answers 6.
            rig.setUp(ad, "").onReset()
            rig.idle()
            assertEquals(listOf(6), rig.codes)
            // Five more seconds let the automatic retry run, and it fails too.
            rig.idle(5)
            assertEquals(listOf(6, 6), rig.codes)
            assertEquals(listOf(1, 3, 1, 3), rig.events())
            // The reload field of the failed-load events is 0 for the first attempt and 1 for the
            // retry.
            assertEquals(listOf(0, 1), rig.logged.filter { it.event == 3 }.map { it.param.reload })
            // A show with no loaded ad answers 4 at once, with no idling, and logs AD_NOT_READY.
            ad.onShowRequested(true, true)
            assertEquals(listOf(6, 6, 4), rig.codes)
            assertEquals("AD_NOT_READY", rig.logged.last().param.errMsg)
        }
    }

    @Test
    fun aLoadWithTheActivityGoneDoesNotBlockTheNext() {
        val ad = rig.setUp(MaxInterstitial(), "unit-4")
        // Clearing activityRef leaves the first load without an activity. init restores it, and
        // the second onReset must still load and answer 5.
        ad.activityRef!!.clear()
        ad.onReset()
        ad.init(rig.activity, "scene")
        ad.onReset()
        rig.idle()
        assertEquals(listOf(5), rig.codes)
    }

    @Test
    fun slowLoadTimesOut() {
        // A one-second timeout against a five-second load delay means each wrapper's load must
        // time out within the first second.
        AdSdk.instance.loadTimeoutSeconds = 1
        AppLovinSdk.testLoadDelayMillis = 5000
        for (ad in listOf(MaxAppOpenController(), MaxInterstitial(), MaxRewardVideoAd())) {
            rig.codes.clear()
            rig.logged.clear()
            // With autoLoad off, the timed-out load is not retried.
            rig.setUp(ad, "slow-unit").autoLoad = false
            ad.onReset()
            rig.idle(1)
            val failed = rig.logged.single { it.event == 3 }.param
            assertEquals(350741825, failed.code)
            assertEquals("Timeout", failed.errMsg)
            // App-open drops its listener on a timeout; the others report the failed load.
            assertEquals(if (ad is MaxAppOpenController) emptyList() else listOf(6), rig.codes)
            // Ten more seconds run past the 5000 ms delay before the next wrapper starts.
            rig.idle(10)
        }
    }
}
