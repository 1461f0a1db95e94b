/*
 * Attaches WebModule's web view under Robolectric and follows the statuses it sends to the
 * callback. Before each test, the config provider is initialised from an XML defaults resource,
 * and the test waits until it has an H5 URL. Attach then adds a LambdaWebView that loads that
 * page. Page finishes, bridge calls, window closing, main-frame errors and detach are driven
 * through the view's shadow and checked as Load, Shown, LoadSucceed, Event, Close and LoadFailed.
 */
package webgame

import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import android.widget.FrameLayout
import app.http.awaitMain
import app.webbridge.AdWebBridge
import com.lambda.web.model.InitParam
import com.lambda.web.model.Status
import com.unity3d.player.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import web.config.WebConfigProvider
import web.view.LambdaWebView
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class WebModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<Pair<Status, Bundle>>()
    private val container = FrameLayout(app)
    /**
     * The tests expect attach to load exactly this URL.
     */
    private val url = "https://h5.example/index.html"

    @Before
    fun initConfig() {
        WebConfigProvider.init(app, InitParam.Builder().key("webConfig").resourceId(R.xml.firebase_config_defaults).build()) { s, b ->
            synchronized(events) { events += s to b }
        }
        awaitMain { WebConfigProvider.h5URL != null }
    }

    private fun attach(): LambdaWebView {
        WebModule.attach(container) { s, b -> events += s to b }
        // The tests rely on the web view being the container's first child.
        return container.getChildAt(0) as LambdaWebView
    }

    @Test
    fun attachLoadsTheH5PageWithTheBridgeReportsItsStatusesAndPageEventsAndDetachRemovesIt() {
        val view = attach()
        val shadow = shadowOf(view)
        assertEquals(url, shadow.lastLoadedUrl)
        assertEquals(listOf(Status.Load, Status.Shown), events.map { it.first })
        // Load and Shown come from attach alone, and the Load bundle carries the page under "url".
        assertEquals(url, events[0].second.getString("url"))

        // Robolectric loads no pages, so page-finished calls are made by hand through the shadow's
        // client.
        shadow.webViewClient.onPageFinished(view, url)
        shadow.webViewClient.onPageFinished(view, "$url#2") // reported once
        assertEquals(listOf(Status.Load, Status.Shown, Status.LoadSucceed), events.map { it.first })

        // A page script calls the bridge on a WebView thread; the event reaches the app's callback.
        val bridge = shadow.getJavascriptInterface("lambdaweb") as AdWebBridge
        // join makes the background call finish before the last event is read.
        thread { bridge.logEvent("level_up", """{"level":3,"mode":"hard"}""") }.join()
        val (status, params) = events.last()
        assertEquals(Status.Event, status)
        assertEquals("level_up", params.getString("eventName"))
        // The JSON number 3 comes back as the Double 3.0.
        assertEquals(3.0, params.getSerializable("level"))
        assertEquals("hard", params.getString("mode"))

        view.webChromeClient!!.onCloseWindow(view)
        assertEquals(Status.Close, events.last().first)

        WebModule.detach()
        assertEquals(0, container.childCount)
        // Detach both removes the view and destroys it.
        assertTrue(shadow.wasDestroyCalled())
    }

    @Test
    fun aMainFrameErrorReportsLoadFailedOnly() {
        val view = attach()
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(this@WebModuleTest.url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        val client = shadowOf(view).webViewClient
        // An error on the main frame, followed by the page finishing, must give LoadFailed and no
        // LoadSucceed.
        client.onReceivedError(view, request, error)
        client.onPageFinished(view, url)
        assertEquals(listOf(Status.Load, Status.Shown, Status.LoadFailed), events.map { it.first })
    }
}
