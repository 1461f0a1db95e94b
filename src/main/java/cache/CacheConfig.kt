/*
 * Immutable settings made only through Builder. build turns an unset app key or secret into empty
 * text and keeps the cache time unless setCacheTime replaces it.
 */
package cache

import remoteconfig.RemoteConfigClient

/**
 * Remote config settings: the backend's base URL (set as the app key), the signing secret and how
 * long fetched values are kept, in seconds.
 */
class CacheConfig private constructor(
    val baseUrl: String, val secretKey: String, private val cacheTtlSeconds: Long
) {
    fun getCacheTtlSeconds(): Long = cacheTtlSeconds

    class Builder {
        private var appKey: String? = null
        private var secretKey: String? = null
        /**
         * Read from RemoteConfigClient once, when the Builder is created.
         */
        private var cacheTime = RemoteConfigClient.cacheTtlSeconds

        fun setAppKey(appKey: String?) = apply { this.appKey = appKey }

        fun setSecretKey(secretKey: String?) = apply { this.secretKey = secretKey }

        fun setCacheTime(seconds: Long) = apply { cacheTime = seconds }

        fun build() = CacheConfig(appKey ?: "", secretKey ?: "", cacheTime)
    }
}
