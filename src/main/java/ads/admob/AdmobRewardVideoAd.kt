/*
 * Wraps one AdMob rewarded ad in the BaseAd lifecycle. onReset loads the ad, and onShowRequested
 * checks its state and shows it. Load, show and reward outcomes are both logged as events and
 * passed to listener as integer codes. The loading flag, rewardedAd and loadedTime are shared by
 * the load callback, the timeout runnable and the full-screen callbacks, and together they decide
 * whether a new load may start. A successful or failed load drops every pending mainHandler task.
 * When autoLoad is true, failed loads and failed shows retry after backoffMs.
 */
package ads.admob

import android.app.Activity
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import ads.core.AdSdk
import ads.core.BaseAd

class AdmobRewardVideoAd : BaseAd() {

    /**
     * Keeps onReset from starting a second load while one is in flight; it is cleared on success,
     * on failure, or when no ad unit id is available.
     */
    private var loading = false
    private var rewardedAd: RewardedAd? = null
    /**
     * Epoch millis of the last successful load; 0 means never loaded, which isExpired treats as
     * not expired.
     */
    private var loadedTime = 0L
    private val logTag = "LAdmobRewardVideoAd"

    override fun init(context: Activity, adId: String?) {
        super.init(context, adId)
        adType = 3
        tag = "ADMOB"
    }

    /**
     * Ready means a loaded ad exists and its age is still within AdSdk's readyTime.
     */
    override fun isReadyToShow(): Boolean {
        return rewardedAd != null && !isExpired()
    }

    /**
     * Used when the held ad has aged out: it logs code 13 and drops the ad, so onReset sees a null
     * rewardedAd and starts a fresh load unless one is already running.
     */
    private fun resetAndReload() {
        logAdEvent(6,
            LogEvent.LogParam().apply {
                code = 13
                errMsg = AdErrorMessages.getMessage(13)
                medSource = "ADMOB"
            }
        )
        rewardedAd = null
        onReset()
    }

    override fun onReset() {
        super.onReset()
        // A load in flight or a still-fresh ad makes this a no-op, so repeated resets never stack
        // requests.
        if (loading) return
        if (rewardedAd != null && !isExpired()) return

        logAdEvent(1, LogEvent.LogParam().apply {
            medSource = "ADMOB"
        })
        val start = System.currentTimeMillis()

        loading = true
        val adRequest = AdRequest.Builder().build()
        // In debug builds the fixed test unit id replaces adUnitId.
        val adUnitId = when {
            AdSdk.instance.isDebug() ->
                "ca-app-pub-3940256099942544/5224354917" // Rewarded test ID
            else ->
                this.adUnitId
        }

        // A null ad unit id clears loading and leaves onReset before any request is made or any
        // timeout is posted.
        RewardedAd.load(activityRef?.get() ?: getApplication(), adUnitId ?: run { loading = false; return }, adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    Log.d(logTag, "onAdLoaded.")
                    AdInfoExtractor.extract(ad)?.let {
                        // The extracted value is in micros, so 2_500_000 becomes 2.5.
                        revenue = it.getValue() / 1_000_000.0
                    }
                    adName = ad.responseInfo.loadedAdapterResponseInfo?.adSourceName ?: ""
                    rewardedAd = ad
                    loading = false
                    loadedTime = System.currentTimeMillis()
                    // Drops the pending timeout, and any other queued task, so it cannot report a
                    // failure after this success.
                    mainHandler.removeCallbacksAndMessages(null)
                    logAdEvent(2,
                        LogEvent.LogParam().apply {
                            loadTime = (System.currentTimeMillis() - start) / 1000
                            revenue = getDefaultRevenue()
                            medSource = "ADMOB"
                        }
                    )
                    resetBackoff()
                    listener?.invoke(5)
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    onLoadFailed(adError)
                }
            })

        // Timeout fallback
        if (AdSdk.instance.loadTimeoutSeconds != 0) {
            // Zero disables the timeout; a value of 30 posts this check 30_000 ms later, and it
            // fails the load only if no fresh ad has arrived by then.
            mainHandler.postDelayed({
                if (!isReadyToShow()) onLoadFailed(LoadAdError(
                    350741825,
                    "Timeout",
                    "Timeout",
                    null,
                    null
                ))
            }, AdSdk.instance.loadTimeoutSeconds * 1_000L)
        }
    }

    private fun onLoadFailed(error: LoadAdError) {
        Log.d(logTag, "onAdFailedToLoad: ${error.message}")
        logAdEvent(3, LogEvent.LogParam().apply {
            code = error.code
            errMsg = error.message
            medSource = "ADMOB"
            // attempts is logged before increaseBackoff runs.
            reload = attempts
        })
        rewardedAd = null
        loading = false
        mainHandler.removeCallbacksAndMessages(null)
        if (autoLoad == true) {
            // The retry uses the current backoffMs; increaseBackoff below only lengthens the delay
            // for the next failure.
            mainHandler.postDelayed({ onReset() }, backoffMs)
        }
        increaseBackoff()
        listener?.invoke(6)
    }

    private fun isExpired(): Boolean {
        val ttl = AdSdk.instance.readyTime
        // A readyTime of -1, or no load yet, means never expired. Otherwise, with readyTime
        // 3_600_000, an ad loaded at t is expired from t+3_600_001 on.
        return !(ttl == -1L || loadedTime == 0L) &&
                System.currentTimeMillis() - loadedTime > AdSdk.instance.readyTime
    }

    override fun onShowRequested(readyToShow: Boolean, hasActivity: Boolean) {
        super.onShowRequested(readyToShow,hasActivity)

        // The checks run in order, and each one ends the call with its own listener code:
        // isSdkEnabled first, then the caller's readiness and activity flags, then this object's
        // own readiness.
        if (isSdkEnabled) {
            logAdEvent(6, LogEvent.LogParam().apply {
                code = 3
                errMsg = AdErrorMessages.getMessage(3)
                medSource = "ADMOB"
            })
            listener?.invoke(3)
            return
        }

        if (!readyToShow) {
            logAdEvent(6, LogEvent.LogParam().apply {
                code = 8
                errMsg = AdErrorMessages.getMessage(8)
                medSource = "ADMOB"
            })
            listener?.invoke(8)
            return
        }

        if (!hasActivity) {
            logAdEvent(6, LogEvent.LogParam().apply {
                code = 8
                errMsg = AdErrorMessages.getMessage(8)
                medSource = "ADMOB"
            })
            listener?.invoke(8)
            return
        }

        // An aged-out ad is dropped and reloaded, while a missing ad only logs code 4; either way
        // the listener gets 4.
        if (!isReadyToShow()) {
            if (isExpired()) resetAndReload()
            else {
                logAdEvent(6, LogEvent.LogParam().apply {
                    code = 4
                    errMsg = AdErrorMessages.getMessage(4)
                    medSource = "ADMOB"
                })
            }
            listener?.invoke(4)
            return
        }

        rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                super.onAdClicked()
                logAdEvent(7, LogEvent.LogParam().apply {
                    medSource = "ADMOB"
                })
            }

            override fun onAdDismissedFullScreenContent() {
                Log.d(logTag, "onAdDismissedFullScreenContent.")
                rewardedAd = null
                AdErrorMessages.isShowing = false
                if (autoLoad == true) {
                    // The reload starts before the listener runs, and listener is set to null
                    // afterward, so later events are not delivered to it.
                    onReset()
                }
                if (rewardEarned) {
                    listener?.invoke(7)
                } else {
                    listener?.invoke(11)
                }
                listener = null
            }

            override fun onAdShowedFullScreenContent() {
                Log.d(logTag, "onAdShowedFullScreenContent.")
                logAdEvent(5,
                    LogEvent.LogParam().apply {
                        medSource = "ADMOB"
                    })
                // rewardEarned is cleared on show and set again only when the reward is earned. On
                // dismissal it selects 7 (rewarded) or 11 (not rewarded).
                rewardEarned = false
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.d(logTag, "onAdFailedToShowFullScreenContent: ${adError.message}")
                rewardedAd = null
                AdErrorMessages.isShowing = false
                logAdEvent(6, LogEvent.LogParam().apply {
                    code = adError.code
                    errMsg = adError.message
                    medSource = "ADMOB"
                })
                if (autoLoad == true) {
                    // Like a load failure, a show failure retries after backoffMs, but the backoff
                    // is not increased here.
                    mainHandler.postDelayed({ onReset() }, backoffMs)
                }
                listener?.invoke(2)
            }
        }
        rewardedAd?.onPaidEventListener = OnPaidEventListener { adValue: AdValue ->
            val valueBase = adValue.valueMicros / 1_000_000.0
            try {
                logAdEvent(
                    8,
                    LogEvent.LogParam().apply {
                        revenue = valueBase
                        this.adValue = adValue
                        medSource = "ADMOB"
                        respId = rewardedAd?.responseInfo?.responseId
                        // Millis between the successful load and this paid event.
                        cacheTime = System.currentTimeMillis() - loadedTime
                    },
                    adValue
                )
            }catch (e : Exception){
                e.printStackTrace()
            }
        }

        // With no live activity, nothing is logged or shown and listener is not called.
        activityRef?.get()?.let { activity ->
            logAdEvent(4, LogEvent.LogParam().apply {
                medSource = "ADMOB"
                code = 0
            })
            // isShowing stays true until dismissal or a show failure resets it.
            AdErrorMessages.isShowing = true
            listener?.invoke(10)
            rewardedAd?.show(activity,
                object : OnUserEarnedRewardListener {
                    override fun onUserEarnedReward(item: RewardItem) {
                        rewardEarned = true
                    }
                })
        }
    }

    /**
     * Returns the value set from AdInfoExtractor on load; it keeps its previous value if
     * extraction yielded null.
     */
    override fun getDefaultRevenue(): Double? {
        return revenue
    }
}
