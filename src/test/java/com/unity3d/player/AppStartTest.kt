/*
 * Starts the whole app under Robolectric with LocalBackendApp. That app writes an appConfig with
 * the network check off and the complete dialog on, and serves it from a BackendServer. It points
 * ads.config.url at that server before App.onCreate runs. The test runs the startup providers and
 * the launcher activity, then waits until the level and resume ads are ready. It checks that
 * RemoteConfigUtils applies the fetched flags and shows the level ad. Finally it sends the
 * activity to the background and back and looks for a resume ad show.
 */
package com.unity3d.player

import android.os.Looper
import androidx.startup.InitializationProvider
import app.http.awaitMain
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import remoteconfig.RemoteConfigClient
import server.BackendServer
import java.nio.file.Files
import java.time.Duration

/** The app, pointed at a backend replacement on this machine before it starts. */
class LocalBackendApp : App() {
    override fun onCreate() {
        // The config directory is new for each run, so no earlier run's files are served.
        val dir = Files.createTempDirectory("backend")
        Files.writeString(dir.resolve("appConfig.json"), """{"enable_network_check":false,"enable_complete_dialog":true}""")
        backend = BackendServer.start(0, "YOUR_APP_KEY", dir)
        System.setProperty("ads.config.url", "http://127.0.0.1:${backend.address.port}/")
        // The server and the property are set up before super.onCreate, so the app's start already
        // sees them.
        super.onCreate()
    }

    companion object {
        /**
         * Kept so the test can stop the server when it ends.
         */
        lateinit var backend: HttpServer
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = LocalBackendApp::class)
class AppStartTest {
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun theAppStartsItsAdsFromTheConfigFetchesFlagsAndShowsTheResumeAdOnReturn() {
        // Android starts the manifest's providers with the process; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.unity3d.player.androidx-startup")
        val launcher = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        // Unity's player asks for the ads once it runs: the config's step may have come before any activity.
        AdUtils.getInstance().loadAd()
        // Both the level scene and the resume scene must be ready before the test goes on.
        awaitMain { AdUtils.getInstance().isReady("level") && AdUtils.getInstance().isReady("resume_from_background") }
        assertTrue(UnityPlayer.sentMessages.contains("AdController onAdReady boost"))

        val client = RemoteConfigClient.getOrCreate(launcher.get().application)
        // initConfig runs only after the fetched appConfig, found by its false flag, is in the
        // client.
        awaitMain { client.getString("appConfig")?.contains("false") == true }
        RemoteConfigUtils.initConfig()
        assertFalse(RemoteConfigUtils.isEnableNetworkCheck())
        assertTrue(RemoteConfigUtils.isEnableCompleteDialog())

        var shown: Boolean? = null
        AdUtils.getInstance().showAd("level") { shown = it }
        // Two seconds of looper time let the level show report true.
        idle(2)
        assertEquals(true, shown)

        // Stopping and restarting the activity is the return from background, and the adShow lines
        // printed meanwhile are collected.
        val resumeShows = printed("FirebaseAnalytics adShow ") {
            launcher.pause().stop()
            idle(2)
            launcher.start().resume()
            idle(2)
        }
        // At least one collected adShow line must name the resume_from_background scene.
        assertTrue(resumeShows.any { "scene_alias=resume_from_background" in it })
        // Stops the server that LocalBackendApp started in onCreate.
        LocalBackendApp.backend.stop(0)
    }
}
