/*
 * Builds app lifecycle events as category-1 AppEvents with Bundle params and queues them through
 * EventDispatcher.addEvent. Null screen and previous-screen fields are sent as empty strings, so
 * each event type always carries the same keys. The install event is guarded by a flag in a
 * preferences file named after AdAnalytics, so it is queued at most once while that flag stays
 * stored.
 */
package analytics

import android.os.Bundle
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils

internal object AppEventTracker {

  fun trackAppInstall() {
    // The flag is written before the event is queued, so later calls return early even if that
    // queued event is never delivered.
    if (SPUtils.getInstance(AdAnalytics::class.java.simpleName).getBoolean("AppInstall", false)) return

    SPUtils.getInstance(AdAnalytics::class.java.simpleName).put("AppInstall", true)
    val bundle = Bundle().apply {
      // The installer package name can be null, for example for sideloaded installs.
      this.putString("installer_vendor", Utils.getApp().packageManager.getInstallerPackageName(Utils.getApp().packageName))
    }
    EventDispatcher.addEvent(AppEvent(appEventCategory = 1, eventName = "AppInstall", params = bundle))
  }

  /**
   * Session start reports whether the session resumed from background; session end reports the
   * session's duration instead, and screen views report the screen's own duration plus the
   * previous screen's identity.
   */
  fun trackSessionStart(sessionInfo: TimerState, screenInfo: ScreenInfo) {
    val bundle = Bundle().apply {
      this.putString("session_id", sessionInfo.sessionId.toString())
      this.putString("screen_id", screenInfo.screenId?.toString() ?: "")
      this.putString("screen_name", screenInfo.screenName ?: "")
      this.putString("screen_title", screenInfo.screenTitle ?: "")
      this.putBoolean("is_resume_from_background", sessionInfo.restarted)
    }
    EventDispatcher.addEvent(AppEvent(appEventCategory = 1, eventName = "SessionStart", params = bundle))
  }

  fun trackSessionEnd(sessionInfo: TimerState, screenInfo: ScreenInfo) {
    val bundle = Bundle().apply {
      this.putString("session_id", sessionInfo.sessionId.toString())
      this.putString("screen_id", screenInfo.screenId?.toString() ?: "")
      this.putString("screen_name", screenInfo.screenName ?: "")
      this.putString("screen_title", screenInfo.screenTitle ?: "")
      this.putLong("duration_ms", sessionInfo.durationMs)
    }
    EventDispatcher.addEvent(AppEvent(appEventCategory = 1, eventName = "SessionEnd", params = bundle))
  }

  fun trackScreenView(sessionInfo: TimerState, screenInfo: ScreenInfo) {
    val bundle = Bundle().apply {
      this.putString("session_id", sessionInfo.sessionId.toString())
      this.putString("screen_id", screenInfo.screenId?.toString() ?: "")
      this.putString("screen_name", screenInfo.screenName ?: "")
      this.putString("screen_title", screenInfo.screenTitle ?: "")
      this.putString("screen_uri", screenInfo.screenUri ?: "")
      this.putString("prev_screen_id", screenInfo.prevScreenId?.toString() ?: "")
      this.putString("prev_screen_name", screenInfo.prevScreenName ?: "")
      this.putString("prev_screen_title", screenInfo.prevScreenTitle ?: "")
      this.putLong("duration_ms", screenInfo.durationMs)
    }
    EventDispatcher.addEvent(AppEvent(appEventCategory = 1, eventName = "ScreenView", params = bundle))
  }

}
