/*
 * A cached config snapshot. The constructor's looser map is cast to String keys without copying.
 */
package com.lambda.remoteconfig.internal

/**
 * Remote config values as cached: the fetch time in seconds (null for defaults) and the values by
 * key. A key may hold a null value.
 */
@Suppress("UNCHECKED_CAST")
class LocalRemoteConfigDTO(val timestamp: Long? = null, values: Map<out String?, String?>? = null) {
    val values = values as Map<String, String>?
}
