/*
 * Shared setup for the MAX wrapper tests. The constructor attaches AdSdk to the Robolectric
 * application and initialises it with a logger that records every event into logged. It also hands
 * AdSdk an AppLovin SDK and starts an activity. Tests call setUp on each wrapper, read codes and
 * logged, advance the main looper with idle, and finish with assertLoggedAs. Both lists are shared
 * by every wrapper set up on one rig, so tests clear them between wrappers.
 */
package app.ads.max

import ads.core.AdSdk
import ads.core.BaseAd
import ads.core.BaseAd.LogEvent.LogParam
import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** AdSdk set up as the app does (event logger, AppLovin SDK), a started activity, and what the wrappers report. */
class MaxTestRig {
    /**
     * One call to the event logger: the event number, its parameters and the response object,
     * which assertLoggedAs expects to be a MaxAd for event 8.
     */
    class Logged(val event: Int, val param: LogParam, val respId: Any?)

    val logged = mutableListOf<Logged>()
    /**
     * Codes passed to any wrapper's listener, in arrival order.
     */
    val codes = mutableListOf<Int>()
    val activity: Activity

    init {
        val app = RuntimeEnvironment.getApplication()
        AdSdk.instance.attach(app)
        AdSdk.instance.init("http://127.0.0.1/", "key", object : BaseAd.LogEvent {
            override fun log(event: Int, logParam: LogParam, respId: Any?) {
                logged += Logged(event, logParam, respId)
            }
        }, false)
        AdSdk.instance.setAppLovinSdk(AppLovinSdk.getInstance("key", AppLovinSdkSettings(app), app))
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** Sets a wrapper up the way AdAdapter does, without the first load. */
    fun <T : BaseAd> setUp(ad: T, unitId: String): T = ad.apply {
        init(activity, "scene")
        adUnitId = unitId
        autoLoad = true
        setListener { codes += it }
    }

    /** A container on the activity's window. */
    fun container(): ViewGroup = FrameLayout(activity).also {
        activity.addContentView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * With the default of zero seconds, only tasks already due run. A larger value also runs
     * delayed tasks such as retries and timeouts.
     */
    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    fun events() = logged.map { it.event }

    /** Each event carries the mediation source and ad type; the revenue event carries its MaxAd and that ad's revenue, and so does each load event (one unit: every ad pays the same). */
    fun assertLoggedAs(adType: Int) {
        assertTrue(logged.all { it.param.medSource == "MAX" && it.param.ad_type == adType })
        // Event 8 must have occurred, and each one's revenue must equal its MaxAd's revenue
        // exactly.
        val paid = logged.filter { it.event == 8 }
        assertTrue(paid.isNotEmpty())
        paid.forEach { assertEquals((it.respId as MaxAd).revenue, it.param.revenue!!, 0.0) }
        // Every event 2 must carry the same revenue as the first event 8.
        logged.filter { it.event == 2 }.forEach { assertEquals(paid[0].param.revenue!!, it.param.revenue!!, 0.0) }
    }
}
