/*
 * Loads AdMob native ads through AdLoader and binds them into a NativeAdView supplied by the
 * caller. onReset starts a background load when the last loaded ad has been shown or has grown too
 * old. onAdLoaded stores the result. Failures and timeouts go through handleLoadError, which posts
 * onReset again on mainHandler after backoffMs. currentAd holds the newest loaded ad and
 * previousAd the one last put on screen, so an ad counts as ready only while the two differ.
 * showAd either shows the stored ad and then calls onReset to preload the next one, or, with
 * loadShow, loads and shows in one request.
 */
package ads.admob

import android.app.Activity
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import ads.core.AdSdk
import ads.core.BaseAd
import ads.core.BaseAd.LogEvent.LogParam
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

class AdmobNativeAd : BaseAd() {
    private val logTag = "LAdmobNativeAd"
    /**
     * This is the ad last placed on screen, and it equals currentAd once that ad is shown. Both
     * are null before the first load, which makes onReset load at once.
     */
    private var previousAd: NativeAd? = null
    private var currentAd: NativeAd? = null
    /**
     * Holds wall-clock millis of the last background load that succeeded. The value 0 means none
     * has succeeded yet, and it keeps isRefreshDue false.
     */
    private var lastLoadTime: Long = 0L
    /**
     * Set from the start of a background load until that load succeeds, fails or times out.
     * onReset returns early while it is set, so only one background load runs at a time.
     */
    private var loading = false
    /**
     * Holds the last view passed to showAd. The paid-event listeners read its on-screen rectangle
     * when a payment is reported.
     */
    private var adView: NativeAdView? = null

    override fun init(context: Activity, adUnitId: String?) {
        super.init(context, adUnitId)
        adType = 2
        tag = "ADMOB"
    }

    override fun onReset() {
        if (loading) return
        // load only once the current ad was shown, or when it is too old
        if (previousAd == currentAd || isRefreshDue()) {
            // event 1: load requested
            logAdEvent(1, LogParam(medSource = "ADMOB"))
            val startTime = System.currentTimeMillis()
            loading = true

            // In debug mode a fixed unit id replaces the configured one.
            var adUnitId = this.adUnitId
            if (AdSdk.instance.isDebug()) {
                adUnitId = "ca-app-pub-3940256099942544/2247696110"
            }
            // Uses the activity while the reference still returns it, and otherwise the
            // application context.
            val ctx = activityRef?.get() ?: getApplication()
            if (adUnitId != null) {
                val loader = AdLoader.Builder(ctx, adUnitId)
                    .forNativeAd { ad -> onAdLoaded(startTime, ad) }
                    .withAdListener(object : AdListener() {
                        override fun onAdClicked() {
                            super.onAdClicked()
                            // event 7: clicked
                            logAdEvent(7, LogParam(medSource = "ADMOB"))
                            listener?.invoke(14)
                        }

                        override fun onAdFailedToLoad(p0: LoadAdError) {
                            super.onAdFailedToLoad(p0)
                            handleLoadError(p0)
                        }
                    })
                    .withNativeAdOptions(NativeAdOptions.Builder().build())
                    .build()
                loader.loadAd(AdRequest.Builder().build())
                // A value of 0 disables the timeout. Otherwise the value is in seconds, so 10
                // posts onLoadTimeout after 10,000 ms.
                val tLoading = AdSdk.instance.loadTimeoutSeconds
                if (tLoading != 0) {
                    mainHandler.postDelayed({ onLoadTimeout() }, tLoading * 1000L)
                }
            } else loading = false
        }
    }

    private fun onAdLoaded(startTime: Long, ad: NativeAd) {
        // An older unshown ad is destroyed, and previousAd keeps the one on screen, so
        // isReadyToShow sees a new, unshown ad.
        if (previousAd != currentAd) currentAd?.destroy()
        currentAd = ad
        // Revenue arrives in micros, so 2,500,000 becomes 2.5.
        AdInfoExtractor.extract(ad)?.let {
            revenue = it.getValue() / 1000000.0
        }
        // Falls back to an empty name when the response has no loaded adapter.
        adName = ad.getResponseInfo()?.getLoadedAdapterResponseInfo()?.getAdSourceName() ?: ""
        loading = false
        // This timestamp starts the age check that isRefreshDue makes.
        lastLoadTime = System.currentTimeMillis()
        // Removes every pending callback and message on mainHandler, which cancels the timeout and
        // any queued retry.
        mainHandler.removeCallbacksAndMessages(null)
        // event 2: load succeeded
        logAdEvent(2, LogParam(
            loadTime = (System.currentTimeMillis() - startTime) / 1000,
            revenue = getDefaultRevenue(),
            medSource = "ADMOB"
        ))
        resetBackoff()
        listener?.invoke(5)
        // Logs the value actually paid, also converted from micros, together with whether adView
        // is visible at that moment. The lambda's local revenue shadows the field.
        ad.setOnPaidEventListener { adValue ->
            val revenue = adValue.getValueMicros() / 1000000.0
            // event 8: paid
            logAdEvent(8, LogParam(
                revenue = revenue,
               medSource = "ADMOB",
                visible = adView?.getGlobalVisibleRect(Rect())
            ), adValue)
        }
    }

    private fun onLoadTimeout() {
        // A late timeout does nothing when the load has already ended. Otherwise it goes through
        // the normal failure path, so a retry and backoff still apply.
        if (loading) {
            handleLoadError(LoadAdError(
                350741825,
                "Timeout",
                "Timeout",
                null,
                null
            ))
        }
    }

    /**
     * Logs the failure with the current attempts count, then schedules onReset after backoffMs.
     * increaseBackoff runs after the post, so this retry uses the delay from before the increase.
     */
    private fun handleLoadError(p0: LoadAdError) {
        Log.d(logTag, "onAdFailedToLoad: ${p0.message}")
        // event 3: load failed
        logAdEvent(3, LogParam(
            code = p0.code,
            errMsg = p0.message,
            medSource = "ADMOB"
        ).apply { reload = attempts })
        loading = false
        // Clearing pending callbacks first removes the timeout, so the timeout cannot start a
        // second retry for the same load.
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.postDelayed({
            onReset()
        }, backoffMs)
        increaseBackoff()
        listener?.invoke(6)
    }

    private fun isRefreshDue(): Boolean {
        val readyTime = AdSdk.instance.readyTime
        // A readyTime of -1 turns the age check off, and a lastLoadTime of 0 means nothing has
        // loaded yet. Both sides are in milliseconds: with readyTime 3,600,000, an ad loaded
        // 3,600,001 ms ago is due and one loaded 3,600,000 ms ago is not.
        return readyTime != -1L && lastLoadTime != 0L && System.currentTimeMillis() - lastLoadTime > AdSdk.instance.readyTime
    }

    override fun isReadyToShow(): Boolean {
        // True only for a loaded ad that has not yet been put on screen.
        return currentAd!=null && previousAd != currentAd
    }

    override fun getDefaultRevenue(): Double? {
        return revenue
    }

    override fun showAd(container: ViewGroup, view: View?, loadShow: Boolean?) {
        // When isSdkEnabled is set, the container is emptied and nothing is shown.
        if (isSdkEnabled) {
            container.removeAllViews()
            return
        }
        if (view == null) return
        // The view must be a NativeAdView, because any other type makes this cast throw
        // ClassCastException.
        adView = view as NativeAdView

        // Loads and shows in one step. This path leaves loading and the backoff untouched, marks
        // the ad it shows as shown, and a failure here only logs and notifies.
        if (loadShow == true) {
            logAdEvent(1, LogParam(medSource = "ADMOB"))
            val startTime = System.currentTimeMillis()

            var adUnitId = this.adUnitId
            if (AdSdk.instance.isDebug()) {
                adUnitId = "ca-app-pub-3940256099942544/2247696110"
            }
            val ctx = activityRef?.get() ?: getApplication()
            if (adUnitId != null) {
                val loader = AdLoader.Builder(ctx, adUnitId)
                    .forNativeAd { ad ->
                        if (previousAd != currentAd) previousAd?.destroy()
                        currentAd?.destroy()
                        currentAd = ad
                        // Setting both fields to the new ad marks it as shown, so isReadyToShow
                        // stays false until the next background load finishes.
                        previousAd = ad
                        AdInfoExtractor.extract(ad)?.let {
                            revenue = it.getValue() / 1000000.0
                        }
                        adName = ad.getResponseInfo()?.getLoadedAdapterResponseInfo()?.getAdSourceName() ?: ""
                        logAdEvent(2, LogParam(
                            loadTime = (System.currentTimeMillis() - startTime) / 1000,
                            revenue = getDefaultRevenue(),
                            medSource = "ADMOB"
                        ))
                        listener?.invoke(5)
                        ad.setOnPaidEventListener { adValue ->
                            val revenue = adValue.getValueMicros() / 1000000.0
                            logAdEvent(8, LogParam(
                                revenue = revenue,
                                medSource = "ADMOB",
                                visible = adView?.getGlobalVisibleRect(Rect())
                            ), adValue)
                        }
                        // event 4: show called
                        logAdEvent(4, LogParam(medSource = "ADMOB", code = 0))
                        currentAd?.let { bindAdView(adView,it) }
                        container.removeAllViews()
                        container.addView(adView)
                        // event 5: shown
                        logAdEvent(5, LogParam(
                            medSource = "ADMOB",
                            visible = adView?.getGlobalVisibleRect(Rect()))
                        )
                        listener?.invoke(10)
                    }
                    .withAdListener(object : AdListener() {
                        override fun onAdClicked() {
                            super.onAdClicked()
                            logAdEvent(7, LogParam(medSource = "ADMOB"))
                            listener?.invoke(14)
                        }

                        override fun onAdFailedToLoad(p0: LoadAdError) {
                            super.onAdFailedToLoad(p0)
                            logAdEvent(3, LogParam(
                                code = p0.code,
                                errMsg = p0.message,
                                medSource = "ADMOB",
                            ))
                            listener?.invoke(6)
                        }
                    })
                    .withNativeAdOptions(NativeAdOptions.Builder().build())
                    .build()
                loader.loadAd(AdRequest.Builder().build())
            }
        } else {
            // When no unshown ad is stored, the listener is notified and the container keeps its
            // current content.
            if (!isReadyToShow()) {
                listener?.invoke(4)
                return
            }
            if (previousAd != currentAd) {
                // Destroys the ad being replaced before the new one is bound.
                previousAd?.destroy()
                logAdEvent(
                    4, LogParam(
                    medSource = "ADMOB",
                        code = 0
                    )
                )
            }
            currentAd?.let { bindAdView(adView,it) }
            container.removeAllViews()
            container.addView(adView)
            // only report the show for an ad not shown before
            if (previousAd != currentAd) {
                logAdEvent(5, LogParam(
                    medSource = "ADMOB",
                    visible = adView?.getGlobalVisibleRect(Rect())
                ))
                listener?.invoke(10)
            }
            // Marking the ad as shown makes onReset start loading the next ad right away, unless a
            // load is already running.
            previousAd = currentAd
            onReset()
        }
    }

    /**
     * setNativeAd links the ad to the view first. Each asset view is filled only when it is
     * present and of the expected widget type. Missing text is shown as empty, and a missing
     * rating is shown as 1.0.
     */
    private fun bindAdView(adView: NativeAdView?, ad: NativeAd) {
        adView?.setNativeAd(ad);
        (adView?.getHeadlineView() as? TextView)?.setText(ad.getHeadline() ?: "");
        // getMediaView may return null, so layouts without a media view are skipped.
        adView?.getMediaView()?.setMediaContent(ad.getMediaContent());
        (adView?.getIconView() as? ImageView)?.setImageDrawable(ad.getIcon()?.getDrawable());
        (adView?.getBodyView() as? TextView)?.setText(ad.getBody() ?: "");
        (adView?.getCallToActionView() as? Button)?.setText(ad.getCallToAction() ?: "");
        (adView?.getStarRatingView() as? RatingBar)?.setRating(ad.getStarRating()?.toFloat() ?: 1.0f);
        (adView?.getAdvertiserView() as? TextView)?.setText(ad.getAdvertiser() ?: "");
    }
}
