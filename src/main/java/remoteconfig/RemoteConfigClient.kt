package remoteconfig

import android.app.Application
import android.util.Log
import app.http.ApiException
import app.http.Callback
import config.DefaultsLoader
import config.RemoteConfigCache
import cache.CacheConfig as RemoteConfigSettings
import listener.CompletionListener
import com.google.gson.JsonObject
import com.lambda.remoteconfig.internal.LocalRemoteConfigDTO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import json.JsonUtils
import network.PrefDelegate
import network.SignedRequest
import java.util.concurrent.TimeUnit

/**
 * Client-side remote configuration manager.
 *
 * Fetches remote configuration values, caches them locally,
 * and falls back to default values when remote values are unavailable.
 *
 * Caching strategy:
 * - Local cache (with timestamp, refetched once older than the configured interval)
 * - Default values cache (no timestamp)
 *
 * Use [CompletionListener] to be notified when configuration loading is complete.
 */
class RemoteConfigClient(private val context: Application) {
    private var completionListener: CompletionListener? = null
    private lateinit var remoteConfigSettings: RemoteConfigSettings
    private var listenerNotified = false
    private val localCache: RemoteConfigCache by lazy {
        RemoteConfigCache("_data_local_key")
    }
    private val defaultCache: RemoteConfigCache by lazy {
        RemoteConfigCache("_data_default_key")
    }

    companion object {
        private const val TAG = "LambdaRemoteConfig"

        /** Twelve hours, in seconds. */
        val cacheTtlSeconds = TimeUnit.HOURS.toSeconds(12)
        private var instance: RemoteConfigClient? = null
        private val emptyBytes = byteArrayOf()

        /**
         * Synchronized so that concurrent first calls create only one shared instance.
         */
        @Synchronized
        fun getOrCreate(application: Application): RemoteConfigClient {
            if (instance == null) {
                instance = RemoteConfigClient(application)
            }
            return instance!!
        }
    }

    init {
        PrefDelegate.setApplication(context, TAG)
    }

    /**
     * Returns a coroutine scope used for async work.
     */
    fun getScope(): CoroutineScope {
        // Each call builds a new IO-dispatcher scope. Nothing in this class cancels jobs launched
        // on it.
        return CoroutineScope(Dispatchers.IO)
    }

    /**
     * Fetches remote configuration if cache is stale.
     */
    fun fetchAndActivate(remoteConfigKeys: List<String>): RemoteConfigClient {
        // Returns at once for chaining, so getString may still see older or default values right
        // after this call.
        getScope().launch {
            fetchIfStale(remoteConfigKeys)
        }
        return this
    }

    /**
     * Returns a remote config value by key.
     */
    fun getString(key: String): String? {
        return getAllValues()[key]
    }

    /**
     * Sets remote configuration settings.
     */
    fun setSettings(settings: RemoteConfigSettings) {
        this.remoteConfigSettings = settings
    }

    /**
     * Loads default values from the given resource and stores them.
     */
    fun setDefaults(resId: Int) {
        getScope().launch {
            val defaults = DefaultsLoader.load(context, resId)
            storeDefaults(defaults)
        }
    }

    /**
     * Registers a listener that is called once default config values are available.
     */
    fun setCompletionListener(listener: CompletionListener) {
        this.completionListener = listener
    }

    // ---------------------------------------------------------------------
    // INTERNAL FETCH LOGIC
    // ---------------------------------------------------------------------

    /**
     * Fetches remote config from server if local cache is missing or expired.
     */
    private suspend fun fetchIfStale(remoteConfigKeys: List<String>) {
        val defaultDto = defaultCache.load()
        // Defaults kept from an earlier run notify the listener without waiting for setDefaults to
        // finish loading.
        if (defaultDto?.values != null && !listenerNotified) {
            notifyListenerComplete()
        }
        val now = nowSeconds()
        val localDto = localCache.load()
        val timestamp = localDto?.timestamp
        if (timestamp == null) {
            fetchFromServer(remoteConfigKeys)
            return
        }
        // setSettings must run before any fetch, because this lateinit property is read here. With
        // a timestamp of 1000 and a TTL of 43200, a refetch happens once now exceeds 44200.
        val isExpired = now - timestamp > remoteConfigSettings.getCacheTtlSeconds()
        if (isExpired) {
            fetchFromServer(remoteConfigKeys)
        }
    }

    /**
     * Fetches remote config values from server using the configured base URL and secret key.
     */
    private suspend fun fetchFromServer(remoteConfigKeys: List<String>) {
        val baseUrl = remoteConfigSettings.baseUrl
        val secretKey = remoteConfigSettings.secretKey
        SignedRequest.post(
            baseUrl,
            secretKey,
            "api/v1/remote_config",
            mapOf("keys" to remoteConfigKeys.joinToString(",")),
            object : Callback<JsonObject> {
                override fun onStart() {}

                override fun onSuccess(result: JsonObject) {
                    val data = LinkedHashMap<String, String?>()
                    for (key in remoteConfigKeys) {
                        if (result.get(key) != null) {
                            // Object values are stored as serialized JSON text and other values
                            // via asString.
                            data[key] = if (result.get(key).isJsonObject) JsonUtils.toJsonString(
                                result.get(key)
                            ) else result.get(key).asString
                        } else {
                            // A key missing from the response falls back to its stored default,
                            // which may be null.
                            val defaultDto = defaultCache.load()
                            data[key] = defaultDto?.values?.get(key)
                        }
                    }

                    // This timestamp is what fetchIfStale compares against the TTL.
                    val dto = LocalRemoteConfigDTO(nowSeconds(), data)
                    localCache.store(dto, false)
                }

                // Nothing is stored on failure, so the previous local cache stays in use and a
                // later stale check retries.
                override fun onError(e: ApiException) {
                    e.printStackTrace()
                    Log.d(TAG, "onFailed : " + Unit)
                }
            }
        )
    }

    /**
     * Returns current time in seconds.
     */
    private fun nowSeconds(): Long {
        // Truncated to whole seconds to match stored timestamps.
        return System.currentTimeMillis() / 1000L
    }

    /**
     * Returns all available remote config values.
     */
    private fun getAllValues(): Map<String, String> {
        val localDto = localCache.load()
        val defaultDto = defaultCache.load()
        // A local map wins whole, even if it lacks keys the defaults have.
        var values = localDto?.values
        if (values != null) {
            return values
        }
        values = defaultDto?.values
        return values ?: HashMap()
    }

    /**
     * Notifies completion listener asynchronously.
     */
    @Synchronized
    private fun notifyListenerComplete() {
        // The flag is set before launching, so later checks skip notifying again.
        if (listenerNotified) return
        listenerNotified = true
        getScope().launch {
            // Runs on an IO thread. A listener registered after this point is never called.
            completionListener?.onComplete()
        }
    }

    /**
     * Stores default values and notifies listener if not already done.
     */
    private fun storeDefaults(defaults: MutableMap<String?, String?>) {
        // Defaults carry no timestamp, so they never affect the staleness check.
        defaultCache.store(LocalRemoteConfigDTO(values = defaults))
        if (!listenerNotified) notifyListenerComplete()
    }
}
