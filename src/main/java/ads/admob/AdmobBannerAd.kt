/*
 * Loads an AdMob anchored adaptive banner with bottom-collapsible extras, and reports its
 * lifecycle through logAdEvent and numeric listener codes. onReset preloads into bannerView, and
 * its load callback records the same view as preloadedView. showAd either attaches that preloaded
 * view to a container, or with isLoadShow builds a replacement view that attaches itself once
 * loaded. The loading flag, both view fields and loadedAtMillis are shared by these paths.
 * clearCallback detaches and destroys both views, so a later onReset starts from a new view.
 */
package ads.admob

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import ads.core.AdSdk
import ads.core.BaseAd
import java.util.UUID

class AdmobBannerAd : BaseAd() {

    /**
     * The view that loads are issued on; onReset creates it only while it is null, so later
     * onReset calls reload the same object.
     */
    private var bannerView: AdView? = null

    /**
     * Set only by the load listener attached in onReset, to the same object as bannerView;
     * showAd's load path clears it, and isReadyToShow needs it non-null.
     */
    private var preloadedView: AdView? = null

    /**
     * True from the start of onReset until a load callback or the missing-activity return clears
     * it; both listeners reset it.
     */
    private var loading = false

    /**
     * Written in onReset's onAdLoaded and read in showAd's paid callback as cacheTime, e.g. loaded
     * at 1000 and paid at 61000 gives 60000 ms.
     */
    private var loadedAtMillis: Long = 0L

    private var tag3 = "LAdmobBannerAd";
    override fun init(activity: Activity, key: String?) {
        super.init(activity, key)
        // Runs after the base init, so these values override whatever it set.
        adType = 1
        tag = "ADMOB"
    }

    override fun onReset() {
        super.onReset()
        // This blocks overlapping preloads. The flag is cleared in the views' onAdFailedToLoad or
        // onAdLoaded, or at once when the activity is gone.
        if (loading) return
        loading = true
        // Logged before the activity check below, so it is still recorded when that check returns
        // early.
        logAdEvent(1, BaseAd.LogEvent.LogParam().apply {
            medSource = "ADMOB"
        })
        val loadStartTime = System.currentTimeMillis()
        val activity = activityRef?.get() ?: run { loading = false; return }
        // Width in dp is pixels over density, e.g. 1080 px at density 2.625 gives 411.43,
        // truncated to 411.
        val display = activity.resources.displayMetrics
        val density = display.density
        // 使用自适应宽度和高度的横幅广告
        val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            activity,
            (display.widthPixels / density).toInt()
        )
        var id = adUnitId
        // In debug builds a fixed unit id replaces adUnitId for this request; showAd's load path
        // does not do this.
        if (AdSdk.instance.isDebug()){
            id = "ca-app-pub-3940256099942544/6300978111"
        }
            if (bannerView == null) {
                bannerView = AdView(activity).apply {
                    setAdSize(adSize)
                    // The new view starts paused.
                    pause()
                    // With a null id the unit id, layout params and listeners are all skipped, but
                    // loadAd below still runs on the view.
                    id?.let {
                        adUnitId = it
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        adListener = object : AdListener() {
                            override fun onAdClicked() {
                                super.onAdClicked()
                                logAdEvent(7, BaseAd.LogEvent.LogParam().apply {
                                    medSource = "ADMOB"
                                })
                            }

                            override fun onAdFailedToLoad(error: LoadAdError) {
                                super.onAdFailedToLoad(error)
                                loading = false
                                logAdEvent(3, BaseAd.LogEvent.LogParam().apply {
                                    code = error.code
                                    errMsg = error.message
                                    medSource = "ADMOB"
                                })
                                increaseBackoff()
                                listener?.invoke(6)
                            }

                            override fun onAdImpression() {
                                super.onAdImpression()
                                logAdEvent(5, BaseAd.LogEvent.LogParam().apply {
                                    medSource = "ADMOB"
                                })
                            }

                            override fun onAdLoaded() {
                                super.onAdLoaded()
                                // this@apply is the AdView, so preloadedView ends up as the same
                                // object as bannerView.
                                preloadedView = this@apply
                                // Falls back to an empty name when the response or its adapter
                                // info is missing.
                                adName = this@apply.responseInfo?.loadedAdapterResponseInfo?.adSourceName ?: ""
                                loading = false
                                loadedAtMillis = System.currentTimeMillis()
                                logAdEvent(2, BaseAd.LogEvent.LogParam().apply {
                                    // Whole seconds by integer division, e.g. 2500 ms gives 2.
                                    loadTime = (System.currentTimeMillis() - loadStartTime) / 1000
                                    revenue = getDefaultRevenue()
                                    medSource = "ADMOB"
                                })
                                resetBackoff()
                                listener?.invoke(5)
                            }
                        }
                        setOnPaidEventListener(object : OnPaidEventListener {
                            override fun onPaidEvent(adValue: AdValue) {
                                adName = this@apply.responseInfo?.loadedAdapterResponseInfo?.adSourceName ?: ""
                                logAdEvent(8, BaseAd.LogEvent.LogParam().apply {
                                    // Micros to currency units, e.g. 25000 micros gives 0.025.
                                    revenue = adValue.valueMicros / 1000000.0
                                    medSource = "ADMOB"
                                }, this)
                            }
                        })
                    }
                }

            }
            // Each request carries bottom collapsible extras and a fresh random request id.
            bannerView?.loadAd(AdRequest.Builder().addNetworkExtrasBundle(
                AdMobAdapter::class.java, bundleOf("collapsible" to "bottom").apply {
                    putString(
                        "collapsible_request_id", UUID.randomUUID().toString()
                    )
                }).build()
            )
    }

    override fun showAd(
        container: ViewGroup, view: View?, isLoadShow: Boolean?
    ) {
        // With isSdkEnabled true the container is cleared and nothing is shown or reported to the
        // listener.
        if (isSdkEnabled) {
            container.removeAllViews()
            return
        }
        // This path builds a new AdView that replaces bannerView. It adds the view to the
        // container only once loaded; since onReset reloads this view, its load clears the loading
        // flag, and the backoff is left untouched.
        if (isLoadShow == true) {
            logAdEvent(1, BaseAd.LogEvent.LogParam().apply {
                medSource = "ADMOB"
            })
            val loadStartTime = System.currentTimeMillis()
            // Returns without a listener callback when the activity is gone; event 1 has already
            // been logged.
            val context = activityRef?.get() ?: return
            val display = context.resources.displayMetrics
            val density = display.density

            val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                context, (display.widthPixels / density).toInt()
            )
            // Destroying the old view and clearing preloadedView makes isReadyToShow false until a
            // new preloadedView is set, and only onReset's listener sets it.
            bannerView?.destroy()
            preloadedView = null
            bannerView = AdView(context).apply {
                setAdSize(adSize)
                // Uses adUnitId directly; when it is null the whole block, including loadAd, is
                // skipped, so no callback follows.
                this@AdmobBannerAd.adUnitId?.let {
                    adUnitId = it
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    adListener = object : AdListener() {
                        override fun onAdClicked() {
                            super.onAdClicked()
                            logAdEvent(7, BaseAd.LogEvent.LogParam().apply {
                                medSource = "ADMOB"
                            })
                        }

                        override fun onAdFailedToLoad(error: LoadAdError) {
                            super.onAdFailedToLoad(error)
                            loading = false
                            logAdEvent(3, BaseAd.LogEvent.LogParam().apply {
                                code = error.code
                                errMsg = error.message
                                medSource = "ADMOB"
                            })
                            listener?.invoke(6)
                        }

                        override fun onAdImpression() {
                            super.onAdImpression()
                            logAdEvent(5, BaseAd.LogEvent.LogParam().apply {
                                medSource = "ADMOB"
                            })
                        }

                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            loading = false
                            adName = this@apply.responseInfo?.loadedAdapterResponseInfo?.adSourceName ?: ""
                            logAdEvent(2, BaseAd.LogEvent.LogParam().apply {
                                loadTime = (System.currentTimeMillis() - loadStartTime) / 1000
                                revenue = getDefaultRevenue()
                                medSource = "ADMOB"
                            })
                            // The container is cleared only when the load succeeds, so on failure
                            // it keeps its previous content.
                            container.removeAllViews()
                            logAdEvent(4, BaseAd.LogEvent.LogParam().apply {
                                medSource = "ADMOB"
                                code = 0
                            })
                            // Adds whatever bannerView holds when the callback runs, which is this
                            // view unless a later showAd has replaced it.
                            container.addView(bannerView)
                            listener?.invoke(5)
                        }
                    }
                    setOnPaidEventListener(object : OnPaidEventListener {
                        override fun onPaidEvent(adValue: AdValue) {
                            adName = this@apply.responseInfo?.loadedAdapterResponseInfo?.adSourceName ?: ""
                            logAdEvent(8, BaseAd.LogEvent.LogParam().apply {
                                revenue = adValue.valueMicros / 1000000.0
                                medSource = "ADMOB"
                                // Reads responseInfo through the field rather than this@apply, so
                                // a replaced bannerView would supply its own id.
                                respId = bannerView?.responseInfo?.responseId
                                cacheTime = System.currentTimeMillis() - loadedAtMillis
                            }, this)
                        }
                    })
                    // Unlike onReset, this request carries no collapsible_request_id.
                    loadAd(AdRequest.Builder().addNetworkExtrasBundle(
                        AdMobAdapter::class.java, bundleOf("collapsible" to "bottom")
                    ).build())
                }
            }

        } else {
            // Code 4 tells the listener nothing is preloaded: bannerView or preloadedView is null.
            if (!isReadyToShow()) {
                listener?.invoke(4)
                return
            }
            container.removeAllViews()
            // A View can have only one parent, and addView throws IllegalStateException otherwise.
            // Only the banner is taken out of its old parent.
            bannerView?.parent?.let {
                (it as ViewGroup).removeView(bannerView)
            }
            // Logs the show with code 0 before the view is attached and the listener gets code 10.
            logAdEvent(4, BaseAd.LogEvent.LogParam().apply {
                medSource = "ADMOB"
                code = 0
            })
            container.addView(bannerView)
            listener?.invoke(10)
        }
    }

    /**
     * The base cleanup runs first; then both views are detached from any parent, destroyed and
     * dropped.
     */
    override fun clearCallback() {
        super.clearCallback()
        // Any exception is printed and swallowed, so steps after the throwing one, including
        // nulling the fields, are skipped.
        try {
            (bannerView?.parent as ViewGroup?)?.removeView(bannerView)
            (preloadedView?.parent as ViewGroup?)?.removeView(preloadedView)
            bannerView?.destroy()
            preloadedView?.destroy()
            bannerView = null
            preloadedView = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * True only after an onReset load succeeded and nothing has cleared the views since.
     */
    override fun isReadyToShow() = bannerView != null && preloadedView != null
    /**
     * Returns the revenue property, which this class does not declare; it is attached to the load
     * event.
     */
    override fun getDefaultRevenue(): Double? = revenue
}
