/*
 * Loads and shows AppLovin MAX native ads for one ad unit, reporting each load, failure, click,
 * expiry, show and revenue through logAdEvent and the inherited listener. onReset preloads an ad
 * into currentAd and retries failures with a growing delay. showAd either loads and renders at
 * once (isLoadShow) or renders the preloaded ad and then calls onReset to fetch the next one.
 * currentAd and renderedAd together decide readiness: an ad counts as ready only while the loaded
 * ad is not the one last rendered. clearCallback tears the loader and view down, so the next
 * onReset builds a fresh loader.
 */
package app.ads.max

import android.app.Activity
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import ads.core.BaseAd
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView

class MaxNativeAdController: BaseAd() {
    /**
     * Shared by the preload and load-and-show paths; whichever path ran last owns it, and it is
     * used to render and destroy ads.
     */
    private var adLoader: MaxNativeAdLoader? = null
    /**
     * Set by showAd; the revenue listeners read its visibility, so it stays null until the first
     * showAd call.
     */
    private var adView: MaxNativeAdView? = null
    /**
     * Most recently loaded ad; renderedAd is the last one put on screen, and isReadyToShow
     * compares the two.
     */
    private var currentAd: MaxAd? = null
    /**
     * Guards onReset so a second call while a request is in flight starts no duplicate load.
     */
    private var isLoading: Boolean = false
    private var renderedAd: MaxAd? = null

    private var logTag: String = "LMaxNativeAd"

    override fun init(context: Activity, adUnitId: String?) {
        super.init(context, adUnitId)
        adType = 2
        tag = "MAX"
    }

    /**
     * Preloads the next ad: it reuses an existing loader with loadAd, or builds a new loader with
     * its listeners on the first call or after clearCallback.
     */
    override fun onReset() {
        super.onReset()
        if (isLoading) {
            return
        }
        if (sdk == null) {
            //如果没有SDK直接返回
            return
        }
        if (adLoader != null) {
            //已有加载器时直接重新加载
            isLoading = true
            logAdEvent(
                1,
                BaseAd.LogEvent.LogParam().apply {
                    medSource = "MAX"
                }
            )
            adLoader?.loadAd()
            return
        }
        logAdEvent(
            1,
            BaseAd.LogEvent.LogParam().apply {
                medSource = "MAX"
            }
        )
        val startLoadTime = System.currentTimeMillis()
        // If the activity is gone, this returns after event 1 was logged, with isLoading still
        // false, so a later onReset can try again.
        val activity = activityRef?.get() ?: return
        isLoading = true
        val loader = MaxNativeAdLoader(adUnitId, sdk, activity)
        loader.setNativeAdListener(object: MaxNativeAdListener() {
            override fun onNativeAdLoaded(adView: MaxNativeAdView?, ad: MaxAd?) {
                super.onNativeAdLoaded(adView, ad)
                Log.d(logTag, "onNativeAdLoaded")
                adName = ad?.networkName ?: ""
                logAdEvent(
                    2,
                    BaseAd.LogEvent.LogParam().apply {
                        // Whole seconds by Long division, e.g. a 2500 ms load logs 2.
                        loadTime = (System.currentTimeMillis() - startLoadTime)/1000
                        revenue = ad?.revenue ?: 0.0
                        medSource = "MAX"
                    }
                )
                // The previous ad moves to renderedAd before currentAd takes the new one. On a
                // first load this gives renderedAd null and currentAd A, so isReadyToShow turns
                // true.
                renderedAd = currentAd
                currentAd = ad
                isLoading = false
                resetBackoff()
                listener?.invoke(5)
            }

            override fun onNativeAdLoadFailed(adUnitId: String?, error: MaxError?) {
                super.onNativeAdLoadFailed(adUnitId, error)
                Log.d(logTag, "${adUnitId} ${error?.message}")
                logAdEvent(
                    3,
                    BaseAd.LogEvent.LogParam().apply {
                        code = error?.code
                        errMsg = error?.message
                        medSource = "MAX"
                    }
                )
                isLoading = false
                // Clears every pending message on the handler so only one retry is queued at a
                // time.
                mainHandler.removeCallbacksAndMessages(null)
                mainHandler.postDelayed({
                    onReset()
                }, backoffMs)
                increaseBackoff()
                listener?.invoke(6)
            }

            override fun onNativeAdClicked(p0: MaxAd?) {
                super.onNativeAdClicked(p0)
                logAdEvent(
                    7,
                    LogEvent.LogParam().apply {
                        medSource = "MAX"
                    }
                )
                listener?.invoke(14)
            }

            override fun onNativeAdExpired(p0: MaxAd?) {
                super.onNativeAdExpired(p0)
                logAdEvent(
                    6,
                    LogEvent.LogParam().apply {
                        code = -1100
                        errMsg = "onNativeAdExpired"
                        medSource = "MAX"
                    }
                )
            }
        })

        //收益上报
        loader.setRevenueListener { ad: MaxAd ->
            adName = ad.networkName ?: ""
            logAdEvent(
                8,
                LogEvent.LogParam().apply {
                    revenue = ad.revenue
                    medSource = "MAX"
                    isVisible = adView?.getGlobalVisibleRect(Rect())
                },
                ad
            )
        }
        loader.loadAd()
        adLoader = loader
    }

    /**
     * adView must be a MaxNativeAdView when non-null, or the cast throws.
     */
    override fun showAd(viewGroup: ViewGroup, adView: View?, isLoadShow: Boolean?) {
        super.showAd(viewGroup, adView, isLoadShow)
        // When isSdkEnabled is true the container is emptied and no ad is shown.
        if (isSdkEnabled) {
            viewGroup.removeAllViews()
            return
        }
        if (adView == null) {
            return
        }
        this.adView = adView as MaxNativeAdView
        // Load-and-show path: this creates its own loader and renders straight into viewGroup once
        // loaded, bypassing the preload state.
        if (isLoadShow == true) {
            logAdEvent(
                1,
                LogEvent.LogParam().apply {
                    medSource = "MAX"
                }
            )
            val startLoadTime = System.currentTimeMillis()
            val activity = activityRef?.get() ?: return
            val loader = MaxNativeAdLoader(adUnitId, sdk, activity)
            loader.setNativeAdListener(object : MaxNativeAdListener() {
                override fun onNativeAdLoaded(adView: MaxNativeAdView?, ad: MaxAd?) {
                    super.onNativeAdLoaded(adView, ad)
                    Log.d(logTag, "onNativeAdLoaded")
                    this@MaxNativeAdController.adName = ad?.networkName ?: ""
                    logAdEvent(
                        2,
                        BaseAd.LogEvent.LogParam().apply {
                            loadTime = (System.currentTimeMillis() - startLoadTime)/1000
                            revenue = ad?.revenue ?: 0.0
                            medSource = "MAX"
                        }
                    )
                    // The destroy runs through adLoader, which by then is the loader assigned
                    // below.
                    if (currentAd != null) {
                        adLoader?.destroy(currentAd)
                        currentAd = null
                    }
                    currentAd = ad
                    // Setting both fields to the same ad leaves isReadyToShow false until onReset
                    // loads another.
                    renderedAd = ad
                    isLoading = false
                    logAdEvent(
                        4,
                        LogEvent.LogParam().apply {
                            medSource = "MAX"
                            code = 0
                        }
                    )
                    adLoader?.render(this@MaxNativeAdController.adView, currentAd)
                    (this@MaxNativeAdController.adView?.parent as ViewGroup?)?.removeView(this@MaxNativeAdController.adView)
                    viewGroup.addView(this@MaxNativeAdController.adView)
                    logAdEvent(
                        5,
                        LogEvent.LogParam().apply {
                            medSource = "MAX"
                            isVisible = this@MaxNativeAdController.adView?.getGlobalVisibleRect(Rect())
                        }
                    )
                    listener?.invoke(5)
                }

                override fun onNativeAdLoadFailed(adUnitId: String?, error: MaxError?) {
                    super.onNativeAdLoadFailed(adUnitId, error)
                    Log.d(logTag, "${adUnitId} ${error?.message}")
                    logAdEvent(
                        3,
                        LogEvent.LogParam().apply {
                            code = error?.code
                            errMsg = error?.message
                            medSource = "MAX"
                        }
                    )
                    isLoading = false
                    // Unlike the preload path, a failure here schedules no retry.
                    listener?.invoke(6)
                }

                override fun onNativeAdExpired(ad: MaxAd?) {
                    super.onNativeAdExpired(ad)
                    logAdEvent(
                        6,
                        LogEvent.LogParam().apply {
                            code = -1100
                            errMsg = "onNativeAdExpired"
                            medSource = "MAX"
                        }
                    )
                }

                override fun onNativeAdClicked(p0: MaxAd?) {
                    super.onNativeAdClicked(p0)
                    logAdEvent(
                        7,
                        LogEvent.LogParam().apply {
                            medSource = "MAX"
                        }
                    )
                    listener?.invoke(14)
                }
            })
            loader.setRevenueListener { ad: MaxAd ->
                adName = ad.networkName ?: ""
                logAdEvent(
                    8,
                    LogEvent.LogParam().apply {
                        revenue = ad.revenue
                        medSource = "MAX"
                        isVisible = this@MaxNativeAdController.adView?.getGlobalVisibleRect(Rect())
                    },
                    ad
                )
            }
            loader.loadAd()
            adLoader = loader
            return
        }
        if (!isReadyToShow()) {
            listener?.invoke(4)
            return
        }
        // isReadyToShow has just returned true, so this holds and the older rendered ad is
        // destroyed before the new one replaces it.
        if (renderedAd != currentAd) {
            adLoader?.destroy(renderedAd)
            logAdEvent(
                4,
                LogEvent.LogParam().apply {
                    medSource = "MAX"
                    code = 0
                }
            )
        }
        // The container is emptied before rendering, so only this ad view remains in it.
        viewGroup.removeAllViews()
        adLoader?.render(this.adView, currentAd)
        viewGroup.addView(this.adView)
        if (renderedAd != currentAd) {
            logAdEvent(
                5,
                LogEvent.LogParam().apply {
                    medSource = "MAX"
                    isVisible = this@MaxNativeAdController.adView?.getGlobalVisibleRect(Rect())
                }
            )
            listener?.invoke(10)
        }
        // Marks the shown ad as rendered, then onReset starts preloading its replacement through
        // the existing loader.
        renderedAd = currentAd
        onReset()
    }

    override fun getDefaultRevenue(): Double? {
        // Returns 0.0 when nothing is loaded.
        return currentAd?.revenue ?: 0.0
    }

    override fun isReadyToShow(): Boolean {
        // All three must hold: a loader exists, an ad is loaded, and that ad has not been shown
        // yet.
        return adLoader != null && currentAd != null && renderedAd != currentAd
    }

    override fun clearCallback() {
        super.clearCallback()
        // The loaded ad is destroyed and the loader dropped, so a later onReset builds a new
        // loader from scratch.
        adLoader?.destroy(currentAd)
        adLoader = null
        (adView?.parent as ViewGroup?)?.removeView(adView)
        adView = null
    }
}
