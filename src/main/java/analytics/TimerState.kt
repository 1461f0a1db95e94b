/*
 * A session's random id and timing, stored as JSON in the AdAnalytics preferences under a single
 * key. load rebuilds the saved state and clear deletes it.
 */
package analytics

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import java.util.UUID

/**
 * A session: its id, whether it began after a long break, and when it was last active (0 = never).
 * It is saved so that it outlives the process.
 */
class TimerState(val restarted: Boolean = false) {
    val sessionId: UUID = UUID.randomUUID()
    private val startTime = System.currentTimeMillis()
    /**
     * durationMs depends on this field: while it is still 0, the duration comes out as minus the
     * start time.
     */
    var lastActiveTime = 0L

    /** From the start to the last activity. */
    val durationMs get() = lastActiveTime - startTime

    /**
     * Gson writes the fields, so a later load restores the saved sessionId and startTime instead
     * of fresh ones.
     */
    fun save() = prefs().put(KEY, GsonUtils.toJson(this))

    companion object {
        private const val KEY = "TimerState"

        private fun prefs() = SPUtils.getInstance(AdAnalytics::class.java.simpleName)

        fun load(): TimerState? = prefs().getString(KEY, null)?.let { GsonUtils.fromJson(it, TimerState::class.java) }

        fun clear() = prefs().remove(KEY)
    }
}
