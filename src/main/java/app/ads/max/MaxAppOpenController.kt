/*
 * Drives one AppLovin MAX app-open ad through load, show and reload on top of BaseAd. onReset
 * starts a load only when no ad exists and none is running, and the MaxAdListener callbacks then
 * update the shared fields loading, ad and currentAd, log numbered events and pass numbered codes
 * to listener. A load timeout and backoff retries are posted on mainHandler. onShowRequested shows
 * the ad only after its checks pass, and AdErrorMessages.isShowing is set from show until hide or
 * display failure.
 */
package app.ads.max

import android.app.Activity
import android.util.Log
import com.applovin.impl.mediation.MaxErrorImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import ads.core.AdConfig
import ads.core.BaseAd
import ads.core.BaseAd.LogEvent.LogParam

class MaxAppOpenController : BaseAd() {
    private val logTag = "LMaxOpenAd"
    private var ad: MaxAppOpenAd? = null
    /**
     * Set just before loadAd and cleared on load success, load failure or display failure; onReset
     * returns early while it is true, so a second call starts no second load.
     */
    private var loading = false
    /**
     * Held from onAdLoaded until hide or failure; getDefaultRevenue reads it and gives 0.0 when it
     * is null.
     */
    private var currentAd: MaxAd? = null

    init {
        adType = 5
        tag = "MAX"
    }



    override fun getDefaultRevenue(): Double? =
        currentAd?.revenue ?: 0.0

    override fun init(context: Activity, unitId: String?) {
        super.init(context, unitId)
        // Repeated after super.init so these values stand once the base initialization has run.
        adType = 5
        tag = "MAX"
    }

    override fun isReadyToShow(): Boolean {
        return ad?.isReady == true
    }

    override fun onReset() {
        super.onReset()
        if (loading) return
        if (ad == null && sdk != null) {
            logAdEvent(1, LogParam().also { it.medSource = "MAX" })
            val startTime = System.currentTimeMillis()
            // If either is null the method returns before loading is set, so a later onReset can
            // try again.
            val unitId = adUnitId ?: return
            val sdk = sdk ?: return
            loading = true
            ad = MaxAppOpenAd(unitId, sdk).apply {
                
                setListener(object : MaxAdListener {
                    override fun onAdClicked(ad: MaxAd?) {
                        logAdEvent(7, LogParam().also { it.medSource = "MAX" })
                    }

                    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
                        Log.d(logTag, "onAdDisplayFailed ${this@MaxAppOpenController.adUnitId}${error?.message}")
                        currentAd = null
                        AdErrorMessages.isShowing = false
                        logAdEvent(6, LogParam().apply {
                            code = error?.code
                            errMsg = error?.message
                            medSource = "MAX"
                        })
                        loading = false
                        this@MaxAppOpenController.ad = null
                        if (autoLoad == true) {
                            // After a display failure the reload waits backoffMs, whereas
                            // onAdHidden reloads at once.
                            mainHandler.postDelayed({ onReset() }, backoffMs)
                        }
                        listener?.invoke(2)
                    }

                    override fun onAdDisplayed(ad: MaxAd?) {
                        Log.d(logTag, "onAdDisplayed ${this@MaxAppOpenController.adUnitId}")
                        logAdEvent(5, LogParam().also { it.medSource = "MAX" })
                    }

                    override fun onAdHidden(ad: MaxAd?) {
                        Log.d(logTag, "onAdHidden ${this@MaxAppOpenController.adUnitId}")
                        currentAd = null
                        AdErrorMessages.isShowing = false
                        // Clearing ad lets the next onReset build a fresh MaxAppOpenAd; listener
                        // is dropped after receiving 1, so later events reach no listener until
                        // one is set again.
                        this@MaxAppOpenController.ad = null
                        if (autoLoad == true) onReset()
                        listener?.invoke(1)
                        listener = null
                    }

                    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                        notifyLoadFailed(error)
                    }

                    override fun onAdLoaded(ad: MaxAd?) {
                        currentAd = ad
                        // Whole seconds by integer division: a load taking 2500 ms logs 2.
                        val elapsed = (System.currentTimeMillis() - startTime) / 1000
                        Log.d(logTag, "onAdLoaded ${this@MaxAppOpenController.adUnitId} $elapsed")
                        adName = ad?.networkName ?: ""
                        logAdEvent(2, LogParam().also {
                            it.loadTime = elapsed
                            it.revenue = getDefaultRevenue()
                            it.medSource = "MAX"
                        })
                        loading = false
                        // Removes the pending timeout and any queued retry now that the load has
                        // succeeded.
                        mainHandler.removeCallbacksAndMessages(null)
                        resetBackoff()
                        listener?.invoke(5)
                    }
                })
                setRevenueListener { reportRevenue(it) }
            }
            ad?.loadAd()
            // Zero turns the timeout off; a value of 10 posts onLoadTimeout after 10000 ms.
            if (AdConfig.loadTimeoutSeconds != 0) {
                mainHandler.postDelayed(
                    { onLoadTimeout() }, AdConfig.loadTimeoutSeconds * 1000L
                )
            }
        }
    }

    private fun notifyLoadFailed(error: MaxError?) {
        Log.d(logTag, "onAdLoadFailed $adUnitId${error?.message}")
        currentAd = null
        logAdEvent(3, LogParam().apply {
            code = error?.code
            errMsg = error?.message
            medSource = "MAX"
            reload = attempts
        })
        loading = false
        ad = null
        // Clears the load timeout before posting the retry, so one failure leads to one retry
        // rather than a second timeout failure.
        mainHandler.removeCallbacksAndMessages(null)
        if (autoLoad == true) {
            mainHandler.postDelayed({ retryLoad() }, backoffMs)
        }
        // Backoff changes only after the retry is posted, so this retry uses the delay from before
        // the change.
        increaseBackoff()
        listener?.invoke(6)
    }

    override fun onShowRequested(isReady: Boolean, isSoloError: Boolean) {
        super.onShowRequested(isReady, isSoloError)
        // Checks run in order and the first match wins; each failure branch logs event 6 with its
        // code and passes that same code to listener.
        when {
            isSdkEnabled -> {
                logAdEvent(
                    6, LogParam().apply {
                        code = 3
                        errMsg = AdErrorMessages.getMessage(3)
                        medSource = "MAX"
                    })
                listener?.invoke(3)
            }

            !isReady -> {
                logAdEvent(
                    6, LogParam().apply {
                        code = 8
                        errMsg = AdErrorMessages.getMessage(8)
                        medSource = "MAX"
                    })
                listener?.invoke(8)
            }

            !isReadyToShow() -> {
                logAdEvent(
                    6, LogParam().apply {
                        code = 4
                        errMsg = AdErrorMessages.getMessage(4)
                        medSource = "MAX"
                    })
                listener?.invoke(4)
            }

            else -> {
                logAdEvent(4, LogParam().apply {
                    medSource = "MAX"
                    code = 0
                })
                if (ad != null) {
                    AdErrorMessages.isShowing = true
                    listener?.invoke(10)
                    ad?.showAd()
                }
            }
        }
    }

    /**
     * Runs for each revenue event from MAX, updating adName before logging event 8 with that ad's
     * revenue.
     */
    private fun reportRevenue(ad: MaxAd?) {
        adName = ad?.networkName ?: ""
        logAdEvent(8, LogParam().apply {
            revenue = ad!!.revenue
            medSource = "MAX"
        }, ad)
    }

    // Fails the load if the ad is still not ready once the configured timeout has passed.
    private fun onLoadTimeout() {
        if (isReadyToShow().not()) {
            clearCallback()
            notifyLoadFailed(MaxErrorImpl(350741825, "Timeout"))
        }
    }

    private fun retryLoad() {
        // Retries go through onReset, so the same loading and null-ad guards apply.
        onReset()
    }
}
