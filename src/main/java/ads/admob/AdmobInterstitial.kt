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

    private var interstitialAd: InterstitialAd? = null
    private var loading = false
    private var loadedTime: Long = 0
    private val logTag = "LAdmobInterstitialAd"

    override fun init(context: Activity, s: String?) {
        super.init(context, s)
        adType = 4
        tag = "ADMOB"
    }

    override fun getDefaultRevenue(): Double? {
        return revenue
    }

    override fun isReadyToShow(): Boolean {
        return interstitialAd != null && !isExpired()
    }

    // Logs the expired ad (code 13), drops it and requests a new one
    private fun removeAdAndLoad() {
        logAdEvent(
            6,
            LogParam(
                code = 13,
                errMsg = AdErrorMessages.getMessage(13),
                medSource = "ADMOB"
            )
        )
        // The ad is cleared first so that onReset passes its ready-ad check and requests a new
        // one.
        interstitialAd = null
        onReset()
    }

    private fun isExpired(): Boolean {
        val expiredSeconds = AdSdk.instance.readyTime
        // An expiry setting of -1 disables expiry, and a loadedTime of 0 means no ad has loaded
        // yet, so neither case counts as expired.
        return expiredSeconds != -1L && loadedTime != 0L && System.currentTimeMillis() - loadedTime > AdSdk.instance.readyTime
    }

    private fun onLoadFailed(loadAdError: LoadAdError) {
        Log.d(logTag, "onAdFailedToLoad: " + loadAdError.message)
        logAdEvent(
            3,
            LogParam(
                code = loadAdError.code,
                errMsg = loadAdError.message,
                medSource = "ADMOB",
                reload = attempts //lần load lại thất bại
            )
        )
        interstitialAd = null
        loading = false
        // Drops the pending timeout and any earlier retry, so at most one delayed reload stays
        // queued.
        mainHandler.removeCallbacksAndMessages(null)
        if (autoLoad == true) {
            // The retry uses the current delay, and increaseBackoff afterwards lengthens the wait
            // after the next failure.
            mainHandler.postDelayed({ this.onReset() }, backoffMs)
        }
        increaseBackoff()
        listener?.invoke(6)
    }

    override fun onShowRequested(show: Boolean, anyTouch: Boolean) {
        super.onShowRequested(show, anyTouch)
        // Charged users are checked before the show flag and readiness, so they always get 3 and
        // never see an ad.
        if (isSdkEnabled) {
            logAdEvent(
                6,
                LogParam(
                    code = 3,
                    errMsg = AdErrorMessages.getMessage(3),
                    medSource = "ADMOB"
                )
            )
            listener?.invoke(3)
            return
        }
        if (!show) {
            logAdEvent(
                6,
                LogParam(
                    code = 8,
                    errMsg = AdErrorMessages.getMessage(8),
                    medSource = "ADMOB"
                )
            )
            listener?.invoke(8)
            return
        }
        if (!isReadyToShow()) {
            // An expired ad is logged with code 13 and reloaded, but the listener still gets 4.
            if (isExpired()) removeAdAndLoad()
            else logAdEvent(
                6,
                LogParam(
                    code = 4,
                    errMsg = AdErrorMessages.getMessage(4),
                    medSource = "ADMOB"
                )
            )
            listener?.invoke(4)
            return
        }
        // Both callbacks are attached before show() so that no event from this display is missed.
        interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                super.onAdClicked()
                logAdEvent(7, LogParam(medSource = "ADMOB"))
            }

            override fun onAdDismissedFullScreenContent() {
                Log.d(logTag, "onAdDismissedFullScreenContent.")
                interstitialAd = null
                AdErrorMessages.isShowing = false
                if (autoLoad == true) {
                    onReset()
                }
                listener?.invoke(1)
                // The listener is cleared after dismissal, so later events do not reach the caller
                // of this show.
                listener = null
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.d(logTag, "onAdFailedToShowFullScreenContent: " + adError.message)
                interstitialAd = null
                AdErrorMessages.isShowing = false
                logAdEvent(
                    6,
                    LogParam(adError.code, adError.message, "ADMOB")
                )
                if (autoLoad == true) {
                    // A failed show waits for the backoff delay before reloading, while a
                    // dismissal reloads at once.
                    mainHandler.postDelayed({ onReset() } , backoffMs)
                }
                listener?.invoke(2)
            }

            override fun onAdShowedFullScreenContent() {
                Log.d(logTag, "onAdShowedFullScreenContent.")
                logAdEvent(5, LogParam(medSource = "ADMOB"))
            }
        }
        interstitialAd?.onPaidEventListener = OnPaidEventListener { adValue ->
            val adValueMicros = adValue.valueMicros.toDouble() / 1_000_000
            // An exception thrown while logging is printed and swallowed, so it never leaves the
            // paid-event callback.
            try {
                logAdEvent(
                    8,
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
        activityRef?.get()?.let { activity ->
            logAdEvent(4, LogParam(medSource = "ADMOB", code = 0))
            AdErrorMessages.isShowing = true
            listener?.invoke(10)
            interstitialAd?.show(activity)
        }
    }

    override fun onReset() {
        super.onReset()
        // Stops a second request from starting while one is in flight.
        if (loading) return
        if ((interstitialAd != null && !isExpired())) return
        logAdEvent(1, LogParam(medSource = "ADMOB"))
        val startRequest = System.currentTimeMillis()
        loading = true
        val request = AdRequest.Builder().build()
        val adUnitIdRequest =
            if (AdSdk.instance.isDebug()) "ca-app-pub-3940256099942544/1033173712"
            else adUnitId
        val context = activityRef?.get() ?: getApplication()
        if (adUnitIdRequest == null) { loading = false; return }

        InterstitialAd.load(
            context, adUnitIdRequest, request,
            object : InterstitialAdLoadCallback() {

                override fun onAdLoaded(ad: InterstitialAd) {
                    Log.d(logTag, "onAdLoaded.")
                    //update thông tin adSource
                    val valueInfo = AdInfoExtractor.extract(ad)
                    if(valueInfo != null) {
                        // Converts the extracted value from micros, for example 1_500_000 becomes
                        // 1.5.
                        revenue = (valueInfo.getValue() / 1000000.0)
                    }
                    adName = ad.responseInfo.loadedAdapterResponseInfo?.adSourceName ?: ""
                    interstitialAd = ad
                    loading = false
                    loadedTime = System.currentTimeMillis()
                    // Clears the pending timeout and any retry, so a request that has already
                    // succeeded is never reported as failed.
                    mainHandler.removeCallbacksAndMessages(null)
                    logAdEvent(
                        2,
                        LogParam(
                            loadTime = (System.currentTimeMillis() - startRequest) / 1000,
                            revenue = getDefaultRevenue(),
                            medSource = "ADMOB"
                        )
                    )
                    resetBackoff()
                    listener?.invoke(5)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    onLoadFailed(loadAdError)
                }
            }
        )

       // Reports a timeout if no ad is ready after the configured number of seconds
       if(AdSdk.instance.loadTimeoutSeconds != 0){
           // The timeout is in seconds, and a value of 0 disables it.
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
