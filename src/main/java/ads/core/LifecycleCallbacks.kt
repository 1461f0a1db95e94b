/*
 * Counts activities between onActivityStarted and onActivityStopped; every other lifecycle
 * callback is left empty. A count of 0 means no activity is currently started.
 */
package ads.core

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Counts the started activities, so AdSdk knows whether the app is in the foreground. */
class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * Only reflects activities started after these callbacks were registered.
     */
    private var started = 0

    fun activityCount() = started

    override fun onActivityStarted(activity: Activity) {
        // When one activity opens another, the new one starts before the old one stops, so the
        // count briefly reads 2 and then returns to 1.
        started++
    }

    override fun onActivityStopped(activity: Activity) {
        started--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
