/*
 * Turns activity lifecycle callbacks into session and screen-view events for AppEventTracker.
 * Callbacks adjust a visible-activity counter on the calling thread and queue the rest on one
 * scheduled executor, so session and screen state change in order on a single thread. Resume
 * records the screen and starts a session, or starts a new one once more than a minute has passed
 * since the last activity. Pause stamps the last-active time and records a screen view, and when
 * no activity is visible it schedules a session end 60 seconds later, which a resume cancels. Stop
 * asks EventDispatcher to save events.
 */
package analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.adjust.sdk.Adjust
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Tracks app lifecycle and manages session states.
 */
object AppLifecycleTracker {
    /**
     * Makes register take effect once; later calls return without adding a second set of
     * callbacks.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Resumed minus paused activities, kept at zero or above.
     */
    private val activeCount = AtomicInteger(0)

    @Volatile
    private var session: TimerState? = null

    @Volatile
    private var sessionInfo: ScreenInfo? = null

    /**
     * A single thread runs every session update, screen record and timeout in submission order.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor()
    /**
     * Guards timeoutTask between cancelPendingTimeout on the callback thread and scheduling on the
     * executor.
     */
    private val lock = Any()

    @Volatile
    private var timeoutTask: ScheduledFuture<*>? = null

    fun register(application: Application) {
        if (!initialized.compareAndSet(false, true)) return

        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                submitInit()
            }

            override fun onActivityStarted(activity: Activity) {
                onStarted()
            }

            override fun onActivityResumed(activity: Activity) {
                onResumed(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                onPaused()
            }

            override fun onActivityStopped(activity: Activity) {
                onStopped()
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                onSaveState()
            }

            override fun onActivityDestroyed(activity: Activity) {
                onDestroyed()
            }
        })
    }

    private fun submitInit() {
        executor.execute { initTimer() }
    }

    /**
     * Loads stored state only when no session is in memory, so a running session is not replaced
     * by a later activity creation.
     */
    private fun initTimer() {
        if (session == null) {
            session = TimerState.load()
        }
    }

    /**
     * The count is raised and the timeout cancelled before queueing, so a stopIfIdle that is
     * already due sees a positive count and leaves the session alone.
     */
    private fun onResumed(activity: Activity) {
        Adjust.onResume()
        activeCount.incrementAndGet()
        cancelPendingTimeout()
        executor.execute {
            recordActivity(activity)
            updateSession()
        }
    }

    /**
     * Each new ScreenInfo carries the previous screen's id, title and URI; the first screen has
     * none.
     */
    private fun recordActivity(activity: Activity) {
        val name = activity.javaClass.simpleName
        val title = activity.title
        val uri = activity.intent.data
        sessionInfo = if (sessionInfo == null) {
            ScreenInfo(screenName = name, screenTitle = title?.toString(), screenUri = uri?.toString())
        } else {
            ScreenInfo(
                screenName = name,
                screenTitle = title?.toString(),
                screenUri = uri?.toString(),
                prevScreenId = sessionInfo?.screenId,
                prevScreenTitle = sessionInfo?.screenTitle,
                prevScreenUri = sessionInfo?.screenUri
            )
        }
    }

    /**
     * Example: last active at 10:00:00 and resumed at 10:01:30 gives 90,000 ms > 60,000, so the
     * old session ends and a restarted one begins; a lastActiveTime of 0 skips the gap check.
     */
    private fun updateSession() {
        val now = System.currentTimeMillis()
        if (session == null) {
            session = TimerState(restarted = false)
            (session ?: TimerState()).let { newState ->
                (sessionInfo ?: ScreenInfo()).let { newInfo ->
                    AppEventTracker.trackSessionStart(newState, newInfo)
                }
            }
        } else if (session?.lastActiveTime != 0L &&
            now - (session?.lastActiveTime ?: 0L) > 60_000L
        ) {
            // More than a minute of inactivity: end the old session and start a new one
            (session ?: TimerState()).let { oldSession ->
                (sessionInfo ?: ScreenInfo()).let { oldInfo ->
                    AppEventTracker.trackSessionEnd(oldSession, oldInfo)
                }
            }
            session = TimerState(restarted = true)
            (session ?: TimerState()).let { newState ->
                (sessionInfo ?: ScreenInfo()).let { newInfo ->
                    AppEventTracker.trackSessionStart(newState, newInfo)
                }
            }
        }

        session?.lastActiveTime = now
        session?.save()
    }

    private fun onPaused() {
        Adjust.onPause()
        // Clamps the counter so an unmatched pause cannot leave it negative.
        if (activeCount.decrementAndGet() < 0) activeCount.set(0)
        cancelPendingTimeout()
        // The time is taken here, not on the executor, so queue delay does not shift the recorded
        // pause.
        val pauseTime = System.currentTimeMillis()
        executor.execute { finishPause(pauseTime) }
    }

    private fun finishPause(time: Long) {
        session?.lastActiveTime = time
        session?.save()

        (session ?: TimerState()).let { state ->
            (sessionInfo ?: ScreenInfo()).let { info ->
                AppEventTracker.trackScreenView(state, info)
            }
        }

        // No visible activity left: end the session if none resumes within a minute
        if (activeCount.get() <= 0) {
            // Stored under the lock so a resume that cancels in between finds this task.
            synchronized(lock) {
                timeoutTask = executor.schedule(Runnable { stopIfIdle() }, 60, TimeUnit.SECONDS)
            }
        }
    }

    private fun stopIfIdle() {
        // The count is checked again because an activity may have resumed during the 60 seconds.
        if (activeCount.get() <= 0) {
            (session ?: TimerState()).let { state ->
                (sessionInfo ?: ScreenInfo()).let { info ->
                    AppEventTracker.trackSessionEnd(state, info)
                }
            }
            // Clearing stored state and the session makes the next resume start a fresh session
            // with restarted = false.
            TimerState.clear()
            session = null
        }
        synchronized(lock) { timeoutTask = null }
    }

    private fun cancelPendingTimeout() {
        synchronized(lock) {
            // Passing false lets a stopIfIdle that is already running finish rather than
            // interrupting it.
            timeoutTask?.cancel(false)
            timeoutTask = null
        }
    }

    private fun onStarted() {
        // noop
    }

    private fun onStopped() {
        EventDispatcher.saveEvents()
    }

    private fun onSaveState() {
        // noop
    }

    private fun onDestroyed() {
        // noop
    }

    /**
     * Returns null between an idle end and the next resume, or before any session exists.
     */
    fun getSessionId(): UUID? {
        return session?.sessionId
    }

}
