/*
 * End-to-end test of AdUtils. An ad config in the temporary folder maps scene level to a MAX
 * interstitial unit and scene boost to an AdMob rewarded unit. A BackendServer serves that config,
 * and a separate folder backs the analytics server. The test fills the remote config cache and
 * starts an activity, then checks each show result. Showing fails before the SDKs start and
 * succeeds per scene once both are ready. It fails again on a skipped reward and on an unknown
 * scene. The event names printed meanwhile must include every load, show and revenue event listed.
 */
package com.unity3d.player

import analytics.startAnalytics
import android.app.Activity
import android.os.Looper
import app.http.awaitMain
import cache.CacheConfig
import com.google.android.gms.ads.MobileAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import remoteconfig.RemoteConfigClient
import server.BackendServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdUtilsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun show(scene: String): Boolean? {
        var result: Boolean? = null
        AdUtils.getInstance().showAd(scene) { result = it }
        // Three seconds of looper time let the show run and report, and null means it never
        // reported.
        repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        return result
    }

    @Test
    fun adsLoadPerSceneFromTheConfigAndShowWithTheScenesResult() {
        File(tmp.root, "adConfig.json").writeText(
            """{"keys":[{"key":"max-key","plat":2},{"key":"admob-app","plat":1}],
              "scenes":[{"name":"level","unit":"u_inter"},{"name":"boost","unit":"u_reward"}],
              "units":[{"auid":"u_inter","params":[{"adid":"max-inter","order":1,"plat":2,"type":4}]},
                       {"auid":"u_reward","params":[{"adid":"ca-app-pub-1/2","order":1,"plat":1,"type":3}]}]}"""
        )
        val app = RuntimeEnvironment.getApplication()
        val analytics = startAnalytics(tmp.newFolder())
        val server = BackendServer.start(0, "YOUR_APP_KEY", tmp.root.toPath())
        try {
            val url = "http://127.0.0.1:${server.address.port}/"
            System.setProperty("ads.config.url", url)
            // A fetch of an earlier run left the server's config in the cache.
            RemoteConfigClient.getOrCreate(app).apply {
                setSettings(CacheConfig.Builder().setAppKey(url).setSecretKey("YOUR_APP_KEY").build())
                fetchAndActivate(listOf("adConfig"))
            }
            // The fetched adConfig is recognised by its max-key entry.
            awaitMain { RemoteConfigClient.getOrCreate(app).getString("adConfig")?.contains("max-key") == true }
            Robolectric.buildActivity(Activity::class.java).setup()

            val events = printed("FirebaseAnalytics ") {
                // Before initAdASdk nothing has loaded, so level answers false.
                assertEquals(false, show("level"))
                AdUtils.getInstance().initAdASdk(app)
                awaitMain { AdUtils.getInstance().isReady("level") && AdUtils.getInstance().isReady("boost") }
                // A ready rewarded scene is announced to Unity as an AdController onAdReady
                // message.
                assertTrue(UnityPlayer.sentMessages.contains("AdController onAdReady boost"))

                assertEquals(true, show("level"))
                assertEquals(true, show("boost"))
                // After its show, boost must be ready again before the next show.
                awaitMain { AdUtils.getInstance().isReady("boost") }
                MobileAds.testSkipNextReward = true
                // With the reward skipped, the rewarded show answers false.
                assertEquals(false, show("boost"))
                // splash is in no scene of the config, so it answers false.
                assertEquals(false, show("splash"))
            }.map { it.substringBefore(" ") }
            for (name in listOf("adLoad", "adFill", "adRequest", "adShow", "levelAdShow", "boostAdShow", "adRevenue", "ad_impression")) {
                assertTrue(name, name in events)
            }
        } finally {
            server.stop(0)
            analytics.stop(0)
        }
    }
}
