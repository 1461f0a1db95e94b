/*
 * Loads MAX MREC banners sized 300 by 250 dp and places them in a caller's container, either from
 * a preload or by loading and showing in one step. onReset starts a preload that fills adView and
 * ad; showAd with isLoadShow false moves that view into the container when isReadyToShow holds,
 * while isLoadShow true destroys the current view and loads a fresh one that is added once it
 * loads. Both paths log numbered events through BaseAd.logAdEvent and report results to the BaseAd
 * listener. clearCallback detaches and destroys the view and clears loading so a new preload can
 * begin.
 */
package app.ads.max

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import ads.core.BaseAd
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils

class MaxMrecAd : BaseAd() {

    private var adView: MaxAdView? = null
    /**
     * Set when a load succeeds and cleared on hide or at the start of a new preload; together with
     * adView it decides isReadyToShow.
     */
    private var ad: MaxAd? = null
    private var loading: Boolean = false
    private var logTag = "LMaxMrecAd"

    override fun init(context: Activity, unitId: String?) {
        super.init(context, unitId)
        adType = 7
        tag = "MAX"
    }

    override fun onReset() {
        super.onReset()
        // With no SDK instance nothing is preloaded.
        val sdk = sdk ?: return
        // Stops overlapping preloads. onAdLoaded, onAdLoadFailed and clearCallback clear the flag.
        if (loading) return
        logAdEvent(
            1, BaseAd.LogEvent.LogParam().apply {
                medSource = "MAX"
            }
        )
        val startTime = System.currentTimeMillis()
        val unitId = adUnitId
        // Without a live activity no view is made and loading stays false.
        activityRef?.get()?.let { context ->
            loading = true
            // A previous view that is off screen or has lost its ad is destroyed; an MREC on show stays up.
            if (ad == null || adView?.parent == null) adView?.destroy()
            // The view is sized 300 by 250 dp, converted to pixels for the current activity.
            adView = MaxAdView(unitId, MaxAdFormat.MREC, sdk, context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    AppLovinSdkUtils.dpToPx(activityRef?.get(), 300),
                    AppLovinSdkUtils.dpToPx(activityRef?.get(), 250)
                )
                setListener(object : MaxAdViewAdListener {
                    override fun onAdLoaded(ad: MaxAd?) {
                        this@MaxMrecAd.ad = ad
                        adName = ad?.networkName ?: ""
                        logAdEvent(
                            2, BaseAd.LogEvent.LogParam().apply {
                                loadTime = (System.currentTimeMillis() - startTime) / 1000
                                // getDefaultRevenue reads the ad stored two lines above, so this
                                // is that ad's revenue, or 0.0 if the SDK passed null.
                                revenue = getDefaultRevenue()
                                medSource = "MAX"
                            }
                        )
                        // Clearing loading here lets the next onReset start another preload.
                        loading = false
                        listener?.invoke(5)
                    }

                    override fun onAdDisplayed(ad: MaxAd?) {
                        logAdEvent(
                            5, BaseAd.LogEvent.LogParam().apply {
                                medSource = "MAX"
                            }
                        )
                    }

                    // Clearing the ad on hide makes isReadyToShow false until the next load.
                    override fun onAdHidden(ad: MaxAd?) {
                        this@MaxMrecAd.ad = null
                    }

                    override fun onAdClicked(ad: MaxAd?) {
                        logAdEvent(
                            7, BaseAd.LogEvent.LogParam().apply {
                                medSource = "MAX"
                            }
                        )
                    }

                    override fun onAdLoadFailed(unitId: String?, e: MaxError?) {
                        logAdEvent(
                            3, BaseAd.LogEvent.LogParam().apply {
                                code = e?.code
                                errMsg = e?.message
                                medSource = "MAX"
                            }
                        )
                        loading = false
                        listener?.invoke(6)
                    }

                    override fun onAdDisplayFailed(ad: MaxAd?, e: MaxError?) {
                        logAdEvent(
                            6, BaseAd.LogEvent.LogParam().apply {
                                code = e?.code
                                errMsg = e?.message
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
                // Preloaded views report revenue through onRevenuePaid; views from the
                // load-and-show path use onLoadShowRevenuePaid.
                setRevenueListener { ad -> onRevenuePaid(ad) }
                setLocalExtraParameter("pm_network_timeout", 5)
            }
            // The ad is cleared before loading, so isReadyToShow stays false until onAdLoaded
            // stores the new one.
            ad = null
            adView?.loadAd()
        }
    }

    override fun showAd(viewGroup: ViewGroup, view: View?, isLoadShow: Boolean?) {
        super.showAd(viewGroup, view, isLoadShow)
        // When isSdkEnabled is set, the container is emptied and nothing is shown or loaded on
        // either path.
        if (isSdkEnabled) {
            viewGroup.removeAllViews()
            return
        }
        // Load-and-show path. It builds a new view and adds it to the container once it loads. The
        // view it replaces is destroyed, a preload in flight included.
        if (isLoadShow == true) {
            logAdEvent(
                1, BaseAd.LogEvent.LogParam().apply {
                    medSource = "MAX"
                }
            )
            val startTime = System.currentTimeMillis()
            val unitId = adUnitId
            val sdk = sdk
            // Without a live activity nothing is built, and the view and flag are left as they
            // were.
            activityRef?.get()?.let { context ->
                val listener = object : MaxAdViewAdListener {
                    override fun onAdLoaded(ad: MaxAd?) {
                        this@MaxMrecAd.ad = ad
                        adName = ad?.networkName ?: ""
                        logAdEvent(
                            2, BaseAd.LogEvent.LogParam().apply {
                                loadTime = (System.currentTimeMillis() - startTime) / 1000
                                revenue = getDefaultRevenue()
                                medSource = "MAX"
                            }
                        )
                        // The container is emptied and the adView field, which holds the view
                        // built below, is added centred.
                        viewGroup.removeAllViews()
                        logAdEvent(
                            4, BaseAd.LogEvent.LogParam().apply {
                                medSource = "MAX"
                                code = 0
                            }
                        )
                        viewGroup.addView(adView, LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            gravity = Gravity.CENTER
                        })
                        listener?.invoke(5)
                    }

                    override fun onAdDisplayed(ad: MaxAd?) {
                        logAdEvent(
                            5, BaseAd.LogEvent.LogParam().apply {
                                medSource = "MAX"
                            }
                        )
                    }

                    override fun onAdHidden(ad: MaxAd?) {
                        this@MaxMrecAd.ad = null
                    }

                    override fun onAdClicked(ad: MaxAd?) {
                        logAdEvent(
                            7, BaseAd.LogEvent.LogParam().apply {
                                medSource = "MAX"
                            }
                        )
                    }

                    override fun onAdLoadFailed(unitId: String?, e: MaxError?) {
                        logAdEvent(
                            3, BaseAd.LogEvent.LogParam().apply {
                                code = e?.code
                                errMsg = e?.message
                                medSource = "MAX"
                            }
                        )
                        listener?.invoke(6)
                    }

                    override fun onAdDisplayFailed(ad: MaxAd?, e: MaxError?) {
                        logAdEvent(
                            6, BaseAd.LogEvent.LogParam().apply {
                                code = e?.code
                                errMsg = e?.message
                                medSource = "MAX"
                            }
                        )
                        listener?.invoke(2)
                    }

                    override fun onAdExpanded(ad: MaxAd?) {
                    }

                    override fun onAdCollapsed(ad: MaxAd?) {
                    }
                }
                // The old view is destroyed and loading cleared, so a preload onReset started is
                // dropped and a later onReset can start a new one.
                adView?.destroy()
                loading = false
                adView = MaxAdView(unitId, MaxAdFormat.MREC, sdk, context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        AppLovinSdkUtils.dpToPx(activityRef?.get(), 300),
                        AppLovinSdkUtils.dpToPx(activityRef?.get(), 250)
                    )
                    setListener(listener)
                    // This view's revenue goes through onLoadShowRevenuePaid rather than
                    // onRevenuePaid.
                    setRevenueListener { ad -> onLoadShowRevenuePaid(ad) }
                    setLocalExtraParameter("pm_network_timeout", 5)
                }
                adView?.loadAd()
            }
        } else {
            // Preload path: it needs both a view and a loaded ad, so a preload that has not
            // finished or has failed reports through the else branch.
            if (isReadyToShow()) {
                viewGroup.removeAllViews()
                logAdEvent(
                    4, BaseAd.LogEvent.LogParam().apply {
                        medSource = "MAX"
                        code = 0
                    }
                )
                // An Android view can have only one parent, so a view still attached elsewhere is
                // freed by emptying that parent, which also removes any views beside it.
                if (adView?.parent != null) {
                    (adView?.parent as ViewGroup).removeAllViews()
                }
                viewGroup.addView(adView, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER
                })
                listener?.invoke(10)
            } else {
                listener?.invoke(4)
            }
        }
    }

    override fun clearCallback() {
        super.clearCallback()
        (adView?.parent as ViewGroup?)?.removeView(adView)
        adView?.destroy()
        adView = null
        // Resetting loading lets the next onReset start a preload even if one was in flight when
        // this ran.
        loading = false
    }

    /**
     * False after onAdHidden or at the start of a preload, since both clear ad.
     */
    override fun isReadyToShow(): Boolean =
        adView != null && ad != null

    /**
     * Falls back to 0.0 while ad is null, e.g. after onAdHidden or just after a preload starts.
     */
    override fun getDefaultRevenue(): Double? {
            return ad?.revenue ?: 0.0
        }

    /**
     * Records the paying network as adName and logs event 8 with the ad's revenue and the ad
     * itself.
     */
    private fun onRevenuePaid(ad: MaxAd?) {
        adName = ad?.networkName ?: ""
        logAdEvent(
            8, BaseAd.LogEvent.LogParam().apply {
                revenue = ad!!.revenue
                medSource = "MAX"
            }, ad
        )
    }

    /**
     * Same body as onRevenuePaid; it is the revenue listener for views built by the load-and-show
     * path of showAd.
     */
    private fun onLoadShowRevenuePaid(ad: MaxAd?) {
        adName = ad?.networkName ?: ""
        logAdEvent(
            8, BaseAd.LogEvent.LogParam().apply {
                revenue = ad!!.revenue
                medSource = "MAX"
            }, ad
        )
    }
}
