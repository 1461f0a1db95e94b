package ads.core

import ads.config.AdConfigLoader
import android.annotation.SuppressLint
import android.app.Application
import com.applovin.sdk.AppLovinSdk
import remoteconfig.RemoteConfigClient

/**
 * Global configuration for the ad SDK. Stores analytics callbacks,
 * remote-config clients, and static defaults used by all ad wrappers.
 */
@SuppressLint("StaticFieldLeak")
class AdSdk private constructor() {
    private var isEnabled = false
    private var isLogEnabled = false

    private var sdkEnabled = true
    fun getSdkEnabled() = sdkEnabled

    var readyTime = -1L
        private set

    lateinit var application: Application

    var appLovinSdk: AppLovinSdk? = null
        private set

    lateinit var mLogEvent: BaseAd.LogEvent
        private set

    var remoteConfig: RemoteConfigClient? = null
        private set
    var baseUrl: String? = null
        private set
    var secretKey: String? = null
        private set
    var adDefaults: Int = 0
        private set
    var initTime: Long = 0
        private set

    /** Load timeout in seconds; 0 turns it off. */
    var loadTimeoutSeconds = 0

    private val activityCallbacks: LifecycleCallbacks by lazy {
        LifecycleCallbacks()
    }

    /**
     * True only while LifecycleCallbacks counts at least one activity. The count comes from the
     * callbacks registered in attach.
     */
    fun isShowAllowed() =
        activityCallbacks.activityCount() > 0

    val initialized: Boolean
        get() = isEnabled

    fun isDebug(): Boolean {
            return isLogEnabled}

    fun isTestMode(): Boolean {
        return false
    }

    fun setReadyTime(time: Long?) {
        // A null time keeps the previous value, so -1 stays until a real time arrives.
        if (time == null) return
        readyTime = time
    }

    fun resetInitialized() {
        BaseAd.isInitialized = false
    }

    fun setAppLovinSdk(sdk: AppLovinSdk) {
        this.appLovinSdk = sdk
    }

    fun withRemoteConfig(resXml: Int, remoteConfigKeys: List<String>, adRemoteConfigKey: String): AdSdk {
        // application is lateinit, so attach must run first or this throws.
        val client = RemoteConfigClient.getOrCreate(application)
        client.setSettings(AdConfigLoader.instance.cacheConfig)
        client.setDefaults(resXml)
        // The client is stored before AdConfigLoader.fetchRemoteConfig is called.
        remoteConfig = client
        AdConfigLoader.instance.fetchRemoteConfig(remoteConfigKeys, adRemoteConfigKey)
        return this
    }

    fun attach(context: Application) {
        this.application = context
        context.registerActivityLifecycleCallbacks(activityCallbacks)
    }

    fun configure(url: String?, secretKey: String?, maxSdk: AppLovinSdk?, eventLogger: BaseAd.LogEvent, debug: Boolean) =
        apply {
            this.mLogEvent = eventLogger
            this.baseUrl = url
            this.secretKey = secretKey
            this.appLovinSdk = maxSdk
            // Every apply forces wrappers to initialize again.
            BaseAd.isInitialized = false
            // Set only on the first call, so later calls keep the original start time.
            if (initTime == 0L) {initTime = System.currentTimeMillis()}
            this.isLogEnabled = debug

        }

    fun init(url: String, secretKey: String, eventLogger: BaseAd.LogEvent, debug: Boolean): AdSdk {
        // Passes null for the AppLovin SDK, which clears any instance set earlier.
        configure(url, secretKey, null, eventLogger, debug)
        return this
    }

    companion object {
        @JvmStatic
        val instance = AdSdk()
    }
}
