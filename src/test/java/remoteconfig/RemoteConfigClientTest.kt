/*
 * Checks RemoteConfigClient, first with defaults loaded from an XML resource, then with values
 * fetched from a local backend and cached. clientWithDefaults registers a completion listener,
 * loads the defaults and waits on the main thread until it fires. The fetch test then shows three
 * steps: a first fetch stores server values, a second fetch within the cache time leaves them
 * alone, and ageing the stored timestamp past the cache time forces a new fetch.
 */
package remoteconfig

import app.http.awaitMain
import cache.CacheConfig
import com.blankj.utilcode.util.Utils
import com.lambda.remoteconfig.internal.LocalRemoteConfigDTO
import com.unity3d.player.R
import config.RemoteConfigCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.BackendServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RemoteConfigClientTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val appConfig = """{"enable_network_check":true,"enable_complete_dialog":false}"""

    private fun clientWithDefaults(): RemoteConfigClient {
        // The app's start reaches utilcode on the main thread first, as here; the fetch signs on IO.
        Utils.init(RuntimeEnvironment.getApplication())
        val client = RemoteConfigClient(RuntimeEnvironment.getApplication())
        var notified = false
        // The listener is set before setDefaults, so the notification for loading the defaults
        // cannot be missed.
        client.setCompletionListener { notified = true }
        client.setDefaults(R.xml.remote_config_defaults)
        awaitMain { notified }
        return client
    }

    @Test
    fun defaultsComeFromXml() {
        val client = clientWithDefaults()
        // Only the start of the long adConfig default is compared.
        assertTrue(client.getString("adConfig")!!.startsWith("""{"expiredTime":3600000,"keys":[{"akid":"max""""))
        assertEquals(appConfig, client.getString("appConfig"))
        // A key absent from the XML defaults reads as null.
        assertNull(client.getString("webConfig"))
    }

    @Test
    fun fetchedValuesAreCachedUntilTheTtlRunsOutAndMissingKeysKeepTheirDefault() {
        val adConfig = File(tmp.root, "adConfig.json").apply { writeText("""{"expiredTime": 5}""") }
        val server = BackendServer.start(0, "s3cret", tmp.root.toPath())
        try {
            val client = clientWithDefaults()
            client.setSettings(CacheConfig.Builder().setAppKey("http://127.0.0.1:${server.address.port}/")
                .setSecretKey("s3cret").setCacheTime(3600).build())
            val keys = listOf("adConfig", "appConfig")
            // The server has no appConfig file, so appConfig keeps its XML default after the
            // fetch.
            client.fetchAndActivate(keys)
            awaitMain { client.getString("adConfig") == """{"expiredTime":5}""" }
            assertEquals(appConfig, client.getString("appConfig"))

            adConfig.writeText("""{"expiredTime":6}""")
            client.fetchAndActivate(keys)
            // The sleep and one pass of main-thread work give any fetch that ignored the cache
            // time a chance to land, so the unchanged 5 shows the cached value was kept.
            Thread.sleep(500)
            awaitMain { true }
            assertEquals("""{"expiredTime":5}""", client.getString("adConfig"))

            val cache = RemoteConfigCache("_data_local_key")
            // The cache is rewritten with the same values and a timestamp 3601 s old, one second
            // past the 3600 s cache time. The next fetch therefore goes to the server and picks up
            // 6.
            cache.store(LocalRemoteConfigDTO(System.currentTimeMillis() / 1000 - 3601, cache.load()!!.values))
            client.fetchAndActivate(keys)
            awaitMain { client.getString("adConfig") == """{"expiredTime":6}""" }
        } finally {
            server.stop(0)
        }
    }
}
