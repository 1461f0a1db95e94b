/*
 * Builds, loads and shows the ad wrappers of one scene. The wrappers are made once, on the first
 * load, from the params of the scene's unit. Each load points every wrapper's callback at onLoad
 * and restarts it. A show picks one wrapper and swaps in a callback that forwards every code to
 * onClose. Both load and show post to the main looper, so their work runs in the order the calls
 * were made.
 */
package adadapter

import ads.admob.AdmobBannerAd
import ads.admob.AdmobInterstitial
import ads.admob.AdmobNativeAd
import ads.admob.AdmobRewardVideoAd
import ads.admob.RewardInterstitialController
import ads.bigo.BigoInterstitialAd
import ads.config.SceneRegistry
import ads.core.AdListener
import ads.core.BaseAd
import ads.pangle.PangleBannerAd
import ads.pangle.PangleInterstitialAd
import ads.pangle.PangleNativeAd
import ads.pangle.PangleRewardVideoAd
import android.app.Activity
import android.os.Handler
import android.os.Looper
import app.ads.max.MaxAppOpenController
import app.ads.max.MaxBannerAd
import app.ads.max.MaxInterstitial
import app.ads.max.MaxMediumNativeAd
import app.ads.max.MaxMrecAd
import app.ads.max.MaxNativeAdController
import app.ads.max.MaxRewardVideoAd
import app.ads.max.MaxSmallNativeAd

/**
 * The ads of one scene: a wrapper for each param of the scene's unit, in order. Loads report their
 * codes to onLoad; a show asks the first ready full-screen wrapper and reports its codes to onClose,
 * or 4 when none is ready. Wrappers are driven on the main thread.
 */
class AdAdapter(private val activity: Activity, val scene: String, private val listener: AdListener<AdAdapter>) {
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Null until the first load has run. After that the list is never rebuilt, even if it came out
     * empty because the scene has no unit.
     */
    private var ads: List<BaseAd>? = null

    /**
     * Only full-screen wrappers count. This is false until a posted load has created the wrappers.
     */
    fun isReady() = readyAd() != null

    fun load(autoLoad: Boolean) {
        mainHandler.post {
            val ads = ads ?: createAds().also { ads = it }
            for (ad in ads) {
                // Set on every wrapper, banners and natives included, although show never picks
                // those.
                ad.autoLoad = autoLoad
                // Wrappers drop their listener after a close, so it is set again before each load.
                ad.setListener { code -> if (code == BaseAd.AD_LOADED || code == BaseAd.AD_LOAD_FAILED) listener.onLoad(this, code) }
                // onReset starts a load. MaxInterstitial returns early while a request is in
                // flight or an ad is held, so calling load again does not start a second request.
                ad.onReset()
            }
        }
    }

    fun show(force: Boolean) {
        mainHandler.post {
            val ad = readyAd()
            if (ad == null) {
                listener.onClose(this, BaseAd.AD_SHOW_NOT_READY)
            } else {
                // Every code goes to onClose, so with MaxInterstitial one show can report 10 first
                // and then 1 on close, or 2 on a display failure.
                ad.setListener { code -> listener.onClose(this, code) }
                // force is passed as the wrapper's adReady argument. MaxInterstitial answers false
                // with code 8 and does not show.
                ad.onShowRequested(force, true)
            }
        }
    }

    /**
     * The list is already sorted, so the ready full-screen wrapper with the lowest order wins.
     */
    private fun readyAd() = ads?.firstOrNull { it.adType in FULL_SCREEN && it.isReadyToShow() }

    /**
     * A null order sorts as 0, and because sortedBy is stable, params with equal orders keep their
     * config order. A platform and type pair with no wrapper is dropped by mapNotNull.
     */
    private fun createAds() = SceneRegistry.getUnit(scene)?.params.orEmpty().sortedBy { it.order ?: 0 }.mapNotNull { param ->
        create(param.platform, param.type)?.apply {
            init(activity, scene)
            adUnitId = param.adId
        }
    }

    /** Platforms: 1 AdMob, 2 MAX, 4 Bigo, 5 Pangle. Types are the wrappers' adType codes. */
    private fun create(platform: Int?, type: Int?): BaseAd? = when (platform) {
        1 -> when (type) {
            1 -> AdmobBannerAd()
            2 -> AdmobNativeAd()
            3 -> AdmobRewardVideoAd()
            4 -> AdmobInterstitial()
            6 -> RewardInterstitialController()
            else -> null
        }
        2 -> when (type) {
            1 -> MaxBannerAd()
            2 -> MaxNativeAdController()
            3 -> MaxRewardVideoAd()
            4 -> MaxInterstitial()
            5 -> MaxAppOpenController()
            7 -> MaxMrecAd()
            8 -> MaxSmallNativeAd()
            9 -> MaxMediumNativeAd()
            else -> null
        }
        4 -> if (type == 4) BigoInterstitialAd() else null
        5 -> when (type) {
            1 -> PangleBannerAd()
            2 -> PangleNativeAd()
            3 -> PangleRewardVideoAd()
            4 -> PangleInterstitialAd()
            else -> null
        }
        else -> null
    }

    private companion object {
        /** Rewarded, interstitial, app-open and rewarded interstitial. */
        val FULL_SCREEN = setOf(3, 4, 5, 6)
    }
}
