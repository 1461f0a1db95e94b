/*
 * Checks end to end that an ad config served by a local BackendServer reaches AdSdk through remote
 * config. It checks that scenes and units are registered under each name, that expiredTime becomes
 * readyTime, and that the platforms with non-empty keys are started. The remote config cache is
 * filled first; then AdSdk is set up with withRemoteConfig, and the test waits on the main looper
 * for event 9 and the AppLovin SDK before it asserts.
 */
package ads.config

import ads.core.AdSdk
import ads.core.BaseAd
import android.util.Log
import app.http.awaitMain
import cache.CacheConfig
import com.blankj.utilcode.util.Utils
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.unity3d.player.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import remoteconfig.RemoteConfigClient
import server.BackendServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AdConfigLoaderTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun adConfigFromRemoteConfigBecomesScenesAndStartsEachPlatform() {
        // The file the server serves: one scene entry names two scenes, its unit field lists u1
        // and u2 joined by a comma, one key is empty, and no scene names u3.
        File(tmp.root, "adConfig.json").writeText(
            """{"expiredTime":60000,
              "keys":[{"key":"admob-app","plat":1},{"key":"max-key","plat":2},{"key":"bigo-app","plat":4},
                      {"key":"pangle-app","plat":5},{"key":"","plat":2}],
              "scenes":[{"name":"level, refresh","unit":"u1, u2"}],
              "units":[{"auid":"u1","strategy":1,"params":[{"adid":"i1","order":1,"plat":2,"type":4}]},
                       {"auid":"u2","strategy":2,"params":[{"adid":"r1","order":2,"plat":1,"type":3}]},
                       {"auid":"u3","params":[{"adid":"x","plat":1,"type":1}]}]}"""
        )
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = BackendServer.start(0, "s3cret", tmp.root.toPath())
        try {
            val app = RuntimeEnvironment.getApplication()
            Utils.init(app)
            val url = "http://127.0.0.1:${server.address.port}/"
            // A fetch of an earlier run left the server's config in the cache.
            RemoteConfigClient.getOrCreate(app).apply {
                setSettings(CacheConfig.Builder().setAppKey(url).setSecretKey("s3cret").build())
                fetchAndActivate(listOf("adConfig"))
            }
            // Waits until the fetched value contains a key from the served file, so the cache
            // holds that config before AdSdk reads it.
            awaitMain { RemoteConfigClient.getOrCreate(app).getString("adConfig")?.contains("max-key") == true }

            val events = mutableListOf<Int>()
            AdSdk.instance.attach(app)
            val logger = object : BaseAd.LogEvent {
                override fun log(event: Int, logParam: BaseAd.LogEvent.LogParam, respId: Any?) {
                    synchronized(events) { events += event }
                }
            }
            AdSdk.instance.init(url, "s3cret", logger, false)
                .withRemoteConfig(R.xml.remote_config_defaults, listOf("adConfig", "appConfig"), "adConfig")
            awaitMain { synchronized(events) { 9 in events } && AdSdk.instance.appLovinSdk != null }

            for (scene in listOf("level", "refresh")) {
                assertEquals(scene, SceneRegistry.getScene(scene)?.name)
                // Both names resolve to the same merged unit: the params of u1 and then u2, with
                // strategy 1 as in u1.
                assertEquals(listOf("i1", "r1"), SceneRegistry.getUnit(scene)?.params?.map { it.adId })
                assertEquals(1, SceneRegistry.getUnit(scene)?.strategy)
            }
            // expiredTime from the JSON, as a Long.
            assertEquals(60000L, AdSdk.instance.readyTime)
            assertNotNull(PAGSdk.getContext())
            awaitMain { ShadowLog.getLogsForTag("LambdaBigoInit").isNotEmpty() }
            assertTrue(ShadowLog.getLogsForTag("LambdaPangleInit").any { it.msg.contains("success") })
            assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("LambdaAd").single().type)
            // Event 9 is the only event logged by the whole setup.
            assertEquals(listOf(9), events)
        } finally {
            // stop(0) closes the server without waiting for exchanges that are still running.
            server.stop(0)
        }
    }
}
