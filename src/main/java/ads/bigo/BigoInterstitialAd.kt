/*
 * Loads and shows a BIGO interstitial through the BaseAd lifecycle: onReset starts one load at a
 * time and keeps the loaded ad in ad, and onShowRequested checks readiness, attaches interaction
 * callbacks and calls show. The loading flag and the loader reference together block overlapping
 * requests. Both are cleared on load failure, and loader is also cleared on display failure or
 * close, so that a new load can start. Failures and closes may start onReset again when autoLoad
 * is true. Each outcome is logged through logAdEvent and passed as a code to listener, and the bid
 * hooks forward win and loss notices to the loaded ad's bid.
 */
package ads.bigo

import android.app.Activity
import android.util.Log
import ads.core.BaseAd
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener
import sg.bigo.ads.api.AdLoadListener
import sg.bigo.ads.api.InterstitialAd
import sg.bigo.ads.api.InterstitialAdLoader
import sg.bigo.ads.api.InterstitialAdRequest

class BigoInterstitialAd: AdBiddingBase() {
    private var ad: InterstitialAd? = null
    private var loading: Boolean = false
    private var logTag = "LBigoInterstitialAd"
    private var loader: InterstitialAdLoader? = null

    override fun init(context: Activity, tag: String?) {
        super.init(context, tag)
        adType = 4
        this.tag = "BIGO"
    }

    /**
     * True only while an ad is held that does not report itself expired.
     */
    override fun isReadyToShow() = ad != null && ad?.isExpired != true

    /**
     * Divides the bid price by 1000: a price of 2.5 gives 0.0025. With no ad or no bid the result
     * is 0.0.
     */
    override fun getDefaultRevenue() = (ad?.bid?.price ?: 0.0) / 1000

    override fun onReset() {
        super.onReset()

        // Returns without a request while one is in flight or while a loader is still held. After
        // a successful load the loader stays set until the ad closes or fails to display.
        if (loading) return
        if (loader != null) return
        loading = true

        logAdEvent(LogEvent.EVENT_SDK_REQUEST, LogEvent.LogParam().apply {
            medSource = "BIGO"
        })

        // Start time of the request, used to compute the load duration in onAdLoaded.
        val reqTime = System.currentTimeMillis()
        val request = InterstitialAdRequest.Builder()
            .withSlotId(adUnitId)
            .build()

        loader = InterstitialAdLoader.Builder()
            .withAdLoadListener(object : AdLoadListener<InterstitialAd> {
                override fun onAdLoaded(ad: InterstitialAd) {
                    // The qualified name targets the class field, because the callback parameter
                    // named ad shadows it.
                    this@BigoInterstitialAd.ad = ad
                    val loadTime = System.currentTimeMillis() - reqTime
                    Log.d(logTag, "onAdLoaded ${adUnitId} $loadTime")
                    adName = "bigo"

                    logAdEvent(
                        LogEvent.EVENT_SDK_LOADED,
                        LogEvent.LogParam().apply {
                            this.loadTime = loadTime
                            revenue = getDefaultRevenue()
                            medSource = "BIGO"
                        }
                    )

                    // Only loading is cleared here; loader stays set, so onReset still refuses a
                    // new load while this ad is held.
                    loading = false
                    resetBackoff()
                    listener?.invoke(BaseAd.AD_LOADED)
                }

                override fun onError(error: AdError) {
                    // Handle the error.
                    Log.d(logTag, "onAdLoadFailed ${adUnitId}${error.message}")
                    // Drops any held ad and, below, releases loader so that a later onReset can
                    // build a fresh one.
                    ad = null
                    logAdEvent(
                        LogEvent.EVENT_SDK_FAILED,
                        LogEvent.LogParam().apply {
                            code = error.code
                            errMsg = error.message
                            medSource = "BIGO"
                        }
                    )
                    loader = null
                    loading = false
                    // Clears every pending callback on mainHandler, so an earlier scheduled retry
                    // does not run alongside the one posted next.
                    mainHandler.removeCallbacksAndMessages(null);
                    if (autoLoad == true) {
                        mainHandler.postDelayed({
                            onReset()
                        }, backoffMs)
                    }
                    // The backoff grows only after the retry is posted, so this retry waits the
                    // delay in effect before the failure.
                    increaseBackoff()
                    listener?.invoke(BaseAd.AD_LOAD_FAILED)
                }
            })
            .build()
        loader?.loadAd(request)
    }

    override fun onShowRequested(enabled: Boolean, autoShow: Boolean) {
        if (isSdkEnabled) {
            logAdEvent(
                LogEvent.EVENT_AD_FAILED_TO_SHOW,
                LogEvent.LogParam().apply {
                    code = AD_SHOW_UNKNOWN_FAIL
                    errMsg = AdErrorMessages.getMessage(AD_SHOW_UNKNOWN_FAIL)
                    medSource = "BIGO"
                }
            )
            listener?.invoke(AD_SHOW_UNKNOWN_FAIL)
            return
        }
        // A disabled show is reported before readiness is checked, so an unready ad still yields
        // AD_SHOW_NOT_ENABLED here.
        if (!enabled) {
            logAdEvent(
                LogEvent.EVENT_AD_FAILED_TO_SHOW,
                LogEvent.LogParam().apply {
                    code = AD_SHOW_NOT_ENABLED
                    errMsg = AdErrorMessages.getMessage(AD_SHOW_NOT_ENABLED)
                    medSource = "BIGO"
                }
            )
            listener?.invoke(AD_SHOW_NOT_ENABLED)
            return
        }

        if (!isReadyToShow()) {
            // An expired ad goes through onDisplayFailed, which destroys it and may schedule a
            // reload. A missing ad only reports AD_SHOW_NOT_READY and starts no load.
            if (ad?.isExpired == true) {
                logAdEvent(
                    LogEvent.EVENT_AD_REQUEST_TO_SHOW,
                    LogEvent.LogParam().apply {
                        medSource = "BIGO"
                        code = 0
                    }
                )
                onDisplayFailed(AdError(1999, "expired"))
            } else {
                logAdEvent(
                    LogEvent.EVENT_AD_FAILED_TO_SHOW,
                    LogEvent.LogParam().apply {
                        code = AD_SHOW_NOT_READY
                        errMsg = AdErrorMessages.getMessage(AD_SHOW_NOT_READY)
                        medSource = "BIGO"
                    }
                )

                listener?.invoke(AD_SHOW_NOT_READY)
            }
            return
        }

        // Callbacks are attached just before show, so each show binds a fresh listener to this
        // instance.
        ad?.setAdInteractionListener(object: AdInteractionListener {
            override fun onAdClicked() {
                logAdEvent(
                    LogEvent.EVENT_AD_CLICKED,
                    LogEvent.LogParam().apply {
                        medSource = "BIGO"
                    }
                )
            }

            override fun onAdError(error: AdError) {
                onDisplayFailed(error)
            }

            // Logs a displayed event and an impression event; only the impression carries revenue
            // and the ad itself.
            override fun onAdImpression() {
                Log.d(logTag, "onAdDisplayed ${adUnitId}")
                logAdEvent(
                    LogEvent.EVENT_AD_DISPLAYED,
                    LogEvent.LogParam().apply {
                        medSource = "BIGO"
                    }
                )
                logAdEvent(
                    LogEvent.EVENT_AD_IMPRESSION,
                    LogEvent.LogParam().apply {
                        revenue = getDefaultRevenue()
                        medSource = "BIGO"
                    },
                    ad
                )
            }

            override fun onAdOpened() {
                // No op
            }

            // Destroys and forgets the shown ad and releases loader before calling onReset, which
            // would otherwise return early on the non-null loader. The listener then gets
            // AD_HIDDEN and is removed with setListener(null).
            override fun onAdClosed() {
                Log.d(logTag, "onAdHidden ${adUnitId}")
                ad?.destroy()
                ad = null
                AdErrorMessages.isShowing = false
                loader = null
                if (autoLoad == true) {
                    onReset()
                }
                listener?.invoke(AD_HIDDEN)
                setListener(null)
            }
        })

        logAdEvent(LogEvent.EVENT_AD_REQUEST_TO_SHOW, LogEvent.LogParam().apply {
            medSource = "BIGO"
            code = 0
        })
        // isShowing is set and AD_DISPLAYED is sent before show() is called.
        if (ad != null) {
            AdErrorMessages.isShowing = true
            listener?.invoke(BaseAd.AD_DISPLAYED)
            ad?.show()
        }
    }

    /**
     * Shared by the expired-ad path and onAdError. It destroys the ad, clears isShowing and
     * loader, and with autoLoad retries after backoffMs. Unlike a load failure, it neither clears
     * mainHandler nor changes the backoff.
     */
    private fun onDisplayFailed(e: AdError?) {
        Log.d(logTag, "onAdDisplayFailed ${adUnitId}${e?.message}")
        ad?.destroy()
        ad = null
        AdErrorMessages.isShowing = false
        logAdEvent(
            LogEvent.EVENT_AD_FAILED_TO_SHOW,
            LogEvent.LogParam().apply {
                code = e?.code
                errMsg = e?.message
                medSource = "BIGO"
            }
        )
        loader = null
        if (autoLoad == true) {
            mainHandler.postDelayed({
                onReset()
            }, backoffMs)
        }
        listener?.invoke(AD_DISPLAY_FAILED)
    }

    /**
     * Both hooks forward to the loaded ad's bid and do nothing when no ad or bid is held.
     */
    override fun notifyLoss(secPrice: Double?, secBidder: String?, lossReason: Int) {
        ad?.bid?.notifyLoss(secPrice, secBidder, lossReason)
    }

    override fun notifyWin(secPrice: Double?, secBidder: String?) {
        ad?.bid?.notifyWin(secPrice, secBidder)
    }
}
