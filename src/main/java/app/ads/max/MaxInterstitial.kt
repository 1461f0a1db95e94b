/*
 * Wraps one MAX interstitial ad unit. onReset requests an ad and arms a load timeout on
 * mainHandler; the MAX callbacks log each stage and become listener codes; onShowRequested shows
 * the ad that is held. A real load failure and the timeout both go through notifyLoadFailed, which
 * retries after a growing backoff when autoLoad is on, while a successful load resets the backoff.
 * interstitialAd and loading together allow only one request or ad at a time.
 * AdErrorMessages.isShowing is a flag shared beyond this class. init must run before onReset so
 * that adType and tag are set.
 */
package app.ads.max

import android.app.Activity
import android.util.Log
import com.applovin.impl.mediation.MaxErrorImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import ads.core.AdSdk
import ads.core.BaseAd
import ads.core.BaseAd.AdErrorMessages
import ads.core.BaseAd.LogEvent.LogParam

class MaxInterstitial : BaseAd() {
    private var logTag = "LMaxInterstitialAd"
    private var interstitialAd: MaxInterstitialAd? = null
    /**
     * The last loaded MaxAd and the source of getDefaultRevenue. It is cleared on load failure,
     * close and display failure, so revenue then reads 0.0.
     */
    private var revenueAd: MaxAd? = null
    /**
     * True from the moment a request is made until onAdLoaded or notifyLoadFailed runs.
     */
    private var loading = false

    /**
     * Shared by real load failures and the local timeout, so both clear state, retry and notify
     * the same way.
     */
    private fun notifyLoadFailed(error: MaxError?) {
        Log.d(logTag, "onAdLoadFailed $adUnitId${error?.message}")
        revenueAd = null
        logAdEvent(
            3,
            LogParam().apply {
                code = error?.code
                errMsg = error?.message
                medSource = "MAX"
                reload = attempts
            }
        )
        // Clearing interstitialAd and loading lets the next onReset pass its guards.
        interstitialAd = null
        loading = false

        // Drops every pending callback on mainHandler, including a pending timeout and any earlier
        // retry, so at most one retry is queued.
        mainHandler.removeCallbacksAndMessages(null)
        // The delay is read before increaseBackoff raises it, so the first retry waits the
        // starting backoff. With autoLoad false or null, nothing reloads until onReset is called
        // again.
        if (autoLoad == true) mainHandler.postDelayed({ onReset() }, backoffMs)

        increaseBackoff()
        listener?.invoke(6)
    }

    /**
     * The order of checks decides the reported code: 3 before 8 before 4.
     */
    override fun onShowRequested(adReady: Boolean, isProVersion: Boolean) {
        if (isSdkEnabled) {
            logAdEvent(
                6, LogParam().apply {
                    code = 3
                    errMsg = AdErrorMessages.getMessage(3)
                    medSource = "MAX"
                })
            listener?.invoke(3)
            return
        }
        if (!adReady) {
            logAdEvent(
                6, LogParam().apply {
                    code = 8
                    errMsg = AdErrorMessages.getMessage(8)
                    medSource = "MAX"
                })
            listener?.invoke(8)
            return
        }
        if (!isReadyToShow()) {
            logAdEvent(
                6, LogParam().apply {
                    code = 4
                    errMsg = AdErrorMessages.getMessage(4)
                    medSource = "MAX"
                })
            listener?.invoke(4)
            return
        }
        // Reaching this point means isReadyToShow was true, so the show is logged with code 0
        // before showAd runs.
        logAdEvent(
            4,
            LogParam().apply {
                medSource = "MAX"
                code = 0
            })
        // isReadyToShow already needed a non-null interstitialAd, so this check passes here.
        if (interstitialAd != null) {
            // Set before showAd and cleared only in onAdHidden or onAdDisplayFailed.
            AdErrorMessages.isShowing = true
            // The listener hears 10 before the ad is on screen. Either 1 from onAdHidden or 2 from
            // onAdDisplayFailed follows.
            listener?.invoke(10)
            interstitialAd?.showAd()
        }
    }

    override fun getDefaultRevenue(): Double {
        return revenueAd?.revenue ?: 0.0
    }

    /**
     * adType 4 matches the code AdAdapter uses both to create interstitials and to treat them as
     * full-screen.
     */
    override fun init(context: Activity, unitId: String?) {
        super.init(context, unitId)
        this.adType = 4
        this.tag = "MAX"
    }

    override fun isReadyToShow(): Boolean {
        return interstitialAd?.isReady == true
    }

    override fun onReset() {
        // The base reset runs on every call, even when one of the guards below returns early.
        super.onReset()
        // Only one request at a time, and a held ad, loaded or still loading, is never replaced.
        if (loading) return
        if (interstitialAd != null) return
        if (sdk == null) return
        logAdEvent(1, LogParam().apply { medSource = "MAX" })
        val startTime = System.currentTimeMillis()
        // With no live activity nothing is requested and loading stays false, so a later onReset
        // can try again.
        val activity = activityRef?.get() ?: return
        loading = true
        val newAd = MaxInterstitialAd(adUnitId, sdk, activity)
        newAd.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd?) {
                // Set before the log below, so getDefaultRevenue reports this ad's revenue.
                revenueAd = ad
                // Truncated to whole seconds: 2,900 ms gives 2.
                val timeSec = (System.currentTimeMillis() - startTime) / 1000
                Log.d(logTag, "onAdLoaded $adUnitId $timeSec")
                adName = ad?.networkName ?: ""
                logAdEvent(2, LogParam().apply {
                    loadTime = timeSec
                    revenue = getDefaultRevenue()
                    medSource = "MAX"
                })
                loading = false
                // Cancels the pending timeout so it cannot destroy an ad that has loaded.
                mainHandler.removeCallbacksAndMessages(null)
                // After a success, the next failure retries after the shortest delay again.
                resetBackoff()
                listener?.invoke(5)
            }

            override fun onAdDisplayed(ad: MaxAd?) {
                Log.d(logTag, "onAdDisplayed $adUnitId")
                logAdEvent(5, LogParam().apply { medSource = "MAX" })
            }

            override fun onAdClicked(ad: MaxAd?) {
                logAdEvent(7, LogParam().apply { medSource = "MAX" })
            }

            override fun onAdHidden(ad: MaxAd?) {
                Log.d(logTag, "onAdHidden $adUnitId")
                revenueAd = null
                AdErrorMessages.isShowing = false
                // The shown ad is destroyed before the reference is cleared, so the reload below
                // creates a new one.
                interstitialAd?.destroy()
                interstitialAd = null
                // After a normal close the next load starts at once. A display failure waits
                // backoffMs instead.
                if (autoLoad == true) onReset()
                listener?.invoke(1)
                listener = null
            }

            override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
                Log.d(logTag, "onAdDisplayFailed $adUnitId${error?.message}")
                revenueAd = null
                AdErrorMessages.isShowing = false
                logAdEvent(
                    6,
                    LogParam().apply {
                        code = error?.code
                        errMsg = error?.message
                        medSource = "MAX"
                    })
                interstitialAd = null
                // A failed display drops the ad, so a new one is needed before the next show.
                if (autoLoad == true) mainHandler.postDelayed({ onReset() }, backoffMs)
                listener?.invoke(2)
            }

            override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                notifyLoadFailed(error)
            }
        })
        // Paid-impression revenue: adName is refreshed from the MaxAd, which is also handed to
        // logAdEvent.
        newAd.setRevenueListener {
            adName = it?.networkName ?: ""
            logAdEvent(
                8,
                LogParam().apply {
                    revenue = it.revenue
                    medSource = "MAX"
                },
                it
            )
        }
        newAd.setLocalExtraParameter("pm_network_timeout", 5)
        newAd.loadAd()
        val timeoutSeconds = AdSdk.instance.loadTimeoutSeconds
        // A value of 0 disables the timeout. Otherwise it is seconds: 10 gives 10,000 ms.
        if (timeoutSeconds != 0) {
            // gives up on the request if it is still not ready after the configured number of seconds
            mainHandler.postDelayed({ onLoadTimeout(newAd) }, timeoutSeconds * 1000L)
        }
        // Assigned before the result arrives, so the guard above blocks a second load while this
        // one is in flight.
        interstitialAd = newAd
    }

    /**
     * Destroys the request it was scheduled for, not whatever the field holds. Both onAdLoaded and
     * notifyLoadFailed remove this pending call, so it only fires while that request is still
     * unresolved.
     */
    private fun onLoadTimeout(interstitialAd: MaxInterstitialAd) {
        // A request that is already ready is kept.
        if (isReadyToShow()) return
        interstitialAd.destroy()
        // Goes through the same path as a real failure: the field is cleared, the listener gets 6,
        // and a retry is queued when autoLoad is on.
        notifyLoadFailed(MaxErrorImpl(350741825, "Timeout"))
    }
}
