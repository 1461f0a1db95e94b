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
object AdSdk {
    private var isEnabled = false
    private var isLogEnabled = false

    private var sdkEnabled = true
    fun getSdkEnabled() = sdkEnabled

    private var readyTime = -1L

    lateinit var mApp: Application

    var getAppLovinSdk: AppLovinSdk? = null
        private set

    lateinit var mLogEvent: BaseAd.LogEvent
        private set

    var clientSetting: RemoteConfigClient? = null
        private set
    var baseUrl: String? = null
        private set
    var secretKey: String? = null
        private set
    var adDefaults: Int = 0
        private set
    var initTime: Long = 0
        private set

    private val activityCallbacks: LifecycleCallbacks by lazy {
        LifecycleCallbacks()
    }

    /**
     * True only while LifecycleCallbacks counts at least one activity. The count comes from the
     * callbacks registered in applyContext.
     */
    val appBackState
        get() = activityCallbacks.activityCount() > 0

    fun getReadyTime() = readyTime

    val initialized: Boolean
        get() = isEnabled

    val debug: Boolean
        get(){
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
        this.getAppLovinSdk = sdk
    }

    fun getRemoteConfig(resXml: Int, remoteConfigKeys: List<String>, adRemoteConfigKey: String): AdSdk {
        // mApp is lateinit, so applyContext must run first or this throws.
        val client = RemoteConfigClient.getOrCreate(mApp)
        client.setSettings(AdConfigLoader.cacheConfig)
        client.setDefaults(resXml)
        // The client is stored before AdConfigLoader.remoteConfig is called.
        clientSetting = client
        AdConfigLoader.remoteConfig(remoteConfigKeys, adRemoteConfigKey)
        return this
    }

    fun applyContext(context: Application) {
        this.mApp = context
        context.registerActivityLifecycleCallbacks(activityCallbacks)
    }

    fun applyUrlSecretKey(url: String?, secretKey: String?, maxSdk: AppLovinSdk?, eventLogger: BaseAd.LogEvent, debug: Boolean) =
        apply {
            this.mLogEvent = eventLogger
            this.baseUrl = url
            this.secretKey = secretKey
            this.getAppLovinSdk = maxSdk
            // Every apply forces wrappers to initialize again.
            BaseAd.isInitialized = false
            // Set only on the first call, so later calls keep the original start time.
            if (initTime == 0L) {initTime = System.currentTimeMillis()}
            this.isLogEnabled = debug

        }

    fun applyUrlSecretKey(url: String, secretKey: String, eventLogger: BaseAd.LogEvent, debug: Boolean): AdSdk {
        // Passes null for the AppLovin SDK, which clears any instance set earlier.
        applyUrlSecretKey(url, secretKey, null, eventLogger, debug)
        return this
    }
}
