/*
 * AdSdk is a singleton, so each AdMob test sets it up with a recording logger and drives a wrapper
 * through the calls the app makes. The tests advance the paused main looper to let callbacks and
 * timers run, then undo any timeout or expiry they changed in @After.
 */
package ads.admob

import ads.core.AdSdk
import ads.core.BaseAd
import android.app.Activity
import android.os.Looper
import com.google.android.gms.ads.MobileAds
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Records the events the wrappers log through AdSdk. */
class EventLog : BaseAd.LogEvent {
    val events = mutableListOf<Pair<Int, BaseAd.LogEvent.LogParam>>()

    override fun log(event: Int, logParam: BaseAd.LogEvent.LogParam, respId: Any?) {
        events += event to logParam
    }

    fun ids() = events.map { it.first }
    /**
     * Returns the params of the latest event with this id, and throws NoSuchElementException if
     * none was logged.
     */
    fun last(event: Int) = events.last { it.first == event }.second
}

/** Sets AdSdk up as the app does, and gives a started activity to show in. */
fun startSdk(log: EventLog): Activity {
    AdSdk.instance.attach(RuntimeEnvironment.getApplication())
    AdSdk.instance.init("http://127.0.0.1/", "key", log, false)
    return Robolectric.buildActivity(Activity::class.java).setup().get()
}

/** Puts back the load timeout, the expiry and the stand-in's load delay that a test set. */
fun resetSdk() {
    AdSdk.instance.loadTimeoutSeconds = 0
    AdSdk.instance.setReadyTime(-1)
    MobileAds.testLoadDelayMillis = 0
}

/** Drives a wrapper the way AdAdapter does: init, unit id, autoLoad, listener, onReset. */
fun <T : BaseAd> T.start(activity: Activity, codes: MutableList<Int>, unitId: String = "ca-app-pub-1/2"): T {
    init(activity, "scene")
    adUnitId = unitId
    autoLoad = true
    setListener { codes += it }
    // Runs last, after the listener is set, so that the listener hears the load that follows.
    onReset()
    return this
}

/**
 * Runs the main-looper tasks that fall due within millis of fake time; 0 runs only the tasks
 * already due.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS)
