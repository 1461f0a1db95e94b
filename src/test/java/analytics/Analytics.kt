/*
 * Test helpers for the analytics pipeline: a local BackendServer collects uploads into a
 * directory, and each test starts AdAnalytics against that server. The helpers read the uploaded
 * events back from events.log, and they fire EventDispatcher's upload timer by reflection instead
 * of waiting for it.
 */
package analytics

import com.blankj.utilcode.util.Utils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import network.PrefDelegate
import org.robolectric.RuntimeEnvironment
import server.BackendServer
import java.io.File
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/** Starts the analytics as the app does, uploading to a BackendServer (secret "s3cret") that logs to [dir]. */
fun startAnalytics(dir: File, secret: String = "s3cret", adjustToken: String? = null): HttpServer {
    val app = RuntimeEnvironment.getApplication()
    Utils.init(app)
    PrefDelegate.setApplication(app, "test")
    // The server's secret is fixed, so only the analytics config receives the secret argument.
    val server = BackendServer.start(0, "s3cret", dir.toPath())
    AdAnalytics.init(analyticsConfig(server, secret, adjustToken))
    return server
}

fun analyticsConfig(server: HttpServer, secret: String = "s3cret", adjustToken: String? = null) =
    AnalyticsConfig.ConfigBuilder("http://127.0.0.1:${server.address.port}/", secret).setAdjustAppToken(adjustToken).build()

/** The events the server in [dir] has received. */
fun uploaded(dir: File): List<JsonObject> =
    File(dir, "events.log").takeIf { it.exists() }?.readLines()?.map { JsonParser.parseString(it).asJsonObject }.orEmpty()

fun List<JsonObject>.names() = map { it["event"].asString }

/**
 * Runs [owner]'s [task] now on its own [executor], once the work queued there is done, in place of
 * the timer [future] that would run it; returns the seconds that timer had left.
 */
fun fireTimer(owner: Any, executor: String, future: String, task: String): Long {
    fun field(name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)
    val service = field(executor) as ScheduledExecutorService
    // Waiting on an empty task lets the work already queued finish before the timer is touched.
    service.submit {}.get()
    val timer = field(future) as ScheduledFuture<*>
    // cancel(false) stops the timer without interrupting a run that is already in progress.
    timer.cancel(false)
    val method = owner.javaClass.getDeclaredMethod(task).apply { isAccessible = true }
    // The task runs on the executor's thread, as the timer would run it, and get() waits for it
    // and rethrows any failure wrapped in ExecutionException.
    service.submit { method.invoke(owner) }.get()
    return timer.getDelay(TimeUnit.SECONDS)
}

/**
 * Fires EventDispatcher's upload timer now, using the private member names the helper reads.
 */
fun fireUploadTimer() = fireTimer(EventDispatcher, "scheduler", "timerFuture", "onTimerFired")
