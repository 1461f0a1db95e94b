/*
 * Base class for ad wrappers that keeps each ad's identity (unit id, type, placement, source
 * name), a soft reference to the activity and the application taken in init, a reload backoff
 * counter, and a log hook. The hook stamps each event with that identity before passing it to the
 * logger read from AdSdk when the wrapper is built. Status codes go to the Int listener using the
 * companion constants. init must run before getApplication. The base show, request and reset hooks
 * do nothing and isReadyToShow returns false.
 */
package ads.core

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.google.android.gms.ads.AdValue
import java.lang.ref.SoftReference

/**
 * Base class for ad wrappers. Holds the ad state, backoff scheduling for reloads,
 * event logging and the global initialization state.
 */
abstract class BaseAd {
    var adUnitId: String? = null
    var adType = 0
    private var placement: String? = null

    var autoLoad: Boolean? = null
    var rewardEarned = false

    /**
     * A SoftReference lets the activity be collected under memory pressure, so activityRef?.get()
     * may return null even after init.
     */
    private var _activityRef: SoftReference<Activity>? = null
    val activityRef: SoftReference<Activity>?
        get() = _activityRef

    /**
     * lateinit: calling getApplication before init throws UninitializedPropertyAccessException.
     */
    private lateinit var application: Context
    fun getApplication() = application
    /**
     * Renaming the setter stops it clashing on the JVM with the open setListener method, which has
     * the same signature.
     */
    @set:JvmName("assignListener")
    var listener: ((Int) -> Unit)? = null

    open fun setListener(listener: ((Int) -> Unit)?) {
        this.listener = listener
    }

    var attempts = 0
        private set
    /**
     * Read once when the wrapper is built, so a wrapper created before AdSdk gets its AppLovin
     * instance keeps null here.
     */
    val sdk = AdSdk.instance.appLovinSdk
    var adName = ""
    protected var backoffMs: Long = 5000
        private set
    private val backoffFactor = 5
    /**
     * AdSdk.mLogEvent is lateinit, so building a wrapper before configure throws.
     */
    private val logEvent = AdSdk.instance.mLogEvent

    /**
     * Created on first use and bound to the main looper, so posted work runs on the UI thread.
     */
    val mainHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    var revenue: Double? = 0.0
    open fun getDefaultRevenue(): Double? = 0.0
    var scale: Float? = 0F
    var priority: Int? = 0
    var tag: String = ""

    /**
     * Stores the activity softly and keeps its application, which outlives the activity.
     */
    open fun init(context: Activity, placementName: String?) {
        this._activityRef = SoftReference(context)
        this.application = context.application

        this.placement = placementName
    }

    val isSdkEnabled get() = AdSdk.instance.isTestMode()

    open fun isReadyToShow(): Boolean = false

    open fun showAd(
        viewGroup: ViewGroup,
        view: View? = null,
        isLoadShow: Boolean? = true
    ) {}

    /**
     * The identity fields and is_ready are written onto the passed LogParam, so any values the
     * caller set for them are replaced. is_ready reflects isReadyToShow at the moment of logging.
     */
    open fun logAdEvent(
        event: Int,
        logParam: LogEvent.LogParam = LogEvent.LogParam(),
        respId: Any? = null
    ) {
        logEvent.log(
            event, logParam.apply {
                adId = adUnitId
                name = this@BaseAd.placement
                ad_type = adType
                adSource = this@BaseAd.adName
                is_ready = isReadyToShow()
            }, respId
        )
    }

    open fun onShowRequested(force: Boolean, setAd: Boolean = true) {}

    open fun onReset() {}

    open fun clearCallback() {
        listener = null
    }

    /**
     * Restores the same starting state as the field initializers: zero attempts and 5000 ms.
     */
    fun resetBackoff() {
        attempts = 0
        backoffMs = 5_000
    }

    // Counts the attempt and multiplies the reload delay by the backoff factor.
    fun increaseBackoff() {
        // Starting from a reset, three calls give attempts 3 and backoffMs 5000 → 25000 → 125000 →
        // 625000.
        attempts++
        backoffMs *= backoffFactor
    }

    interface LogEvent {
        fun log(
            event: Int,
            logParam: LogParam,
            respId: Any?
        )

        /**
         * Constructor arguments are copied into mutable fields in init. name, adId, adSource,
         * ad_type, is_ready, maxAd and isConnected are not parameters and stay null until set, for
         * example by logAdEvent.
         */
        class LogParam(
            code: Int? = null,
            errMsg: String? = null,
            medSource: String? = null,
            reload: Int? = null,
            loadTime: Long? = null,
            revenue: Double? = null,
            adValue: AdValue? = null,
            respId: String? = null,
            cacheTime: Long? = null,
            visible: Boolean? = null
        ) {
            var name: String? = null
            var adId: String? = null
            var adSource: String? = null
            // Makes Java callers see getAdType instead of a getter derived from the underscore
            // name.
            @get:JvmName("getAdType")
            var ad_type: Int? = null
            var loadTime: Long? = null
            var revenue: Double? = null
            var maxAd: MaxAd? = null
            var reload: Int? = null
            var medSource: String? = null
            var errMsg: String? = null
            var code: Int? = null
            var is_ready: Boolean? = null
            var adValue: AdValue? = null
            var cacheTime: Long? = null
            var respId: String? = null
            var isConnected: Int? = null
            var isVisible: Boolean? = null

            init {
                this.code = code
                this.errMsg = errMsg
                this.medSource = medSource
                this.reload = reload
                this.loadTime = loadTime
                this.revenue = revenue
                this.adValue = adValue
                this.respId = respId
                this.cacheTime = cacheTime
                this.isVisible = visible
            }

            // Returns null for a null ad_type or any unlisted code, such as the default adType of
            // 0. Note that 3 is rewarded video and 4 is interstitial.
            fun getAdTypeName(): String?{
                return when (ad_type) {
                    1 -> "Banner"
                    2 -> "Native"
                    4 -> "Interstitial"
                    3 -> "Rewarded_Video"
                    5 -> "OPEN"
                    6 -> "Rewarded_Interstitial"
                    7 -> "MREC"
                    8 -> "Small_Native"
                    9 -> "Medium_Native"
                    else -> null
                }
            }

            override fun toString(): String {
                return "LogParam(name=$name, adId=$adId, adSource=$adSource, ad_type=$ad_type, loadTime=$loadTime, revenue=$revenue, maxAd=$maxAd, code=$code, errMsg=$errMsg, adValue=$adValue, med_source=$medSource, is_ready=$is_ready, reload=$reload, resp_id =$respId, cache_time=$cacheTime, is_connected=$isConnected,isVisible=$isVisible)"
            }

        }

        companion object {
            const val EVENT_SDK_REQUEST = 1
            const val EVENT_SDK_LOADED = 2
            const val EVENT_SDK_FAILED = 3
            const val EVENT_AD_REQUEST_TO_SHOW = 4
            const val EVENT_AD_DISPLAYED = 5
            const val EVENT_AD_FAILED_TO_SHOW = 6
            const val EVENT_AD_CLICKED = 7
            const val EVENT_AD_IMPRESSION = 8
        }
    }

    companion object {
        const val AD_HIDDEN = 1
        const val AD_DISPLAY_FAILED = 2
        const val AD_SHOW_UNKNOWN_FAIL = 3
        const val AD_SHOW_NOT_READY = 4
        const val AD_LOADED = 5
        const val AD_LOAD_FAILED = 6
        const val AD_SHOW_NOT_ENABLED = 8
        const val AD_DISPLAYED = 10

        /**
         * Volatile so that resets written by AdSdk are seen by wrappers on other threads.
         */
        @Volatile
        var isInitialized = false
    }

    /** Status messages, and whether a full-screen ad is on screen. */
    object AdErrorMessages {
        /**
         * Lives in an object, so one flag is shared by every wrapper.
         */
        var isShowing = false

        /**
         * Turns a status code into a label, for example 1 (AD_HIDDEN) gives "AD_CLOSE". Codes
         * outside 1 to 13 give an empty string.
         */
        fun getMessage(code: Int): String {
            return when (code) {
                3 -> "AD_REMOVE"
                1 -> "AD_CLOSE"
                2 -> "AD_SHOW_FAIL"
                4 -> "AD_NOT_READY"
                5 -> "AD_FILL"
                6 -> "AD_LOAD_FAIL"
                7 -> "AD_CLOSE_REWARD_COMPLETE"
                11 -> "AD_CLOSE_REWARD_INCOMPLETE"
                8 -> "AD_CLOSE_TERM"
                9 -> "AD_SHOWING_ALREADY"
                10 -> "AD_SHOWING"
                12 -> "AD_SHOWING_CTRL"
                13 -> "AD_TIMEOUT"
                else -> ""
            }
        }
    }
}
