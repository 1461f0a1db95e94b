/*
 * Loads a MAX native ad each time showAd is called and places the view the SDK renders into the
 * caller's container. showAd builds a MaxNativeAdLoader whose listener logs numbered events
 * through BaseAd.logAdEvent, swaps the held ad and view fields, and reports the result to the
 * BaseAd listener. The loading flag blocks a second request until one of the two load callbacks
 * runs. Revenue callbacks go through onRevenuePaid, and getDefaultRevenue reads whichever ad is
 * currently held.
 */
package app.ads.max

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import ads.core.BaseAd
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView

class MaxMediumNativeAd : BaseAd() {

    /**
     * Loader from the latest showAd; onNativeAdLoaded destroys the previously held ad through it
     * before storing the new one.
     */
    private var loader: MaxNativeAdLoader? = null
    private var ad: MaxAd? = null
    private var adView: MaxNativeAdView? = null
    /**
     * True from the start of a request until either load callback runs; while it is set, showAd
     * returns at once.
     */
    private var loading: Boolean = false
    private var logTag = "LMaxMediumNativeAd"

    override fun init(context: Activity, unitId: String?) {
        super.init(context, unitId)
        adType = 9
        tag = "MAX"
    }

    /**
     * Adds nothing to the base reset; unlike the MREC class, no preload starts here, so loading
     * waits for showAd.
     */
    override fun onReset() {
        super.onReset()
    }

    /**
     * Records the paying network as adName and logs event 8 with the ad's revenue, passing the ad
     * itself along as well.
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
     * Returns 0.0 rather than null while no ad is held.
     */
    override fun getDefaultRevenue(): Double? {
            return ad?.revenue ?: 0.0
        }

    override fun showAd(viewGroup: ViewGroup, view: View?, isLoadShow: Boolean?) {
        super.showAd(viewGroup, view, isLoadShow)
        // A request in flight wins: repeated calls are dropped rather than starting a second
        // loader.
        if (loading) return
        // When isSdkEnabled is set, the container is emptied and no load is started.
        if (isSdkEnabled) {
            viewGroup.removeAllViews()
            return
        }
        logAdEvent(
            1, BaseAd.LogEvent.LogParam().apply {
                medSource = "MAX"
            }
        )
        // Captured before the request so the loaded callback can report load time in whole
        // seconds, e.g. 2,700 ms gives 2.
        val startTime = System.currentTimeMillis()
        val unitId = adUnitId
        val sdk = sdk
        // Without a live activity no loader is created and loading stays false, so a later call
        // can try again.
        activityRef?.get()?.let { context ->
            loading = true
            loader = MaxNativeAdLoader(unitId, sdk, context).apply {
                setNativeAdListener(object : MaxNativeAdListener() {
                    override fun onNativeAdClicked(ad: MaxAd?) {
                        super.onNativeAdClicked(ad)
                        logAdEvent(
                            7, BaseAd.LogEvent.LogParam().apply {
                                medSource = "MAX"
                            }
                        )
                    }

                    override fun onNativeAdLoadFailed(unitId: String?, e: MaxError?) {
                        super.onNativeAdLoadFailed(unitId, e)
                        Log.d(logTag, "${unitId} ${e?.message}")
                        logAdEvent(
                            3, BaseAd.LogEvent.LogParam().apply {
                                code = e?.code
                                errMsg = e?.message
                                medSource = "MAX"
                            }
                        )
                        // Cleared before the listener call so that callback can start another
                        // showAd.
                        loading = false
                        listener?.invoke(6)
                    }

                    override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd?) {
                        super.onNativeAdLoaded(nativeAdView, ad)
                        Log.d(logTag, "onNativeAdLoaded")

                        adName = ad?.networkName ?: ""
                        logAdEvent(
                            2, BaseAd.LogEvent.LogParam().apply {
                                loadTime = (System.currentTimeMillis() - startTime) / 1000
                                revenue = ad?.revenue ?: 0.0
                                medSource = "MAX"
                            }
                        )
                        // The earlier ad, if any, is destroyed before the new one is stored, so
                        // only one native ad is held at a time.
                        if (this@MaxMediumNativeAd.ad != null) {
                            loader?.destroy(this@MaxMediumNativeAd.ad)
                            this@MaxMediumNativeAd.ad = null
                        }
                        this@MaxMediumNativeAd.ad = ad
                        this@MaxMediumNativeAd.adView = nativeAdView

                        logAdEvent(
                            4, BaseAd.LogEvent.LogParam().apply {
                                medSource = "MAX"
                                code = 0
                            }
                        )
                        // The container is emptied so it shows only the new native view; adView
                        // here is the field set just above.
                        viewGroup.removeAllViews()
                        viewGroup.addView(adView)

                        logAdEvent(
                            5, BaseAd.LogEvent.LogParam().apply {
                                medSource = "MAX"
                            }
                        )
                        loading = false
                        listener?.invoke(5)
                    }
                })
                // Revenue for this loader's ads is logged through onRevenuePaid.
                setRevenueListener { ad -> onRevenuePaid(ad) }
                loadAd()
            }
        }
    }
}
