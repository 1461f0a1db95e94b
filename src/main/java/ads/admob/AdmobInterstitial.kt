/*
 * Loads, caches and shows one AdMob interstitial on top of BaseAd, reporting each lifecycle step
 * through logAdEvent and the listener callback. onReset starts a load unless one is already
 * running or an unexpired ad is held. On success the load callback stores the ad and its load
 * time; on failure onLoadFailed schedules a retry on mainHandler after the backoff delay.
 * onShowRequested checks the flags and readiness, attaches full-screen and paid-event callbacks,
 * then shows the ad on the held activity. Dismissal or a display failure clears the ad and, when
 * autoLoad is true, starts the next load, so at most one ad is held at a time.
 */
package ads.admob

import ads.core.AdSdk
import ads.core.BaseAd
import ads.core.BaseAd.LogEvent.LogParam
import android.app.Activity
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class AdmobInterstitial : BaseAd() {

    /**
     * Holds the loaded ad, or null when none is loaded or after it was shown, dismissed, failed or
     * expired.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * True while a load request is in flight, so onReset does not start a second request.
     */
    private var loading = false
    /**
     * Wall-clock milliseconds of the last successful load; 0 means nothing has loaded yet, which
     * isExpired treats as not expired.
     */
    private var loadedTime: Long = 0
    private val logTag = "LAdmobInterstitialAd"

    override fun init(context: Activity, s: String?) {
        super.init(context, s)
        adType = 4
        tag = "ADMOB"
    }

    /**
     * Returns the revenue stored in onAdLoaded from AdInfoExtractor, scaled down by 1,000,000.
     */
    override fun getDefaultRevenue(): Double? {
        return revenue
    }

    override fun isReadyToShow(): Boolean {
        return interstitialAd != null && !isExpired()
    }

    // Logs the expired ad (code 13), drops it and requests a new one
    private fun removeAdAndLoad() {
        logAdEvent(
            LogEvent.EVENT_AD_FAILED_TO_SHOW,
            LogParam(
                code = 13,
                errMsg = AdErrorMessages.getMessage(13),
                medSource = "ADMOB"
            )
        )
        interstitialAd = null
        onReset()
    }

    /**
     * A readyTime of -1 turns expiry off. Otherwise elapsed milliseconds since load are compared
     * with readyTime; for example, loadedTime 1,000, now 5,000 and readyTime 3,000 give 4,000 >
     * 3,000, so the ad is expired.
     */
    private fun isExpired(): Boolean {
        val expiredSeconds = AdSdk.instance.readyTime
        return expiredSeconds != -1L && loadedTime != 0L && System.currentTimeMillis() - loadedTime > AdSdk.instance.readyTime
    }

    private fun onLoadFailed(loadAdError: LoadAdError) {
        Log.d(logTag, "onAdFailedToLoad: " + loadAdError.message)
        logAdEvent(
            LogEvent.EVENT_SDK_FAILED,
            LogParam(
                code = loadAdError.code,
                errMsg = loadAdError.message,
                medSource = "ADMOB",
                reload = attempts //lần load lại thất bại
            )
        )
        interstitialAd = null
        loading = false
        // Clears every pending task on mainHandler, including the timeout check and any earlier
        // retry, so at most one retry stays queued.
        mainHandler.removeCallbacksAndMessages(null)
        if (autoLoad == true) {
            // The retry uses the current backoffMs; increaseBackoff runs only afterwards, so it
            // affects the next failure's delay.
            mainHandler.postDelayed({ this.onReset() }, backoffMs)
        }
        increaseBackoff()
        listener?.invoke(AD_LOAD_FAILED)
    }

    override fun onShowRequested(show: Boolean, anyTouch: Boolean) {
        super.onShowRequested(show, anyTouch)
        if (isSdkEnabled) {
            logAdEvent(
                LogEvent.EVENT_AD_FAILED_TO_SHOW,
                LogParam(
                    code = AD_SHOW_UNKNOWN_FAIL,
                    errMsg = AdErrorMessages.getMessage(AD_SHOW_UNKNOWN_FAIL),
                    medSource = "ADMOB"
                )
            )
            listener?.invoke(AD_SHOW_UNKNOWN_FAIL)
            return
        }
        if (!show) {
            logAdEvent(
                LogEvent.EVENT_AD_FAILED_TO_SHOW,
                LogParam(
                    code = AD_SHOW_NOT_ENABLED,
                    errMsg = AdErrorMessages.getMessage(AD_SHOW_NOT_ENABLED),
                    medSource = "ADMOB"
                )
            )
            listener?.invoke(AD_SHOW_NOT_ENABLED)
            return
        }
        // An expired ad is dropped and reloaded here, but the caller still receives
        // AD_SHOW_NOT_READY for this request.
        if (!isReadyToShow()) {
            if (isExpired()) removeAdAndLoad()
            else logAdEvent(
                LogEvent.EVENT_AD_FAILED_TO_SHOW,
                LogParam(
                    code = AD_SHOW_NOT_READY,
                    errMsg = AdErrorMessages.getMessage(AD_SHOW_NOT_READY),
                    medSource = "ADMOB"
                )
            )
            listener?.invoke(AD_SHOW_NOT_READY)
            return
        }
        // Callbacks are attached just before showing, so they apply only to this display of the
        // held ad.
        interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                super.onAdClicked()
                logAdEvent(LogEvent.EVENT_AD_CLICKED, LogParam(medSource = "ADMOB"))
            }

            override fun onAdDismissedFullScreenContent() {
                Log.d(logTag, "onAdDismissedFullScreenContent.")
                // The ad is cleared before onReset runs, because onReset returns early while an
                // unexpired ad is still held.
                interstitialAd = null
                AdErrorMessages.isShowing = false
                if (autoLoad == true) {
                    onReset()
                }
                listener?.invoke(AD_HIDDEN)
                // The listener is released after AD_HIDDEN, so later load events are not delivered
                // to this caller.
                listener = null
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.d(logTag, "onAdFailedToShowFullScreenContent: " + adError.message)
                // A failed display also drops the ad. When autoLoad is true, the reload waits
                // backoffMs instead of running at once.
                interstitialAd = null
                AdErrorMessages.isShowing = false
                logAdEvent(
                    LogEvent.EVENT_AD_FAILED_TO_SHOW,
                    LogParam(adError.code, adError.message, "ADMOB")
                )
                if (autoLoad == true) {
                    mainHandler.postDelayed({ onReset() } , backoffMs)
                }
                listener?.invoke(AD_DISPLAY_FAILED)
            }

            override fun onAdShowedFullScreenContent() {
                Log.d(logTag, "onAdShowedFullScreenContent.")
                logAdEvent(LogEvent.EVENT_AD_DISPLAYED, LogParam(medSource = "ADMOB"))
            }
        }
        interstitialAd?.onPaidEventListener = OnPaidEventListener { adValue ->
            val adValueMicros = adValue.valueMicros.toDouble() / 1_000_000
            try {
                logAdEvent(
                    LogEvent.EVENT_AD_IMPRESSION,
                    LogParam(
                        revenue = adValueMicros,
                        adValue = adValue,
                        medSource = "ADMOB",
                        respId = interstitialAd?.responseInfo?.responseId,
                        cacheTime = ((System.currentTimeMillis() - loadedTime))
                    ),
                    adValue
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // If the activity reference is gone, nothing is shown, nothing is logged and the listener
        // is not called.
        activityRef?.get()?.let { activity ->
            logAdEvent(LogEvent.EVENT_AD_REQUEST_TO_SHOW, LogParam(medSource = "ADMOB", code = 0))
            AdErrorMessages.isShowing = true
            // AD_DISPLAYED is reported before show is called, not from
            // onAdShowedFullScreenContent.
            listener?.invoke(AD_DISPLAYED)
            interstitialAd?.show(activity)
        }
    }

    override fun onReset() {
        super.onReset()
        // This guard blocks concurrent loads, and the next one blocks reloading while a usable ad
        // is held.
        if (loading) return
        if ((interstitialAd != null && !isExpired())) return
        logAdEvent(LogEvent.EVENT_SDK_REQUEST, LogParam(medSource = "ADMOB"))
        val startRequest = System.currentTimeMillis()
        loading = true
        val request = AdRequest.Builder().build()
        val adUnitIdRequest =
            if (AdSdk.instance.isDebug()) "ca-app-pub-3940256099942544/1033173712"
            else adUnitId
        // Falls back to the application context when the activity is gone.
        val context = activityRef?.get() ?: getApplication()
        // With no ad unit id, the loading flag is reset so that a later onReset can try again.
        if (adUnitIdRequest == null) { loading = false; return }

        InterstitialAd.load(
            context, adUnitIdRequest, request,
            object : InterstitialAdLoadCallback() {

                override fun onAdLoaded(ad: InterstitialAd) {
                    Log.d(logTag, "onAdLoaded.")
                    //update thông tin adSource
                    val valueInfo = AdInfoExtractor.extract(ad)
                    if(valueInfo != null) {
                        revenue = (valueInfo.getValue() / 1000000.0)
                    }
                    adName = ad.responseInfo.loadedAdapterResponseInfo?.adSourceName ?: ""
                    interstitialAd = ad
                    loading = false
                    loadedTime = System.currentTimeMillis()
                    // Cancels the pending timeout check, so a successful load is not reported as
                    // failed later.
                    mainHandler.removeCallbacksAndMessages(null)
                    logAdEvent(
                        LogEvent.EVENT_SDK_LOADED,
                        LogParam(
                            loadTime = (System.currentTimeMillis() - startRequest) / 1000,
                            revenue = getDefaultRevenue(),
                            medSource = "ADMOB"
                        )
                    )
                    // The backoff is reset only after a successful load, so repeated failures keep
                    // growing the delay until one succeeds.
                    resetBackoff()
                    listener?.invoke(AD_LOADED)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    onLoadFailed(loadAdError)
                }
            }
        )

       // Reports a timeout if no ad is ready after the configured number of seconds
       if(AdSdk.instance.loadTimeoutSeconds != 0){
           // Example: a loadTimeoutSeconds of 10 schedules this check 10,000 ms after the request.
           // If no usable ad is held by then, the check runs the failure path, which clears
           // loading and may schedule a retry.
           mainHandler.postDelayed({
               if(!isReadyToShow())
                    onLoadFailed(
                       LoadAdError(
                           350741825,
                           "Timeout",
                           "Timeout",
                           null,
                           null
                       )
                   )
           }, AdSdk.instance.loadTimeoutSeconds.toLong() * 1000)
        }

    }

}
