/*
 * Loads and shows a full-screen Pangle interstitial, with an age limit and reloads timed by
 * backoff. onReset requests an ad unless a load is pending or a fresh ad is held. The load
 * callback stores the ad in interstitialAd and stamps loadTime, which isExpired compares with
 * AdSdk.instance.readyTime. onShowRequested passes a chain of guards, installs interaction
 * callbacks, sets AdErrorMessages.isShowing and shows the ad on the held activity. Dismissal and
 * show failure drop the ad and, when autoLoad is true, call onReset, while the loading flag and
 * mainHandler's queued reloads link the load, failure and show paths.
 */
package ads.pangle

import ads.core.AdSdk
import ads.core.BaseAd
import ads.core.BaseAd.AdErrorMessages
import android.app.Activity
import android.util.Log
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionCallback
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadCallback
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel

class PangleInterstitialAd : BaseAd() {
     private var interstitialAd: PAGInterstitialAd? = null
     /**
      * Zero means nothing has loaded yet, and isExpired never reports an ad as expired in that
      * state.
      */
     private var loadTime = 0L
     private val logTag = "LPangleInterstitialAd"
     private var loading = false
    override fun init( context: Activity, adUnitId: String?) {
        super.init(context, adUnitId)
        this.adType = 4
        this.tag = "PANGLE"
    }

     /**
      * The guards run in order: the SDK flag, UI availability, then readiness. Each one reports
      * its own code and returns before any callback is installed or show is called.
      */
     override fun onShowRequested(hasUi: Boolean, tryShow: Boolean) {
        super.onShowRequested(hasUi, tryShow);
        if (isSdkEnabled){
            logAdEvent(LogEvent.EVENT_AD_FAILED_TO_SHOW, LogEvent.LogParam().apply {
                code = AD_SHOW_UNKNOWN_FAIL
                errMsg = AdErrorMessages.getMessage(AD_SHOW_UNKNOWN_FAIL)
                medSource = "PANGLE"
            })
            listener?.invoke(AD_SHOW_UNKNOWN_FAIL)
            return;
        }
        if (!hasUi) {
            logAdEvent(LogEvent.EVENT_AD_FAILED_TO_SHOW, LogEvent.LogParam().apply {
                code = AD_SHOW_NOT_ENABLED
                errMsg = AdErrorMessages.getMessage(AD_SHOW_NOT_ENABLED)
                medSource = "PANGLE"
            })
            listener?.invoke(AD_SHOW_NOT_ENABLED)
            return
        }
        if (!this.isReadyToShow()) {
            // An expired ad is dropped and reloaded through resetAd, which logs its own failure.
            // Either way the caller gets AD_SHOW_NOT_READY.
            if (this.isExpired()) {
                this.resetAd()
            } else {
                logAdEvent(LogEvent.EVENT_AD_FAILED_TO_SHOW, LogEvent.LogParam().apply {
                    code = AD_SHOW_NOT_READY
                    errMsg = AdErrorMessages.getMessage(AD_SHOW_NOT_READY)
                    medSource = "PANGLE"
                })
            }
            listener?.invoke(AD_SHOW_NOT_READY)
            return
        }
        interstitialAd?.let {
            it.setAdInteractionCallback(object : PAGInterstitialAdInteractionCallback() {
                override fun onAdClicked() {
                    super.onAdClicked()
                    logAdEvent(LogEvent.EVENT_AD_CLICKED, LogEvent.LogParam().apply {
                        medSource = "PANGLE"
                    })
                }

                override fun onAdDismissed() {
                    super.onAdDismissed()
                    Log.d(logTag, "onAdDismissedFullScreenContent.")
                    // The ad is single-use. Setting it to null makes isReadyToShow false and lets
                    // onReset pass its fresh-ad check.
                    interstitialAd = null
                    // The flag set just before showing is cleared on both dismissal and show
                    // failure.
                    AdErrorMessages.isShowing = false
                    if (this@PangleInterstitialAd.autoLoad == true) {
                        this@PangleInterstitialAd.onReset()
                    }
                    listener?.invoke(AD_HIDDEN)
                    // The listener is cleared after AD_HIDDEN. Later events, such as AD_LOADED
                    // from the reload just started, reach no listener until one is set again.
                    listener = null
                }

                override fun onAdShowFailed(pagErrorModel: PAGErrorModel) {
                    super.onAdShowFailed(pagErrorModel)
                    Log.d(logTag, "onAdFailedToShowFullScreenContent: ${pagErrorModel.errorMessage}")
                    interstitialAd = null
                    AdErrorMessages.isShowing = false
                    logAdEvent(LogEvent.EVENT_AD_FAILED_TO_SHOW, LogEvent.LogParam().apply {
                        code = pagErrorModel.errorCode
                        errMsg = pagErrorModel.errorMessage
                        medSource = "PANGLE"
                    })
                    if (this@PangleInterstitialAd.autoLoad == true) {
                        // A failed show reloads after backoffMs. A normal dismissal reloads
                        // immediately.
                        mainHandler.postDelayed({ this@PangleInterstitialAd.onReset() }, backoffMs)
                    }
                    listener?.invoke(AD_DISPLAY_FAILED)
                }

                override fun onAdShowed() {
                    super.onAdShowed()
                    Log.d(logTag, "onAdShowedFullScreenContent.")
                    logAdEvent(LogEvent.EVENT_AD_DISPLAYED, LogEvent.LogParam().apply {
                        medSource = "PANGLE"
                    })
                    // Impression is reported shortly after the ad is shown
                    mainHandler.postDelayed(
                        {
                            try {
                                logAdEvent(LogEvent.EVENT_AD_IMPRESSION, LogEvent.LogParam().apply {
                                    revenue = this@PangleInterstitialAd.getDefaultRevenue()
                                    medSource = "PANGLE"
                                    // Milliseconds between load and impression; for example, an ad
                                    // loaded 30000 ms earlier reports 30000.
                                    cacheTime = System.currentTimeMillis() - this@PangleInterstitialAd.loadTime
                                })
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        },
                        500
                    )
                }
            })
        }
        // With no live activity, nothing is shown and the listener hears nothing, though the
        // interaction callback is already set.
        activityRef?.get()?.let {
            logAdEvent(LogEvent.EVENT_AD_REQUEST_TO_SHOW, LogEvent.LogParam().apply {
                medSource = "PANGLE"
                code = 0
            })
            AdErrorMessages.isShowing = true
            // AD_DISPLAYED is sent before show is called, without waiting for the SDK's
            // onAdShowed.
            listener?.invoke(AD_DISPLAYED)
            interstitialAd?.show(it)
        }
    }

     override fun getDefaultRevenue(): Double? {
        return this.revenue
    }

    override fun isReadyToShow(): Boolean {
        // Both a held ad and an age within readyTime are needed.
        return this.interstitialAd != null && !isExpired()
    }

     override fun onReset() {
        super.onReset()
        if (loading) {
            return
        }
        // Only a held ad that is still fresh stops a reload. An expired one falls through and is
        // replaced on success.
        if (interstitialAd != null && !this.isExpired()) {
            return
        }
        logAdEvent(LogEvent.EVENT_SDK_REQUEST, LogEvent.LogParam().apply {
            medSource = "PANGLE"
        })
        val startTime = System.currentTimeMillis()
        // Set before the id check, which clears it again when there is no id to request.
        loading = true
        val request = PAGInterstitialRequest()
        val testAdId = "980088188"
        val actId = if (AdSdk.instance.isDebug()) testAdId else adUnitId
        if (actId == null) {
            loading = false
            return
        }
        PAGInterstitialAd.loadAd(actId, request, object : PAGInterstitialAdLoadCallback {
            override fun onAdLoaded(ad: PAGInterstitialAd?) {
                Log.d(logTag, "onAdLoaded.")
                this@PangleInterstitialAd.adName = "pangle"
                interstitialAd = ad
                loading = false
                loadTime = System.currentTimeMillis()
                // Removes every pending runnable on mainHandler, so a delayed reload queued by an
                // earlier failure does not fire after this success.
                mainHandler.removeCallbacksAndMessages(null)
                logAdEvent(LogEvent.EVENT_SDK_LOADED, LogEvent.LogParam().apply {
                    loadTime = (System.currentTimeMillis() - startTime) / 1000
                    revenue = this@PangleInterstitialAd.getDefaultRevenue()
                    medSource = "PANGLE"
                })
                resetBackoff()
                listener?.invoke(AD_LOADED)
            }

            override fun onError(errorModel: PAGErrorModel) {
                onLoadFailed(errorModel)
            }
        })
    }

    private fun isExpired(): Boolean {
        // A readyTime of -1 turns expiry off. With a readyTime of 3600000, an ad loaded 3600001 ms
        // ago is expired, and one loaded exactly 3600000 ms ago is not.
        val readyTime = AdSdk.instance.readyTime
        return readyTime != -1L && loadTime != 0L && (System.currentTimeMillis() - loadTime) > ( AdSdk.instance.readyTime )
    }
    private fun resetAd() {
        logAdEvent(LogEvent.EVENT_AD_FAILED_TO_SHOW, LogEvent.LogParam().apply {
            // Logged under code 13 with the message AdErrorMessages holds for it.
            code = 13
            errMsg = AdErrorMessages.getMessage(13)
            medSource = "PANGLE"
        })
        this.interstitialAd = null
        // With interstitialAd now null, onReset skips its fresh-ad check and starts a load unless
        // one is already pending.
        this.onReset()
    }
    private fun onLoadFailed(errorModel: PAGErrorModel) {
        Log.d(logTag, "onAdFailedToLoad: ${errorModel.errorMessage}")
        logAdEvent(LogEvent.EVENT_SDK_FAILED, LogEvent.LogParam().apply {
            code = errorModel.errorCode
            errMsg = errorModel.errorMessage
            medSource = "PANGLE"
            reload = attempts
        })
        this@PangleInterstitialAd.interstitialAd = null
        this@PangleInterstitialAd.loading = false
        // Pending runnables are cancelled first, so any earlier queued reload is replaced by this
        // one. The new reload waits the current backoffMs, and increaseBackoff then raises the
        // delay for the next failure.
        mainHandler.removeCallbacksAndMessages(null)
        if (this@PangleInterstitialAd.autoLoad == true) {
            mainHandler.postDelayed({ this@PangleInterstitialAd.onReset() }, this@PangleInterstitialAd.backoffMs)
        }
        this@PangleInterstitialAd.increaseBackoff()
        listener?.invoke(AD_LOAD_FAILED)
    }
}
