/*
 * Helpers for tests that wait on work finishing on the main looper. awaitMain polls a condition
 * while running the looper, and CallbackResult records a callback's outcome as that condition.
 */
package app.http

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper's tasks until [done] holds, for at most ten seconds. */
fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // Idling runs the tasks posted so far, and the sleep between checks gives background
        // threads time to post more.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** Collects what a Callback gets. */
class CallbackResult<T> : Callback<T> {
    var value: T? = null
    var error: ApiException? = null
    /**
     * A result counts as done once either field is set, and it stays false while both are null.
     */
    val done get() = value != null || error != null

    override fun onStart() {}

    override fun onSuccess(t: T) {
        value = t
    }

    override fun onError(error: ApiException) {
        this.error = error
    }
}
