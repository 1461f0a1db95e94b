/*
 * Loads one Pangle native ad at a time and binds it into a layout passed in by the caller. onReset
 * starts a load, and on success it moves the previously held ad into displayedAd and stores the
 * new one in nativeAd. So isReadyToShow is true only while nativeAd holds an ad that has not been
 * bound yet. showAd registers views for interaction, fills the text, icon, logo and media, and
 * marks the ad as displayed. It then schedules an impression log 500 ms later and calls onReset at
 * once to preload the next ad.
 */
package ads.pangle

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdInteractionCallback
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest
import com.lambda.adlib.R
import ads.core.AdSdk
import ads.core.BaseAd

class PangleNativeAd : BaseAd() {
    /**
     * Latest loaded ad. It stays set after being shown, so readiness is decided by comparing it
     * with displayedAd rather than by a null test.
     */
    private var nativeAd: PAGNativeAd? = null
    /**
     * The ad last bound into a layout. Once it equals nativeAd, isReadyToShow stays false until a
     * new load replaces nativeAd.
     */
    private var displayedAd: PAGNativeAd? = null
    private var loading = false

    override fun init(context: Activity, id: String?) {
        super.init(context, id)
        this.adType = 2
        this.tag = "PANGLE"
    }

    /**
     * Falls back to 0.0 when no revenue is set, so load and impression events carry a number.
     */
    override fun getDefaultRevenue(): Double = revenue ?: 0.0

    override fun showAd(
        viewGroup: ViewGroup,
        view: View?,
        isLoadShow: Boolean?
    ) {
        super.showAd(viewGroup, view, isLoadShow)
        // When isSdkEnabled is true, the container is emptied and nothing is bound.
        if (this.isSdkEnabled) {
            viewGroup.removeAllViews()
            return
        }
        // With no layout to bind into, the call returns without notifying the listener.
        if (view == null) {
            return
        }
        // Covers both cases: no ad has loaded yet, or the loaded ad was already bound by an
        // earlier call.
        if (!isReadyToShow()) {
            this.listener?.invoke(AD_SHOW_NOT_READY)
            return
        }
        if (displayedAd != nativeAd) {
            displayedAd = null
            val params = LogEvent.LogParam()
            params.medSource = "PANGLE"
            params.code = 0
            this.logAdEvent(LogEvent.EVENT_AD_REQUEST_TO_SHOW, params)
        }
        val title: TextView? = view.findViewById(R.id.f)
        val content: TextView? = view.findViewById(R.id.b)
        val icon: ImageView? = view.findViewById(R.id.d)
        val close: ImageView? = view.findViewById(R.id.c)
        val ctaButton: Button? = view.findViewById(R.id.a)
        val adLogoContainer: RelativeLayout? = view.findViewById(R.id.e)
        val mediaContainer: FrameLayout? = view.findViewById(R.id.g)

        // The CTA button, when the layout has one, and the root view added below are the clickable
        // views; creativeViews stays empty.
        val clickableViews: MutableList<View> = ArrayList()
        ctaButton?.let { clickableViews.add(it) }

        val creativeViews: MutableList<View> = ArrayList()
        clickableViews.add(view)
        // Registration happens before the layout is attached to viewGroup. The cast throws if the
        // passed view is not a ViewGroup, and close may be null.
        nativeAd!!.registerViewForInteraction(view as ViewGroup, creativeViews, clickableViews, close, object : PAGNativeAdInteractionCallback() {
            override fun onAdClicked() {
                super.onAdClicked()
                Log.d(tag, "onAdClicked")
                val params = LogEvent.LogParam()
                params.medSource = "PANGLE"
                logAdEvent(LogEvent.EVENT_AD_CLICKED, params)
                listener?.invoke(14)
            }

            override fun onAdShowed() {
                super.onAdShowed()
                Log.d(tag, "onAdShowed")
                val params = LogEvent.LogParam()
                params.medSource = "PANGLE"
                logAdEvent(LogEvent.EVENT_AD_DISPLAYED, params)
                listener?.invoke(AD_DISPLAYED)
            }

            override fun onAdDismissed() {
                super.onAdDismissed()
            }
        })

        // Clears the container so that only this ad layout is shown in it.
        viewGroup.removeAllViews()
        viewGroup.addView(view)

        val ad = nativeAd!!.nativeAdData
        title?.text = ad.title
        content?.text = ad.description
        val adIcon = ad.icon
        // The icon is loaded only when a URL exists and the view has a context; otherwise the icon
        // view is left as it was.
        if (adIcon.imageUrl != null) {
            val context = view.context
            if (context != null) {
                icon?.let { Glide.with(context).load(adIcon.imageUrl).into(it) }
            }
        }
        // A null or empty button text from the ad falls back to the literal label.
        ctaButton?.text = if (TextUtils.isEmpty(ad.buttonText)) "Download" else ad.buttonText
        val adLogo = ad.adLogoView
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        adLogoContainer?.addView(adLogo, params)
        mediaContainer?.addView(ad.mediaView)
        // Marking the ad as displayed here makes isReadyToShow false until the next load finishes.
        displayedAd = nativeAd
        // The impression with revenue is logged 500 ms after binding, separately from the
        // onAdShowed event.
        mainHandler.postDelayed({
            reportRevenue()
        }, 500)
        // Starts preloading the next ad straight away; if a load is already running, onReset stops
        // at its loading check.
        onReset()
    }

    private fun reportRevenue() {
        try {
            val params = LogEvent.LogParam()
            params.revenue = getDefaultRevenue()
            params.medSource = "PANGLE"
            this.logAdEvent(LogEvent.EVENT_AD_IMPRESSION, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun isReadyToShow(): Boolean {
        // After showAd, both fields point at the same ad, so this is true only for a newer load.
        return nativeAd != null && displayedAd != nativeAd
    }

    override fun clearCallback() {
        super.clearCallback()
    }

    override fun onReset() {
        super.onReset()
        // Only one request runs at a time. The flag clears in the load callbacks, or at once when
        // there is no unit id.
        if (loading) {
            return
        }
        loading = true
        val params = LogEvent.LogParam()
        params.medSource = "PANGLE"
        this.logAdEvent(LogEvent.EVENT_SDK_REQUEST, params)
        // Load duration is reported in whole seconds: a load taking 2,700 ms is logged as loadTime
        // 2 because of the integer division.
        val start = System.currentTimeMillis()
        val request = PAGNativeRequest()
        var id = this.adUnitId
        // In debug builds a fixed test id replaces the configured unit id, so the null check below
        // cannot fail there.
        if (AdSdk.instance.isDebug()) {
            id = "980088216"
        }
        if (id == null) {
            loading = false
            return
        }
        PAGNativeAd.loadAd(id, request, object : PAGNativeAdLoadListener {
            override fun onAdLoaded(pagNativeAd: PAGNativeAd?) {
                Log.d(tag, "onNativeAdLoaded")
                adName = "pangle"
                val timer = (System.currentTimeMillis() - start) / 1000
                val params = LogEvent.LogParam()
                params.loadTime = timer
                params.revenue = getDefaultRevenue()
                params.medSource = "PANGLE"
                logAdEvent(LogEvent.EVENT_SDK_LOADED, params)
                // The old ad goes into displayedAd before nativeAd is replaced, so the new ad
                // differs from displayedAd and counts as ready.
                displayedAd = nativeAd
                nativeAd = pagNativeAd
                loading = false
                // A success resets the delay that onError uses for retries.
                resetBackoff()
                listener?.invoke(AD_LOADED)
            }

            override fun onError(code: Int, msg: String?) {
                Log.d(tag, "$code $msg")
                val params = LogEvent.LogParam()
                params.code = code
                params.errMsg = msg
                params.medSource = "PANGLE"
                logAdEvent(LogEvent.EVENT_SDK_FAILED, params)
                loading = false
                // All pending tasks on mainHandler are cancelled first, so retries queued by
                // earlier failures do not pile up.
                mainHandler.removeCallbacksAndMessages(null)
                // The retry waits the current backoffMs; increaseBackoff runs afterwards, so this
                // attempt uses the value before the increase.
                mainHandler.postDelayed({ onReset() }, backoffMs)
                increaseBackoff()
                listener?.invoke(AD_LOAD_FAILED)
            }
        })
    }
}
