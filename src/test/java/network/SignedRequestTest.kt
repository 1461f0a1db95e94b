/*
 * Sends SignedRequest.post to local HTTP servers and checks the callback result. The backend
 * answers a correctly signed request with the config files in its folder. A wrong secret yields an
 * HttpException, and a plain-text reply is reported as an error. post blocks until the request
 * call returns, then waits through awaitMain until the result reports done.
 */
package network

import app.http.HttpException
import app.http.CallbackResult
import app.http.awaitMain
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.BackendServer
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class SignedRequestTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun setUp() = PrefDelegate.setApplication(RuntimeEnvironment.getApplication(), "test")

    private fun post(baseUrl: String, secret: String) = CallbackResult<JsonObject>().also {
        runBlocking { SignedRequest.post(baseUrl, secret, "api/v1/remote_config", mapOf("keys" to "adConfig,appConfig"), it) }
        // awaitMain polls it::done, so the result is read only after the callback has filled it.
        awaitMain(it::done)
    }

    @Test
    fun signedRequestGetsTheServersAnswerElseAnError() {
        // Only adConfig.json exists, so the answer holds adConfig alone even though appConfig was
        // requested too.
        File(tmp.root, "adConfig.json").writeText("""{"expiredTime":5}""")
        // Port 0 lets the system choose a free port, which is read back from server.address.
        val server = BackendServer.start(0, "s3cret", tmp.root.toPath())
        val url = "http://127.0.0.1:${server.address.port}/"
        try {
            val result = post(url, "s3cret")
            assertNull(result.error)
            assertEquals("""{"adConfig":{"expiredTime":5}}""", result.value.toString())
            assertTrue(post(url, "wrong").error is HttpException)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aNonJsonAnswerIsAnError() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            exchange.responseHeaders.set("Content-Type", "text/plain")
            // The declared length of 2 matches the two bytes written.
            exchange.sendResponseHeaders(200, 2)
            exchange.responseBody.use { it.write("ok".toByteArray()) }
        }
        server.start()
        try {
            // Although the status is 200, the non-JSON body gives an error with -1 and an empty
            // message.
            assertEquals(HttpException(-1, ""), post("http://127.0.0.1:${server.address.port}/", "s3cret").error)
        } finally {
            server.stop(0)
        }
    }
}
