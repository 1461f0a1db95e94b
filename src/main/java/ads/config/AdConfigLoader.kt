/*
 * Parses a JSON ad configuration from remote config into an AdConfig and starts the ad network
 * SDKs it lists. fetchRemoteConfig fetches, and on completion loadAdConfig parses the string,
 * stores it in currentConfig, queues SDK inits, then updates scene index, ready time and logging.
 */
package ads.config

import android.os.Handler
import android.os.Looper
import ads.core.AdSdk
import ads.core.BaseAd
import cache.CacheConfig
import com.google.android.gms.ads.MobileAds
import json.JsonUtils
import remoteconfig.RemoteConfigClient

class AdConfigLoader private constructor() {

    /**
     * Null when AdSdk has no remote config client, in which case fetchRemoteConfig does nothing
     * and currentConfig stays null.
     */
    private val remoteConfig: RemoteConfigClient? by lazy {
        AdSdk.instance.remoteConfig
    }

    val cacheConfig: CacheConfig by lazy {
        CacheConfig.Builder().setAppKey(AdSdk.instance.baseUrl).setSecretKey(AdSdk.instance.secretKey).setCacheTime(3600).build()
    }

    /**
     * Stays null until the first completed fetch and is replaced whole on each later completion.
     */
    private var currentConfig: AdConfig? = null

    fun getCurrentConfig() = currentConfig

    fun fetchRemoteConfig(remoteConfigKeys: List<String>, adRemoteConfigKey: String) {
        remoteConfig?.apply {
            // The listener is registered before fetchAndActivate so that completion triggers
            // parsing.
            setCompletionListener {
                loadAdConfig(adRemoteConfigKey)
            }
        }?.fetchAndActivate(remoteConfigKeys)
    }

    private fun loadAdConfig(adRemoteConfigKey: String) {
        val adConfigStr = remoteConfig?.getString(adRemoteConfigKey)
        val rawConfig = JsonUtils.fromJson(adConfigStr, AdConfig::class.java)
        currentConfig = parseAdConfig(rawConfig)
        currentConfig?.keys?.forEach {
            if (!it?.key.isNullOrEmpty()) {
                val adKey = it?.key
                val adPlat = it?.plat
                // Inits are queued on the main thread, so they may run after the scene indexing
                // below.
                Handler(Looper.getMainLooper()).post {
                    initPlatformSdk(adPlat, adKey)
                }
            }
        }
        SceneRegistry.indexConfig()
        AdSdk.instance.setReadyTime(currentConfig?.expiredTime)
        AdSdk.instance.mLogEvent.log(9, BaseAd.LogEvent.LogParam(), null)
    }

    private fun parseAdConfig(rawConfig: AdConfig?): AdConfig {
        val list = ArrayList<AdScene>()
        val params = ArrayList<AdUnit>()
        rawConfig?.scenes?.forEach {
            // For example name "a, b" with unit "u1,u2" gives scenes a and b, each with one AdUnit
            // whose auid is the scene name and whose params join those of u1 and u2 in units-list
            // order.
            val sceneNames = it?.name?.split(",")?.flatMap { str ->
                listOf(str.trim())
            } ?: emptyList()
            val sceneUnits = it?.unit?.split(",")?.flatMap { str ->
                listOf(str.trim())
            } ?: emptyList()
            for (sceneName in sceneNames) {
                val allParams = ArrayList<AdParam>()
                val result = rawConfig.units?.filter { unit ->
                    sceneUnits.contains(unit?.auid)
                }
                result?.forEach { unit ->
                    unit?.params?.let { params ->
                        allParams.addAll(params)
                    }
                }
                // Only the first matching unit supplies the strategy, which is null when none
                // match.
                val strategy = result?.firstOrNull()?.strategy
                params.add(AdUnit(sceneName, allParams, strategy))
                list.add(AdScene(it?.ctrl, it?.disabled, sceneName, sceneName))
            }
        }
        return AdConfig(rawConfig?.expiredTime, rawConfig?.keys, list,params)
    }

    private fun initPlatformSdk(adPlat: Int?, adKey: String?) {
        // Any other plat value, including null, starts no SDK.
        if (adPlat == 2) {
            AppLovinInit.instance.init(AdSdk.instance.application, adKey, AdSdk.instance.initialized) {
                AdSdk.instance.setAppLovinSdk(AppLovinInit.instance.appLovinSdk)
            }
        } else if (adPlat == 1) {
            MobileAds.initialize(AdSdk.instance.application)
        } else if (adPlat == 4) {
            BigoInit.instance.init(AdSdk.instance.application, adKey)
        } else if (adPlat == 5) {
            PangleInit.instance.init(AdSdk.instance.application, adKey)
        }
    }

    companion object {
        val instance = AdConfigLoader()
    }
}
