/*
 * Wraps one MAX rewarded ad behind BaseAd and reports its lifecycle to the shared `listener`
 * callback as numeric codes. `onReset` creates the ad, wires its event and revenue listeners,
 * starts the load and arms an optional timeout. SDK callbacks then update `currentAd`,
 * `rewardedAd` and the backoff, and log events. `onShowRequested` screens a show request before
 * calling `showAd`. Pending timeouts and retries all live on `mainHandler`, so each clear of its
 * callbacks cancels both.
 */
package app.ads.max

import ads.core.AdSdk
import ads.core.BaseAd
import android.app.Activity
import android.util.Log
import com.applovin.impl.mediation.MaxErrorImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd

class MaxRewardVideoAd : BaseAd() {

    private var rewardedAd: MaxRewardedAd? = null
    private var currentAd: MaxAd? = null

    private var logTag = "LMaxRewardVideoAd"

    override fun init(context: Activity, unitId: String?) {
        super.init(context, unitId)
        adType = 3
        tag = "MAX"
    }

    /**
     * A null ad yields false, so the ad is never ready before `onReset` has built one.
     */
    override fun isReadyToShow(): Boolean {
        return rewardedAd?.isReady == true
    }

    private var loading = false

    /**
     * Builds a new ad only when none exists and `sdk` is set, so a call while an ad is loading or
     * loaded does nothing.
     */
    override fun onReset() {
        super.onReset()
        if (loading) return

        if (rewardedAd == null && sdk != null) {
            logAdEvent(1, LogEvent.LogParam(medSource = "MAX"))

            val curTime = System.currentTimeMillis()

            // If the activity reference is gone, the reset ends here, after the load-start event
            // has already been logged.
            val ad = MaxRewardedAd.getInstance(adUnitId, sdk, activityRef?.get() ?: return)
            ad.setListener(object : MaxRewardedAdListener {
                override fun onAdLoaded(ad: MaxAd?) {
                    currentAd = ad
                    // Integer division gives whole seconds, for example 2500 ms becomes 2.
                    val spend = (System.currentTimeMillis() - curTime) / 1000
                    Log.d(logTag, "onAdLoaded $adUnitId $spend")
                    adName = ad?.networkName ?: ""
                    logAdEvent(
                        2, LogEvent.LogParam()
                            .apply { loadTime = spend
                            revenue = getDefaultRevenue()
                            medSource = "MAX" }
                    )
                    loading = false
                    // Passing null removes every pending runnable, which includes the load timeout
                    // armed below and any queued retry.
                    mainHandler.removeCallbacksAndMessages(null)
                    resetBackoff()
                    listener?.let { it(5) }
                }

                override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                    handleLoadFailure(error)
                }

                // `rewardedAd` is cleared before the reload, so the reload's null check passes and
                // a new load starts at once, with no backoff delay.
                override fun onAdHidden(ad: MaxAd?) {
                    Log.d(logTag, "onAdHidden $adUnitId")

                    currentAd = null
                    AdErrorMessages.isShowing = false
                    rewardedAd = null
                    if (autoLoad == true) {
                        onReset()
                    }

                    // rewardEarned is set false when the video starts and true on reward, so 7 means
                    // rewarded and 11 means closed without a reward.
                    if (rewardEarned) {
                        listener?.let { it(7) }
                    } else {
                        listener?.let { it(11) }
                    }
                    // The callback is dropped after close, so later events from a reloaded ad do
                    // not reach this caller.
                    listener = null
                }

                override fun onAdDisplayed(ad: MaxAd?) {
                    Log.d(logTag, "onAdDisplayed $adUnitId")
                    logAdEvent(5, LogEvent.LogParam(medSource = "MAX"))
                }

                override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
                    Log.d(logTag, "onAdDisplayFailed $adUnitId" + error?.message)

                    currentAd = null
                    AdErrorMessages.isShowing = false
                    logAdEvent(
                        6, LogEvent.LogParam()
                            .apply { code = error?.code
                            errMsg = error?.message
                            medSource = "MAX" }
                    )
                    rewardedAd = null
                    if (autoLoad == true) {
                        // After a display failure, the reload waits `backoffMs`, but the backoff
                        // is not increased here.
                        mainHandler.postDelayed({ onReset() }, backoffMs)
                    }
                    listener?.let { it(2) }
                }

                override fun onAdClicked(ad: MaxAd?) {
                    logAdEvent(7, LogEvent.LogParam(medSource = "MAX"))
                }

                override fun onRewardedVideoStarted(ad: MaxAd?) {
                    rewardEarned = false
                }

                override fun onRewardedVideoCompleted(ad: MaxAd?) {
                }

                override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
                    rewardEarned = true

                }
            })
            // Revenue events update `adName` and are logged together with the ad object itself.
            ad.setRevenueListener {
                adName = it?.networkName ?: ""
                logAdEvent(
                    8, LogEvent.LogParam()
                        .apply { revenue = it.revenue
                        medSource = "MAX" },
                    it
                )
            }
            ad.setLocalExtraParameter("pm_network_timeout", 5)
            ad.loadAd()

            // A value of 0 disables the timeout. For example, 10 seconds posts the check after
            // 10000 ms. A successful load clears it first, so it only fires when the ad is still
            // not ready.
            val configSec = AdSdk.instance.loadTimeoutSeconds // 获取配置的超时秒数
            if (configSec != 0) {
                mainHandler.postDelayed({
                    if (!isReadyToShow()) {
                        ad.destroy()
                        handleLoadFailure(MaxErrorImpl(350741825, "Timeout"))
                    }
                }, configSec * 1000L) // 转换为毫秒
            }
            // Stored after `loadAd`. While this is non-null, `onReset` will not start another
            // load.
            rewardedAd = ad
        }

    }

    /**
     * The checks run in order: `isSdkEnabled` gives code 3, background gives 8, another fullscreen
     * ad gives 8, and not ready gives 4. Each one logs event 6 and returns. Code 10 is sent before
     * `showAd` runs.
     */
    override fun onShowRequested(foreground: Boolean, notFullscreen: Boolean) {
        if (isSdkEnabled) {
            // 接口请求关闭后，广播不显示错误
            logAdEvent(6, LogEvent.LogParam(code = 3, errMsg = AdErrorMessages.getMessage(3), medSource = "MAX"))
            listener?.let { it(3) }
            return
        }
        if (!foreground) { // 主线程在后台，不广播
            logAdEvent(6, LogEvent.LogParam(code = 8, errMsg = AdErrorMessages.getMessage(8), medSource = "MAX"))
            listener?.let { it(8) }
            return
        }
        if (!notFullscreen) { // 其他全屏类广告已经显示，不广播
            logAdEvent(6, LogEvent.LogParam(code = 8, errMsg = AdErrorMessages.getMessage(8), medSource = "MAX"))
            listener?.let { it(8) }
            return
        }
        if (!isReadyToShow()) {
            logAdEvent(6, LogEvent.LogParam(code = 4, errMsg = AdErrorMessages.getMessage(4), medSource = "MAX"))
            listener?.let { it(4) }
            return
        }
        logAdEvent(4, LogEvent.LogParam(medSource = "MAX", code = 0))
        if (rewardedAd != null) {
            AdErrorMessages.isShowing = true
            listener?.let { it(10) }
            rewardedAd?.showAd()
        }
    }

    /**
     * Revenue of the last loaded ad, or 0.0 when no ad is loaded.
     */
    override fun getDefaultRevenue(): Double = currentAd?.revenue ?: 0.0

    /**
     * Shared by SDK load failures and the timeout path.
     */
    private fun handleLoadFailure(error: MaxError?) {
        Log.d(logTag, "onAdLoadFailed $adUnitId" + error?.message)
        currentAd = null
        logAdEvent(
            3, LogEvent.LogParam()
                .apply { code = error?.code
                errMsg = error?.message
                medSource = "MAX"
                reload = attempts }
        )
        rewardedAd = null
        loading = false
        // Clearing runs before the retry is posted, because clearing afterwards would cancel that
        // retry too.
        mainHandler.removeCallbacksAndMessages(null)
        if (autoLoad == true) {
            mainHandler.postDelayed({ onReset() }, backoffMs)
        }
        // The retry was posted with the old `backoffMs`, so the increased delay only applies to
        // the next failure.
        increaseBackoff()
        listener?.let { it(6) }
    }
}
