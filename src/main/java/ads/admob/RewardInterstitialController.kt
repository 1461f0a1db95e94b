/*
 * Loads, caches and shows one AdMob rewarded interstitial ad, and reports each step through
 * logAdEvent and through numeric codes sent to the listener. onReset starts a load unless one is
 * already running or an unexpired ad is held. A success caches the ad with its load time and
 * revenue. A failure or timeout clears the ad and, when autoLoad is on, schedules another onReset
 * after a backoff that grows. onShowRequested checks the SDK flag, the network, the speed test and
 * readiness in that order, then attaches the show and paid callbacks and displays the ad, with
 * every delayed task queued on mainHandler.
 */
package ads.admob

import android.app.Activity
import android.util.Log

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

import ads.core.AdSdk
import ads.core.BaseAd

class RewardInterstitialController : BaseAd() {
    /**
     * Null means no ad is cached; it is cleared on load failure, expiry, dismissal and show
     * failure.
     */
    private var rewardedAd: RewardedInterstitialAd? = null
    private val logTag = "RewardInterstitialAd"
    /**
     * Stays true while a load request is outstanding, so onReset does not start a second one.
     */
    private var loading = false
    /**
     * Epoch milliseconds of the last successful load; 0 means none, and isAdExpired then treats
     * the ad as not expired.
     */
    private var loadedTime = 0L

    override fun init(context: Activity, adUnitId: String?) {
        super.init(context, adUnitId)
        adType = 6
        tag = "ADMOB"
    }

    private fun isAdExpired(): Boolean {
        val ttl = AdSdk.instance.readyTime
        // A readyTime of -1 turns expiry off. Example: with readyTime 3600000, an ad loaded
        // 3600001 ms ago is expired, while one loaded exactly 3600000 ms ago is not.
        return ttl != -1L && loadedTime != 0L && System.currentTimeMillis() - loadedTime > AdSdk.instance.readyTime
    }

    private fun discardExpiredAd() {
        logAdEvent(6,
            LogEvent.LogParam()
                .apply { code = 13
                    errMsg = BaseAd.AdErrorMessages.getMessage(13)
                    medSource = "ADMOB" })
        // Clearing the ad before calling onReset lets it get past the cached-ad check and start a
        // fresh load.
        rewardedAd = null
        onReset()
    }
    override fun isReadyToShow(): Boolean {
        return rewardedAd != null && !isAdExpired()
    }

    override fun getDefaultRevenue(): Double? {
        return revenue
    }

    override fun onReset() {
        super.onReset()
        // Runs after super.onReset, so the base reset happens even when no new load starts.
        if (loading) return
        if (rewardedAd != null && !isAdExpired()) return

        logAdEvent(1, LogEvent.LogParam().apply { medSource = "ADMOB" })
        val startTime = System.currentTimeMillis()
        loading = true
        val adRequest = AdRequest.Builder().build()
        var adUnitId = this.adUnitId
        // In debug mode a fixed unit id replaces the configured one.
        if (AdSdk.instance.isDebug()) {
            adUnitId = "ca-app-pub-3940256099942544/5354046379"
        }
        // Uses the application context when the activity reference is missing or has been cleared.
        val context = activityRef?.get() ?: getApplication()
        if (adUnitId == null) { loading = false; return }
        RewardedInterstitialAd.load(context, adUnitId, adRequest,
            object : RewardedInterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedInterstitialAd) {
                    Log.d(logTag, "onAdLoaded.")
                    val adValueInfo = AdInfoExtractor.extract(ad)
                    // Example: a value of 1500000 gives revenue 1.5; when nothing is extracted,
                    // the previous revenue is kept.
                    adValueInfo?.let { revenue = it.getValue() / 1000000.0 }
                    adName = ad.responseInfo.loadedAdapterResponseInfo?.adSourceName ?: ""
                    rewardedAd = ad
                    loading = false
                    loadedTime = System.currentTimeMillis()
                    // Cancels the pending timeout and any queued retry, so neither fires after a
                    // success.
                    mainHandler.removeCallbacksAndMessages(null)
                    // loadTime is whole seconds by integer division, so 2500 ms is logged as 2.
                    logAdEvent(2, LogEvent.LogParam()
                        .apply { loadTime = (System.currentTimeMillis() - startTime) / 1000
                            revenue = getDefaultRevenue()
                            medSource = "ADMOB" })
                    // A success resets the retry delay, and listener code 5 reports that the ad is
                    // ready.
                    resetBackoff()
                    listener?.invoke(5)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    handleLoadFailure(error)

                }
            })
        // 设置加载超时监听
        if (AdSdk.instance.loadTimeoutSeconds != 0) {
            // loadTimeoutSeconds of 0 disables the timeout. It fails the load only if
            // no usable ad has arrived by then.
            mainHandler.postDelayed({
                if (!isReadyToShow()) {
                    handleLoadFailure(LoadAdError(
                        350741825,  // 自定义错误码
                        "Timeout",
                        "Timeout",
                        null,
                        null
                    ))
                }
            }, AdSdk.instance.loadTimeoutSeconds * 1000L)
        }
    }
    private fun handleLoadFailure(loadError: LoadAdError) {
        Log.d(logTag, "onAdFailedToLoad: ${loadError.message}")
        logAdEvent(3, LogEvent.LogParam()
            .apply { code = loadError.code
                errMsg = loadError.message
                medSource = "ADMOB"
                reload = attempts })

        rewardedAd = null
        loading = false
        // Also removes the timeout, so a failure the SDK reports is not followed by a second one
        // from the timer.
        mainHandler.removeCallbacksAndMessages(null)
        if (autoLoad == true)
            // The retry waits the current backoffMs; increaseBackoff only lengthens the delay
            // after the next failure.
            mainHandler.postDelayed({
                onReset()
            }, backoffMs)

        increaseBackoff()
        listener?.invoke(6)
    }
    override fun onShowRequested(isNetworkReady: Boolean, speedTestResult: Boolean) {
        super.onShowRequested(isNetworkReady, speedTestResult)
        // Refusal checks run in order, and each sends its own code (3, 8, 8, then 4) to the
        // listener and returns without showing.
        if (isSdkEnabled) {
            val code = 3
            logAdEvent(6, LogEvent.LogParam()
                .apply { this.code = code
                    errMsg = BaseAd.AdErrorMessages.getMessage(code)
                    medSource = "ADMOB" })
            listener?.invoke(code)
            return
        }
        if (!isNetworkReady) {
            val code = 8
            logAdEvent(6, LogEvent.LogParam()
                .apply { this.code = code
                    errMsg = BaseAd.AdErrorMessages.getMessage(code)
                    medSource = "ADMOB" })
            listener?.invoke(code)
            return
        }
        if (!speedTestResult) {
            val code = 8
            logAdEvent(6, LogEvent.LogParam()
                .apply { this.code = code
                    errMsg = BaseAd.AdErrorMessages.getMessage(code)
                    medSource = "ADMOB" })
            listener?.invoke(code)
            return
        }

        if (!isReadyToShow()) {
            val code = 4
            if (isAdExpired()) {
                // An expired ad is discarded and a reload starts, with code 13 logged instead of
                // 4, but the listener still receives 4.
                discardExpiredAd()
            } else {
                logAdEvent(6, LogEvent.LogParam()
                    .apply { this.code = code
                        errMsg = BaseAd.AdErrorMessages.getMessage(code)
                        medSource = "ADMOB" })
            }
            listener?.invoke(code)
            return
        }

        // Callbacks are attached on each show request to the ad cached at that moment.
        rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                super.onAdClicked()
                logAdEvent(7, LogEvent.LogParam().apply { medSource = "ADMOB" })
            }

            override fun onAdDismissedFullScreenContent() {
                Log.d(logTag, "onAdDismissedFullScreenContent.")
                rewardedAd = null
                // isShowing is set just before show and cleared on dismissal or show failure.
                AdErrorMessages.isShowing = false
                if (autoLoad == true)
                    // After a dismissal the reload starts at once, whereas after a show failure it
                    // waits backoffMs.
                    onReset()
                // rewardEarned is cleared when the ad appears and set by the reward callback, so 7 means
                // a reward was earned and 11 means none was.
                if (rewardEarned)
                    listener?.invoke(7)
                else
                    listener?.invoke(11)
                // The listener is dropped once the result is reported, so no later event reaches
                // it.
                listener = null
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.d(logTag, "onAdFailedToShowFullScreenContent: ${adError.message}")
                rewardedAd = null
                AdErrorMessages.isShowing = false
                logAdEvent(6,LogEvent.LogParam()
                    .apply { code = adError.code
                        errMsg = adError.message
                        medSource = "ADMOB" })
                if (autoLoad == true)
                    mainHandler.postDelayed({
                        onReset()
                    }, backoffMs)
                listener?.invoke(2)
            }

            override fun onAdShowedFullScreenContent() {
                Log.d(logTag, "onAdShowedFullScreenContent.")
                logAdEvent(5, LogEvent.LogParam().apply { medSource = "ADMOB" })
                rewardEarned = false
            }
        }

        rewardedAd?.onPaidEventListener = OnPaidEventListener { adValue ->
            val valueMicros = adValue.valueMicros / 1000000.0
            // Logging errors are caught and printed so they do not leave the SDK callback;
            // cacheTime is the milliseconds between load and payment.
            try {
                logAdEvent(8, LogEvent.LogParam()
                    .apply { revenue = valueMicros
                        this.adValue = adValue
                        medSource = "ADMOB"
                        respId = rewardedAd?.responseInfo?.responseId
                        cacheTime = System.currentTimeMillis() - loadedTime }, adValue)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // If no live activity is held, nothing is shown and no listener code is sent.
        activityRef?.get()?.let { ctx ->
            logAdEvent(4, LogEvent.LogParam().apply { medSource = "ADMOB"; code = 0 })
            AdErrorMessages.isShowing = true
            // Code 10 goes out before show is called, ahead of onAdShowedFullScreenContent.
            listener?.invoke(10)
            rewardedAd?.show(ctx) { _ ->
                rewardEarned = true
            }
        }
    }
}
