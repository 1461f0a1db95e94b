/*
 * Loads and shows a Pangle rewarded video ad, keeping at most one loaded ad in rewardedAd together
 * with its load time. onReset starts a load unless one is already running or the cached ad is
 * still fresh, and isAdExpired compares the ad's age with AdSdk's readyTime. onShowRequested
 * checks SDK state, connectivity, lifecycle owner and readiness in that order, and reports a code
 * to the listener at the first failure. It then installs the interaction callback and shows the ad
 * on the held activity. Dismissal or a show failure drops the cached ad and, when autoLoad is
 * true, starts a reload.
 */
package ads.pangle

import android.app.Activity
import android.util.Log
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionCallback
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import ads.core.AdSdk
import ads.core.BaseAd

class PangleRewardVideoAd : BaseAd() {
    /**
     * The cached ad is set to null after dismissal, a show failure, a load error or expiry, which
     * lets the next onReset load again.
     */
    private var rewardedAd: PAGRewardedAd? = null
    /**
     * Guards onReset against overlapping loads. It is set before the request and cleared in both
     * load callbacks, or at once when no id is available.
     */
    private var loading = false
    /**
     * Time of the last successful load in epoch milliseconds. A value of 0 means nothing has
     * loaded, and isAdExpired then reports not expired.
     */
    private var loadTime: Long = 0

    override fun init(context: Activity, id: String?) {
        super.init(context, id)
        this.adType = 3
        this.tag = "PANGLE"
    }

    /**
     * Can return null, so the impression event may carry a null revenue.
     */
    override fun getDefaultRevenue(): Double? = revenue

    override fun onShowRequested(isConnected: Boolean, hasLifecycleOwner: Boolean) {
        super.onShowRequested(isConnected, hasLifecycleOwner)

        // When isSdkEnabled is true the show is refused: code 3 is logged under event 6, the same
        // event onAdShowFailed uses, and passed to the listener.
        if (this.isSdkEnabled) {
            val params = LogEvent.LogParam()
            params.code = 3
            params.errMsg = AdErrorMessages.getMessage(3)
            params.medSource = "PANGLE"
            this.logAdEvent(6, params)
            this.listener?.invoke(3)
            return
        }

        // A missing connection and a missing lifecycle owner both report code 8.
        if (!isConnected) {
            val params = LogEvent.LogParam()
            params.code = 8
            params.errMsg = AdErrorMessages.getMessage(8)
            params.medSource = "PANGLE"
            this.logAdEvent(6, params)
            this.listener?.invoke(8)
            return
        }
        if (!hasLifecycleOwner) {
            val params = LogEvent.LogParam()
            params.code = 8
            params.errMsg = AdErrorMessages.getMessage(8)
            params.medSource = "PANGLE"
            this.logAdEvent(6, params)
            this.listener?.invoke(8)
            return
        }

        // An expired ad is dropped and reloaded through resetAfterShowFailure, which logs code 13,
        // while a missing ad logs code 4. The listener receives 4 in both cases.
        if (!isReadyToShow()) {
            if (isAdExpired()) {
                resetAfterShowFailure()
            } else {
                val params = LogEvent.LogParam()
                params.code = 4
                params.errMsg = AdErrorMessages.getMessage(4)
                params.medSource = "PANGLE"
                this.logAdEvent(6, params)
            }
            this.listener?.invoke(4)
            return
        }

        rewardedAd?.setAdInteractionCallback(object : PAGRewardedAdInteractionCallback() {
            override fun onAdShowed() {
                Log.d(tag, "onAdShowedFullScreenContent.")
                val params = LogEvent.LogParam()
                params.medSource = "PANGLE"
                logAdEvent(5, params)
                // The rewardEarned flag is cleared for the show. onUserEarnedReward sets it true, and
                // onAdDismissed reads it to report 7 (rewarded) or 11.
                rewardEarned = false
                // Impression and revenue are logged 500 ms after the show. cacheTime is the ad's
                // age at that moment: an ad loaded at 10,000 ms and logged at 70,500 ms gives
                // 60,500.
                mainHandler.postDelayed({
                    try {
                        val params = LogEvent.LogParam()
                        params.revenue = getDefaultRevenue()
                        params.medSource = "PANGLE"
                        params.cacheTime = System.currentTimeMillis() - loadTime
                        logAdEvent(8, params)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, 500)
            }

            override fun onAdDismissed() {
                Log.d(tag, "onAdDismissedFullScreenContent.")
                // A shown ad is not reused. Clearing it before onReset lets onReset's fresh-ad
                // check pass, so the reload can start.
                rewardedAd = null
                AdErrorMessages.isShowing = false
                if (autoLoad == true) {
                    this@PangleRewardVideoAd.onReset()
                }
                if (rewardEarned) {
                    listener?.invoke(7)
                } else {
                    listener?.invoke(11)
                }
                // Detached after 7 or 11 is reported, so the caller gets nothing more from this
                // instance until a new listener is set.
                setListener(null)
            }

            override fun onAdShowFailed(error: PAGErrorModel) {
                super.onAdShowFailed(error)
                Log.d(tag, "onAdFailedToShowFullScreenContent: ${error.errorMessage}")
                rewardedAd = null
                AdErrorMessages.isShowing = false
                val params = LogEvent.LogParam()
                params.code = error.errorCode
                params.errMsg = error.errorMessage
                params.medSource = "PANGLE"
                logAdEvent(6, params)
                if (autoLoad == true) {
                    // Unlike dismissal, which reloads at once, the reload after a show failure
                    // waits backoffMs. The listener then receives 2.
                    mainHandler.postDelayed({ this@PangleRewardVideoAd.onReset() }, backoffMs)
                }
                listener?.invoke(2)
            }

            override fun onUserEarnedReward(rewardItem: PAGRewardItem?) {
                rewardEarned = true
            }

            override fun onUserEarnedRewardFail(error: PAGErrorModel) {
                super.onUserEarnedRewardFail(error)
            }

            override fun onAdClicked() {
                val params = LogEvent.LogParam()
                params.medSource = "PANGLE"
                logAdEvent(7, params)
            }
        })
        // If the activity reference has been cleared, nothing is shown and no listener code is
        // sent.
        val activity = activityRef?.get()
        if (activity != null) {
            val params = LogEvent.LogParam()
            params.medSource = "PANGLE"
            params.code = 0
            logAdEvent(4, params)
            // isShowing is set before show() and cleared again in onAdDismissed or onAdShowFailed.
            AdErrorMessages.isShowing = true
            listener?.invoke(10)
            rewardedAd?.show(activity)
        }
    }

    override fun isReadyToShow(): Boolean {
        // Ready means an ad is cached and is not older than the configured readyTime.
        return rewardedAd != null && !isAdExpired()
    }

    override fun onReset() {
        super.onReset()
        if (loading) {
            return
        }
        // A fresh cached ad makes the call a no-op. An expired one falls through and is replaced
        // by a new load.
        if (rewardedAd != null && !isAdExpired()) {
            return
        }
        val params = LogEvent.LogParam()
        params.medSource = "PANGLE"
        this.logAdEvent(1, params)
        // Load duration is logged in whole seconds because of the integer division in onAdLoaded.
        val start = System.currentTimeMillis()
        this.loading = true
        val request = PAGRewardedRequest()
        var id = this.adUnitId
        // In debug builds a fixed test id replaces the configured unit id.
        if (AdSdk.instance.isDebug()) {
            id = "980088192"
        }
        if (id == null) {
            loading = false
            return
        }

        PAGRewardedAd.loadAd(id, request, object : PAGRewardedAdLoadListener {
            override fun onAdLoaded(pagRewardedAd: PAGRewardedAd?) {
                Log.d(tag, "onAdLoaded.")
                adName = "pangle"
                rewardedAd = pagRewardedAd
                loading = false
                loadTime = System.currentTimeMillis()
                // Cancels every pending task on mainHandler, including queued retries, because a
                // usable ad now exists.
                mainHandler.removeCallbacksAndMessages(null)
                val timer = (System.currentTimeMillis() - start) / 1000
                val params = LogEvent.LogParam()
                params.loadTime = timer
                params.revenue = getDefaultRevenue()
                params.medSource = "PANGLE"
                logAdEvent(2, params)
                resetBackoff()
                listener?.invoke(5)
            }

            override fun onError(code: Int, msg: String?) {
                Log.d(tag, "onAdFailedToLoad: $msg")
                val params = LogEvent.LogParam()
                params.code = code
                params.errMsg = msg
                params.medSource = "PANGLE"
                // attempts is logged as the reload count with the error.
                params.reload = (attempts)
                logAdEvent(3, params)
                rewardedAd = null
                loading = false
                mainHandler.removeCallbacksAndMessages(null)
                // Retries only when autoLoad is true. The delay is the backoff value from before
                // increaseBackoff raises it.
                if (autoLoad == true) {
                    mainHandler.postDelayed({ this@PangleRewardVideoAd.onReset() }, backoffMs)
                }
                increaseBackoff()
                listener?.invoke(6)
            }
        })
    }

    private fun isAdExpired(): Boolean {
        val readyTime = AdSdk.instance.readyTime
        // A readyTime of -1 turns expiry off, and a loadTime of 0 means no load yet. Otherwise an
        // ad is expired once its age exceeds readyTime in ms: with readyTime 3,600,000, an age of
        // 3,600,001 is expired.
        return readyTime != -1L && loadTime != 0L && System.currentTimeMillis() - loadTime > AdSdk.instance.readyTime
    }

    /**
     * Logs code 13 under event 6, drops the expired ad and starts a new load. onReset still
     * returns early if a load is already running.
     */
    private fun resetAfterShowFailure() {
        val params = LogEvent.LogParam()
        params.code = 13
        params.errMsg = AdErrorMessages.getMessage(13)
        params.medSource = "PANGLE"
        logAdEvent(6, params)
        rewardedAd = null
        onReset()
    }
}
