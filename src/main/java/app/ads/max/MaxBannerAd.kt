/*
 * Loads and shows an AppLovin MAX banner for one ad slot. onReset builds a new MaxAdView with
 * adaptive height, wires its callbacks to the shared fields, and starts a load. showAd then either
 * attaches that preloaded view or, when isLoadShow is true, builds a view that puts itself into
 * the container once it loads. The fields adView, ad and loading carry state between these paths.
 * Reloads are posted on mainHandler, and clearCallback or each load result removes every post on
 * that handler.
 */
package app.ads.max

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import ads.core.BaseAd
import ads.core.AdSdk
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils

class MaxBannerAd : BaseAd(){
    /**
     * The view this object owns. It is replaced by each onReset or load-and-show call and set to
     * null by clearCallback.
     */
    private var adView: MaxAdView?=null
    /**
     * The last loaded ad. It is cleared on hide, on display or load failure, and at the start of
     * each onReset, and isReadyToShow and getDefaultRevenue read it.
     */
    private var ad: MaxAd? = null
    private var loading: Boolean = false

    override fun init(context: Activity, adCode: String?) {
        super.init(context, adCode)
        // These are set after super.init, so they override any values the base init assigns.
        adType = 1
        tag = "MAX"
    }


    private var logTag: String = "LMaxBannerAd"
    /**
     * Used only after a successful show with autoLoad true: 10 * 1000 gives a 10,000 ms wait
     * before the next onReset.
     */
    private var retryDelayMs: Long = 10 * 1000L
    // Reloads the banner when posted on the main handler
    private val retryAction: () -> Unit = { onReset() }

    override fun getDefaultRevenue(): Double = ad?.revenue ?: 0.0

    /**
     * Detaches and destroys the view and drops pending reloads. It resets loading so a later
     * onReset can start again; ad is left as is, but isReadyToShow is false because adView is
     * null.
     */
    override fun clearCallback() {
        super.clearCallback()
        val vg = adView?.parent as ViewGroup?
        vg?.removeView(adView)
        adView?.destroy()
        try {
            // A null token removes every pending callback and message on mainHandler, including
            // retries and post-show reloads.
            mainHandler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        adView = null
        loading = false
    }

    override fun isReadyToShow(): Boolean = adView != null && ad != null

    override fun onReset() {
        super.onReset()
        // Returns before loading is set, so the flag stays clear.
        if (sdk == null) return
        // Only one load may be in flight; the flag is cleared only in onAdLoaded,
        // onAdLoadFailed and clearCallback, so a second onReset before either callback does nothing.
        if (loading) return

        logAdEvent(1, LogEvent.LogParam().apply { medSource = "MAX" })
        val startTime = System.currentTimeMillis()
        // A missing activity returns before loading is set, so a later onReset can still try.
        val activity = activityRef?.get() ?: return
        loading = true
        val maxAdView = MaxAdView(adUnitId, sdk, activity).apply {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            // The adaptive height is in dp and is converted to pixels on the next line, while the
            // width fills the parent.
            val height = MaxAdFormat.BANNER.getAdaptiveSize(activityRef?.get()).height
            layoutParams = ViewGroup.LayoutParams(width, AppLovinSdkUtils.dpToPx(activityRef?.get(), height))
            setLocalExtraParameter("pm_network_timeout", 5)
            setExtraParameter("allow_pause_auto_refresh_immediately", "true")
            setExtraParameter("adaptive_banner", "true")
            setListener(object : MaxAdViewAdListener {
                override fun onAdLoaded(ad: MaxAd?) {
                    this@MaxBannerAd.ad = ad
                    adName = ad?.networkName ?: ""
                    loading = false
                    logAdEvent(
                        2,
                        LogEvent.LogParam().apply {
                            // Integer division gives whole seconds, so a 2,900 ms load is logged
                            // as 2.
                            loadTime = (System.currentTimeMillis() - startTime) / 1000
                            revenue = getDefaultRevenue()
                            medSource = "MAX"
                        }
                    )

                    // A successful load cancels any queued retry and resets the backoff, so the
                    // next failure waits the base delay again.
                    mainHandler.removeCallbacksAndMessages(null)
                    resetBackoff()
                    listener?.invoke(5)
                }

                override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                    ad = null
                    loading = false
                    logAdEvent(
                        3,
                        LogEvent.LogParam().apply {
                            code = error?.code
                            errMsg = error?.message
                            medSource = "MAX"
                        }
                    )

                    mainHandler.removeCallbacksAndMessages(null)
                    // A retry is posted only when autoLoad is not true (false or null). The wait
                    // uses backoffMs before increaseBackoff grows it, so each further failure
                    // waits longer.
                    if (autoLoad != true) mainHandler.postDelayed({ retryAction() }, backoffMs)
                    this@MaxBannerAd.increaseBackoff()

                    listener?.invoke(6)
                }

                override fun onAdClicked(ad: MaxAd?) {
                    logAdEvent(7, LogEvent.LogParam().apply { medSource = "MAX" })
                }

                override fun onAdDisplayed(ad: MaxAd?) {
                    logAdEvent(5, LogEvent.LogParam().apply { medSource = "MAX" })
                }

                override fun onAdHidden(ad: MaxAd?) {
                    this@MaxBannerAd.ad = null
                }

                override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
                    this@MaxBannerAd.ad = null
                    // 填充->展示
                    logAdEvent(
                        6,
                        LogEvent.LogParam().apply {
                            code = error?.code
                            errMsg = error?.message
                            medSource = "MAX"
                        }
                    )
                    // A display failure schedules a reload without growing the backoff.
                    if (autoLoad != true) mainHandler.postDelayed({ onReset() }, backoffMs)

                    listener?.invoke(2)
                }

                override fun onAdExpanded(ad: MaxAd?) {

                }

                override fun onAdCollapsed(ad: MaxAd?) {

                }
            })
            setRevenueListener { ad ->
                adName = ad?.networkName ?: ""
                logAdEvent(8, LogEvent.LogParam().apply { revenue = ad.revenue; medSource = "MAX" }, ad)
            }
            // With autoLoad true the SDK refreshes the view itself; otherwise refresh is stopped
            // and reloads come only from the handler posts.
            if (autoLoad == true) {
                startAutoRefresh()
            } else {
                stopAutoRefresh()
            }
        }
        // A previous view that is off screen or has lost its ad is destroyed; a banner on show stays up.
        if (ad == null || adView?.parent == null) adView?.destroy()
        adView = maxAdView
        // Cleared so isReadyToShow stays false until the new view reports a load.
        ad = null
        maxAdView.loadAd()
    }

    /**
     * Takes one of three paths: a load-and-show that builds its own view, a show of the preloaded
     * view, or an early return that reports a code to the listener.
     */
    override fun showAd(viewGroup: ViewGroup, view: View?, isLoadShow: Boolean?) {
        // When isSdkEnabled is true, the container is emptied and nothing is shown.
        if (isSdkEnabled) {
            viewGroup.removeAllViews()
            return
        }

        // This view skips the adaptive sizing and refresh settings of onReset and wraps its own
        // height.
        if (isLoadShow == true) {
            logAdEvent(1, LogEvent.LogParam().apply { medSource = "MAX" })
            val startTime = System.currentTimeMillis()
            val activity = activityRef?.get() ?: return
            val maxAdView = MaxAdView(adUnitId, sdk, activity).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setListener(object : MaxAdViewAdListener {
                    override fun onAdLoaded(ad: MaxAd?) {
                        this@MaxBannerAd.ad = ad
                        adName = ad?.networkName ?: ""
                        logAdEvent(
                            2,
                            LogEvent.LogParam().apply {
                                loadTime = (System.currentTimeMillis() - startTime) / 1000
                                revenue = getDefaultRevenue()
                                medSource = "MAX"
                            }
                        )

                        // Clears the container, then adds the adView field, which was set to this
                        // view before loadAd was called.
                        viewGroup.removeAllViews()
                        logAdEvent(4, LogEvent.LogParam().apply { medSource = "MAX"; code = 0 })
                        viewGroup.addView(adView)
                        listener?.invoke(5)
                    }

                    // A failure on this path schedules no retry and leaves the backoff unchanged.
                    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                        ad = null
                        logAdEvent(
                            3,
                            LogEvent.LogParam().apply {
                                code = error?.code
                                errMsg = error?.message
                                medSource = "MAX"
                            }
                        )

                        listener?.invoke(6)
                    }

                    override fun onAdClicked(ad: MaxAd?) {
                        logAdEvent(7, LogEvent.LogParam().apply { medSource = "MAX" })
                    }

                    override fun onAdDisplayed(ad: MaxAd?) {
                        logAdEvent(5, LogEvent.LogParam().apply { medSource = "MAX" })
                    }

                    override fun onAdHidden(ad: MaxAd?) {
                        this@MaxBannerAd.ad = null
                    }

                    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
                        this@MaxBannerAd.ad = null
                        // 填充->展示
                        logAdEvent(
                            6,
                            LogEvent.LogParam().apply {
                                code = error?.code
                                errMsg = error?.message
                                medSource = "MAX"
                            }
                        )
                        listener?.invoke(2)
                    }

                    override fun onAdExpanded(ad: MaxAd?) {

                    }

                    override fun onAdCollapsed(ad: MaxAd?) {

                    }
                })
                setRevenueListener { ad ->
                    adName = ad?.networkName ?: ""
                    logAdEvent(8, LogEvent.LogParam().apply { revenue = ad.revenue; medSource = "MAX" }, ad)
                }
                setLocalExtraParameter("pm_network_timeout", 5)
            }
            // The view it replaces is destroyed, a preload in flight included.
            adView?.destroy()
            // Clearing the flag keeps the destroyed preload from blocking later onReset calls.
            loading = false
            adView = maxAdView
            maxAdView.loadAd()
            return
        }

        // Each refusal reports its own code to the listener and leaves the container untouched.
        if (!isReadyToShow()) {
            listener?.invoke(4)
            return
        }
        if (!AdSdk.instance.isShowAllowed()) {
            listener?.invoke(8)
            return
        }
        logAdEvent(4, LogEvent.LogParam().apply { medSource = "MAX"; code = 0 })

        // removeAllViews empties the old parent completely, siblings included, so the view can be
        // re-added elsewhere.
        if (adView?.parent != null) {
            (adView?.parent as ViewGroup).removeAllViews()
        }
        viewGroup.addView(adView)
        // Drop the previously attached view once the banner is in place
        if (viewGroup.childCount > 1) {
            // After 100 ms, if the container still holds more than one child, the oldest one at
            // index 0 is removed. The count is checked again because the container may change
            // during the wait.
            Handler(Looper.getMainLooper()).postDelayed({
                if (viewGroup.childCount > 1) viewGroup.removeViewAt(0)
            }, 100)
        }

        listener?.invoke(10)

        // Trace with autoLoad true: the shown banner has a parent and a non-null ad. When onReset
        // runs 10,000 ms later, it does not destroy this banner; it only stores a new view in
        // adView.
        mainHandler.removeCallbacksAndMessages(null)
        if (autoLoad == true) mainHandler.postDelayed({ retryAction() }, retryDelayMs)
    }
}
