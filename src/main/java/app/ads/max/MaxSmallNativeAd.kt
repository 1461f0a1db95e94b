/*
 * Loads and displays a MAX native ad in a container supplied by the caller, built on
 * MaxNativeAdLoader. showAd either starts a fresh load that inserts the view as soon as it
 * arrives, or shows a view cached by an earlier load. onReset loads in the background and only
 * caches the view. When autoLoad is true, onReset also retries failed loads with a growing delay.
 * Both load paths share the ad, nativeAdView and nativeLoader fields, and each success destroys
 * the ad held before it, so one ad is kept at a time.
 */
package app.ads.max

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import ads.core.BaseAd
import ads.core.BaseAd.LogEvent.LogParam

class MaxSmallNativeAd : BaseAd() {
    private var logTag = "LMaxSmallNativeAd"
    /**
     * Holds the view from the latest successful load. isReadyToShow checks only this field, and
     * repeated shows move this same instance between containers.
     */
    private var nativeAdView: MaxNativeAdView? = null
    private var ad: MaxAd? = null
    /**
     * Holds the most recently created loader. Each load replaces it, and it is the loader used to
     * destroy the held ad when a newer ad arrives.
     */
    private var nativeLoader: MaxNativeAdLoader? = null

    override fun showAd(
        adContainer: ViewGroup,
        hideView: View?,
        autoLoadIfMissing: Boolean?
    ) {
        super.showAd(adContainer, hideView, autoLoadIfMissing)
        // When isSdkEnabled is true, the container is emptied and the method neither loads nor
        // shows anything.
        if (isSdkEnabled) {
            adContainer.removeAllViews()
            return
        }
        // With autoLoadIfMissing true, a new load always starts, even if a view is already cached.
        // The view is then inserted from the load callback rather than further down in this
        // method.
        if (autoLoadIfMissing == true) {
            logAdEvent(1, LogParam().apply { medSource = "MAX" })
            val startTime = System.currentTimeMillis()
            // If the activity has been released, the method returns after the start event is
            // logged. No load starts and the listener is never called.
            val activity = activityRef?.get() ?: return
            val loader = MaxNativeAdLoader(adUnitId, sdk, activity)
            loader.setNativeAdListener(object : MaxNativeAdListener() {
                override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd?) {
                    super.onNativeAdLoaded(nativeAdView, ad)
                    Log.d(logTag, "onNativeAdLoaded")
                    adName = ad?.networkName ?: ""
                    logAdEvent(
                        2,
                        LogParam().apply {
                            // Integer division gives whole seconds, so a 2,500 ms load is logged
                            // as 2.
                            loadTime = (System.currentTimeMillis() - startTime) / 1000L
                            // The ad just loaded; this.ad still holds the earlier one here.
                            revenue = ad?.revenue ?: 0.0
                            medSource = "MAX"
                        })
                    // The previous ad is destroyed through whichever loader nativeLoader holds
                    // when this callback runs, and only then is it replaced.
                    if (this@MaxSmallNativeAd.ad != null) {
                        nativeLoader?.destroy(this@MaxSmallNativeAd.ad)
                        this@MaxSmallNativeAd.ad = null
                    }
                    this@MaxSmallNativeAd.ad = ad
                    this@MaxSmallNativeAd.nativeAdView = nativeAdView
                    logAdEvent(
                        4,
                        LogParam().apply {
                            medSource = "MAX"
                        }
                    )
                    // Clearing the container first means the new view ends up as its only child.
                    adContainer.removeAllViews()
                    adContainer.addView(this@MaxSmallNativeAd.nativeAdView)
                    logAdEvent(5, LogParam().apply { medSource = "MAX" })
                    listener?.invoke(5)
                }

                override fun onNativeAdLoadFailed(adUnitId: String?, error: MaxError?) {
                    super.onNativeAdLoadFailed(adUnitId, error)
                    Log.d(logTag, "$adUnitId ${error?.message}")
                    logAdEvent(
                        3,
                        LogParam().apply {
                            code = error?.code
                            errMsg = error?.message
                            medSource = "MAX"
                        }
                    )
                    // Unlike the failure path in onReset, this one schedules no retry and leaves
                    // the backoff unchanged.
                    listener?.invoke(6)

                }

                override fun onNativeAdClicked(ad: MaxAd?) {
                    super.onNativeAdClicked(ad)
                    logAdEvent(
                        7,
                        LogParam().apply {
                            medSource = "MAX"
                        }
                    )
                }
            })
            // Revenue events also pass the MaxAd itself as a third argument. They overwrite adName
            // too, so adName tracks the last ad that reported revenue.
            loader.setRevenueListener {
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
            loader.loadAd()
            // The field is assigned after loadAd is called. The loader it held before is replaced
            // without being destroyed.
            nativeLoader = loader
            return
        }
        // With no cached view, the listener receives 4 and nothing is logged or shown.
        if (!isReadyToShow()) {
            listener?.invoke(4)
            return
        }
        logAdEvent(4, LogParam().apply {
            medSource = "MAX"
            code = 0
        })
        adContainer.removeAllViews()
        // a cached view can only have one parent, so detach it from the previous container
        if (nativeAdView?.parent != null) {
            (nativeAdView?.parent as ViewGroup).removeAllViews()
        }
        adContainer.addView(nativeAdView)
        logAdEvent(5, LogParam().apply {
            medSource = "MAX"
        })
    }

    /**
     * Returns the revenue of the ad currently held, or 0.0 before any load succeeds or if the ad
     * reports none.
     */
    override fun getDefaultRevenue(): Double {
        return ad?.revenue ?: 0.0
    }

    override fun init(context: Activity, unitId: String?) {
        super.init(context, unitId)
        this.adType = 8
        this.tag = "MAX"
    }

    override fun isReadyToShow(): Boolean {
        return nativeAdView != null
    }

    /**
     * Preloads in the background and never touches a container. The loaded view is shown only by a
     * later showAd call made without autoLoadIfMissing.
     */
    override fun onReset() {
        super.onReset()
        // With no SDK instance, the method returns before logging anything or creating a loader.
        if (sdk == null) {
            return
        }
        logAdEvent(1, LogParam().apply { medSource = "MAX" })
        val startTime = System.currentTimeMillis()
        val activity = activityRef?.get() ?: return
        val loader = MaxNativeAdLoader(adUnitId, sdk, activity)
        loader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd?) {
                super.onNativeAdLoaded(nativeAdView, ad)
                Log.d(logTag, "onNativeAdLoaded")
                adName = ad?.networkName ?: ""
                logAdEvent(
                    2,
                    LogParam().apply {
                        loadTime = (System.currentTimeMillis() - startTime) / 1000L
                        revenue = ad?.revenue ?: 0.0
                        medSource = "MAX"
                    }
                )
                if (this@MaxSmallNativeAd.ad != null) {
                    nativeLoader?.destroy(this@MaxSmallNativeAd.ad)
                    this@MaxSmallNativeAd.ad = null
                }
                this@MaxSmallNativeAd.ad = ad
                this@MaxSmallNativeAd.nativeAdView = nativeAdView
                // A success restores the starting delay, so a later failure chain retries quickly
                // again.
                resetBackoff()
                listener?.invoke(5)
            }

            override fun onNativeAdLoadFailed(adUnitId: String?, error: MaxError?) {
                super.onNativeAdLoadFailed(adUnitId, error)
                Log.d(logTag, "$adUnitId ${error?.message}")
                logAdEvent(
                    3,
                    LogParam().apply {
                        code = error?.code
                        errMsg = error?.message
                        medSource = "MAX"
                    }
                )
                // The retry is posted with the current backoffMs before increaseBackoff runs. Each
                // retry therefore waits the delay from before this failure's increase. It
                // re-enters onReset, which logs a new start event and creates a new loader.
                if (autoLoad == true) mainHandler.postDelayed({ onReset() }, backoffMs)
                increaseBackoff()
                listener?.invoke(6)

            }

            override fun onNativeAdClicked(ad: MaxAd?) {
                super.onNativeAdClicked(ad)
                logAdEvent(
                    7,
                    LogParam().apply {
                        medSource = "MAX"
                    }
                )
            }
        })
        loader.setRevenueListener {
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
        loader.loadAd()
        nativeLoader = loader
    }
}
