/*
 * Loads and shows a fixed 320x50 Pangle banner for the shared BaseAd pipeline. onReset starts one
 * load at a time. It keeps the result in bannerAd and reports progress through logAdEvent and
 * listener. showAd later places that banner's view into a caller-supplied container and installs
 * interaction callbacks, and clearCallback detaches and destroys it. The loading flag is shared
 * between onReset and both load callbacks, and showAd expects a finished load first, since
 * readiness only means bannerAd is non-null.
 */
package ads.pangle

import ads.core.AdSdk
import ads.core.BaseAd
import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionCallback
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel

class PangleBannerAd : BaseAd() {
     /**
      * Holds the most recently loaded banner. A new load destroys the previous one before
      * replacing it, and clearCallback destroys it and sets it to null.
      */
     private var bannerAd: PAGBannerAd? = null
     private var loadTime = 0L
     private var logTag = "LPangleBannerAd"
     private var loading = false
    override fun init( context: Activity, adUnitId: String?) {
        super.init(context, adUnitId)
        this.adType = 1
        tag = "PANGLE"
    }

     override fun onReset() {
        // super.onReset runs on every call, even when a pending load makes the rest of this method
        // return early.
        super.onReset()
        // While a request is pending, further resets are ignored so only one load runs at a time.
        // The flag is cleared in both load callbacks, or at once when nothing is requested.
        if (loading) {
            return
        }
        loading = true
        logAdEvent(LogEvent.EVENT_SDK_REQUEST, LogEvent.LogParam().apply {
            medSource = "PANGLE"
        })
        // Taken before the request so that the loaded event can report the elapsed seconds.
        val startTime = System.currentTimeMillis()
        // With no live activity, no request is made and loading is cleared straight away, so a
        // later onReset can try again.
        val activity: Activity? = this.activityRef?.get()
        if (activity != null) {
            val size = PAGBannerSize.BANNER_W_320_H_50
            val request =  PAGBannerRequest(size)
            val testAdId = "980099802"
            // Debug builds always request the fixed test unit. Other builds with no adUnitId
            // request nothing.
            val actId = if (AdSdk.instance.isDebug()) testAdId else adUnitId
            // The run block clears loading and returns from onReset itself, so loadAd is never
            // called with a null id.
            PAGBannerAd.loadAd(actId ?: run { loading = false; return }, request, object : PAGBannerAdLoadListener {
                override fun onAdLoaded(ad: PAGBannerAd?) {
                    Log.d(logTag, "onAdLoaded.")
                    bannerAd?.destroy()
                    bannerAd = ad
                    this@PangleBannerAd.adName = "pangle"
                    loading = false
                    // The field is qualified here because inside the apply block below, loadTime
                    // names the LogParam property instead of this class's field.
                    this@PangleBannerAd.loadTime = System.currentTimeMillis()
                    logAdEvent(LogEvent.EVENT_SDK_LOADED, LogEvent.LogParam().apply {
                        // Integer division truncates, so a load that took 2700 ms reports 2.
                        loadTime = (System.currentTimeMillis() - startTime) / 1000
                        revenue = this@PangleBannerAd.getDefaultRevenue()
                        medSource = "PANGLE"
                    })
                    // Backoff is reset only on a successful load and increased on each failed one.
                    // backoffMs is the delay used for the reload after a failed show.
                    resetBackoff()
                    listener?.invoke(AD_LOADED)
                }

                // No retry is scheduled here. The listener receives AD_LOAD_FAILED, and a new load
                // waits for the next onReset.
                override fun onError(code: Int, message: String?) {
                    Log.d(logTag, "onAdFailedToLoad: $message")
                    loading = false
                    logAdEvent(LogEvent.EVENT_SDK_FAILED, LogEvent.LogParam().apply {
                        this.code = code
                        errMsg = message
                        medSource = "PANGLE"
                    })
                    this@PangleBannerAd.increaseBackoff()
                    listener?.invoke(AD_LOAD_FAILED)
                }
            })
        } else loading = false
    }

    /**
     * Returns the base revenue field unchanged, which may be null.
     */
    override fun getDefaultRevenue(): Double? {
        return this.revenue;
    }

    override fun showAd(rootView: ViewGroup, customView: View?, dailyCapQueue: Boolean?) {
        // When isSdkEnabled is true, the container is emptied and nothing is shown or reported to
        // the listener.
        if (isSdkEnabled){
            rootView.removeAllViews();
            return;
        }
        if (!this.isReadyToShow()) {
            listener?.invoke(AD_SHOW_NOT_READY)
            return
        }
        bannerAd?.let {
            // A new callback object is installed on every showAd call that gets this far.
            it.setAdInteractionCallback(object : PAGBannerAdInteractionCallback() {
                override fun onAdClicked() {
                    super.onAdClicked()
                    logAdEvent(LogEvent.EVENT_AD_CLICKED, LogEvent.LogParam().apply {
                        medSource = "PANGLE"
                    })
                }

                override fun onAdDismissed() {
                    super.onAdDismissed()
                }

                override fun onAdShowFailed(pagErrorModel: PAGErrorModel) {
                    super.onAdShowFailed(pagErrorModel)
                    Log.d(logTag, "onAdFailedToShowFullScreenContent: ${pagErrorModel.errorMessage}")
                    logAdEvent(LogEvent.EVENT_AD_FAILED_TO_SHOW, LogEvent.LogParam().apply {
                        code = pagErrorModel.errorCode
                        errMsg = pagErrorModel.errorMessage
                        medSource = "PANGLE"
                    })
                    // autoLoad is nullable, and only an explicit true schedules a reload. The
                    // reload waits backoffMs rather than retrying at once.
                    if (this@PangleBannerAd.autoLoad == true) {
                        mainHandler.postDelayed({ this@PangleBannerAd.onReset() }, backoffMs)
                    }
                    listener?.invoke(AD_DISPLAY_FAILED)
                }

                override fun onAdShowed() {
                    super.onAdShowed()
                    Log.d(logTag, "onAdShowed.")
                    logAdEvent(LogEvent.EVENT_AD_DISPLAYED, LogEvent.LogParam().apply {
                        medSource = "PANGLE"
                    })
                    // Impression is reported shortly after the banner is shown
                    mainHandler.postDelayed(
                        {
                            logAdEvent(LogEvent.EVENT_AD_IMPRESSION, LogEvent.LogParam().apply {
                                revenue = this@PangleBannerAd.revenue
                                medSource = "PANGLE"
                            }, this)
                        },
                        500
                    )
                }
            })
        }
        // Both this clearing and the detach below matter, because Android throws
        // IllegalStateException when adding a view that still has a parent.
        rootView.removeAllViews()
        // Detach the banner from its previous parent before adding it again
        if (this.bannerAd?.bannerView?.parent != null) {
            (this.bannerAd?.bannerView?.parent as ViewGroup).removeView(this.bannerAd?.bannerView)
        }
        logAdEvent(LogEvent.EVENT_AD_REQUEST_TO_SHOW, LogEvent.LogParam().apply {
            medSource = "PANGLE"
            code = 0
        })
        // A generic container gets a full-width, wrap-height banner, while a FrameLayout gets a
        // wrap-sized banner centred in it.
        var params :  ViewGroup.LayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (rootView is FrameLayout) {
            params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.gravity  = Gravity.CENTER
        }
        rootView.addView(this.bannerAd?.getBannerView(), params)
        // AD_DISPLAYED is sent as soon as the view is added, before the SDK's onAdShowed arrives.
        listener?.invoke(AD_DISPLAYED)
    }

    override fun isReadyToShow(): Boolean {
        // Readiness has no age check, so a banner loaded long ago still counts as ready.
        return this.bannerAd != null
    }

    override fun clearCallback() {
        // Detach, destroy and null run in that order. An exception is printed and skips the
        // remaining steps, so bannerAd can stay set if destroy throws.
        super.clearCallback()

        try {
            (this.bannerAd?.bannerView?.parent as ViewGroup?)?.removeView(this.bannerAd?.bannerView)
            bannerAd?.destroy()
            bannerAd = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
