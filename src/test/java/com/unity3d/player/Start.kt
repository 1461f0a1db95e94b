/*
 * Runs the app as a command-line driver. main runs the single test through JUnit and exits with 0
 * or 1. The test boots the app and its launcher activity, then reads standard input one line at a
 * time, dispatching each line as a call and printing the outcome. The activities list is the
 * shared state: play acts on its last entry, and startedActivities adds web activities the app
 * starts and removes finished ones. idle pumps the main looper between calls so delayed and
 * background work has answered before the next line is read.
 */
package com.unity3d.player

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.startup.InitializationProvider
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The start command: boots the app under Robolectric (App from the manifest, then the launcher
 * activity), then plays Unity's part and the user's: one call per line of standard input, each made
 * on the main thread, printing what comes back. See README.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class Start {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Controllers of the live activities in start order. The last one is the top activity, which
     * top, background and foreground act on.
     */
    private val activities = mutableListOf<ActivityController<out Activity>>()

    @Test
    fun run() {
        // Android starts the manifest's providers with the process; Robolectric leaves that to us.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.unity3d.player.androidx-startup")
        // setup takes the launcher activity through create, start and resume, as a real launch
        // would.
        activities += Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        // Unity's player asks for the ads once it runs.
        AdUtils.getInstance().loadAd()
        idle(1.0)
        // Each line is trimmed and split on runs of whitespace. A blank line becomes one empty
        // string and is skipped, so call[0] is always a name. For example, "event level_up
        // level=3" gives name event and args [level_up, level=3]. Input ends when readLine returns
        // null.
        generateSequence(::readLine).map { it.trim().split(Regex("\\s+")) }.filter { it[0].isNotEmpty() }.forEach { call ->
            println("> ${call.joinToString(" ")}")
            play(call[0], call.drop(1))
            // idle(0.0) makes one pass: it runs main-looper work already due without moving the
            // clock, then handles started activities.
            idle(0.0)
        }
    }

    private fun play(name: String, args: List<String>) {
        when (name) {
            "ready" -> println("ready ${args[0]}: ${AdUtils.getInstance().isReady(args[0])}")
            "show" -> {
                var result: Boolean? = null
                AdUtils.getInstance().showAd(args[0]) { result = it }
                // This polls for at most 50 rounds of idle(0.1) and skips idling once the callback
                // has set result. Each round takes about 100 ms of real time, so the wait is
                // roughly five seconds at most before printing "no answer yet".
                for (i in 0 until 50) if (result == null) idle(0.1)
                println("show ${args[0]}: ${result ?: "no answer yet"}")
            }
            "event" -> EventUtils.logEvent(args[0], Bundle().apply {
                // Each pair is split at its first "=" only, so "url=a=b" gives key url and value
                // "a=b". A bare key gets an empty string.
                args.drop(1).map { it.split("=", limit = 2) }.forEach { putString(it[0], it.getOrElse(1) { "" }) }
            })
            "event-json" -> EventUtils.logEvent(args[0], args.drop(1).joinToString(" "))
            "level" -> EventUtils.level = args[0].toInt()
            "rate" -> RateDialog.show(top())
            "web" -> WebViewActivity.show(top(), args[0])
            "subscribe" -> AppFirebaseMessagingService.subscribeToTopic(app)
            "flags" -> {
                RemoteConfigUtils.initConfig()
                println("flags: enable_network_check=${RemoteConfigUtils.isEnableNetworkCheck()}, " +
                    "enable_complete_dialog=${RemoteConfigUtils.isEnableCompleteDialog()}")
            }
            "tap" -> {
                val id = app.resources.getIdentifier(args[0], "id", app.packageName)
                // A dialog is searched only while it is showing; otherwise, or if the id is not
                // found in it, the top activity is searched. getIdentifier returns 0 for an
                // unknown name, which finds no view and prints "no such view".
                val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
                val view: View? = dialog?.findViewById(id) ?: top().findViewById(id)
                println("tap ${args[0]}: ${view?.performClick() ?: "no such view"}")
            }
            "background" -> activities.last().pause().stop()
            "foreground" -> activities.last().start().resume()
            "wait" -> idle(args[0].toDouble())
            else -> println("unknown call: $name")
        }
    }

    private fun top() = activities.last().get()

    /** Runs the main looper for [seconds] of its clock, letting background work answer; starts and ends activities as Android would. */
    private fun idle(seconds: Double) {
        // The deadline is on the wall clock, and the do-while always makes at least one pass. Each
        // pass sleeps 20 ms of real time, letting background threads answer, then advances the
        // looper 100 ms, or runs only due work when seconds is 0. So idle(1.0) makes about 40 to
        // 50 passes.
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(if (seconds > 0) 100 else 0))
            startedActivities()
        } while (System.currentTimeMillis() < end)
    }

    private fun startedActivities() {
        while (true) {
            // This drains every pending intent. A WebViewActivity intent is built into a live
            // activity pushed on top; any other intent is only printed with its action and data.
            val intent: Intent = shadowOf(app).nextStartedActivity ?: break
            if (intent.component?.className == WebViewActivity::class.java.name) {
                activities += Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
            } else {
                println("opened: ${intent.action} ${intent.data}")
            }
        }
        // Finishing activities are paused, stopped, destroyed and dropped, so top never returns
        // one. filter builds a separate list, so removing from activities inside forEach does not
        // disturb the iteration.
        activities.filter { it.get().isFinishing }.forEach { it.pause().stop().destroy(); activities -= it }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Failure traces go to standard error, keeping standard output for the call results.
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
