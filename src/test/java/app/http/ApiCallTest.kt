/*
 * Tests the HTTP client against a BackendServer with secret s3cret and a temporary data folder.
 * postEvents signs an events form with a given secret, posts it through ApiCall, and runs the main
 * looper until the CallbackResult holds a value or an error. The server starts on first use, and
 * tearDown stops it after each test.
 */
package app.http

import network.PrefDelegate
import org.junit.After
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

@RunWith(RobolectricTestRunner::class)
class ApiCallTest {
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * Port 0 lets the system pick a free port, which is read back through server.address.port.
     */
    private val server by lazy { BackendServer.start(0, "s3cret", tmp.root.toPath()) }

    @Before
    fun setUp() = PrefDelegate.setApplication(RuntimeEnvironment.getApplication(), "test")

    @After
    fun tearDown() = server.stop(0)

    private fun postEvents(secret: String, path: String = "event"): CallbackResult<ApiResponse<Any>> {
        // The first event name holds a space, &, =, + and a non-ASCII letter, and they must reach
        // events.log unchanged.
        val params = CommonParams.Builder().build().signParams(mapOf("events" to """[{"event":"a b&c=d+é"},{"event":"d"}]"""), secret)
        val request = HttpRequest.Builder().url("http://127.0.0.1:${server.address.port}/api/v1/$path")
            .method(HttpMethod.POST).body(RequestBody.create(params)).build()
        return CallbackResult<ApiResponse<Any>>().also {
            ApiCall.newCall(request).execute(Any::class.java, it)
            awaitMain(it::done)
        }
    }

    @Test
    fun signedEventsReachTheServerAndTheEnvelopeIsRead() {
        val result = postEvents("s3cret")
        assertNull(result.error)
        assertEquals("ok", result.value!!.message)
        // The server writes each event of the batch as its own line of events.log.
        assertEquals(listOf("""{"event":"a b&c=d+é"}""", """{"event":"d"}"""), File(tmp.root, "events.log").readLines())
    }

    @Test
    fun aWrongSignComesBackAsServerException() {
        val error = postEvents("wrong").error
        assertTrue(error is ServerException)
        assertEquals("bad sign", error!!.message)
    }

    @Test
    fun anErrorStatusAndAReplyWithoutContentTypeComeBackAsSent() {
        // The remote_config path answers the wrong sign with status 403, which comes back as an
        // HttpException.
        assertEquals(403, (postEvents("wrong", "remote_config").error as HttpException).getStatusCode())
        // A 204 reply with length -1 has no body and no content type, and HttpExecutor must still
        // deliver the response with its code.
        server.createContext("/empty") { it.sendResponseHeaders(204, -1); it.close() }
        val result = CallbackResult<HttpResponse>()
        HttpExecutor.create(HttpRequest.Builder().url("http://127.0.0.1:${server.address.port}/empty").build()).execute(result)
        awaitMain(result::done)
        assertEquals(204, result.value!!.code)
    }
}
