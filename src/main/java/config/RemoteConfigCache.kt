/*
 * Backed by a preference property: every load parses the stored string again, and every store
 * replaces it.
 */
package config

import com.google.gson.Gson
import com.lambda.remoteconfig.internal.LocalRemoteConfigDTO
import json.JsonUtils
import network.PrefDelegate

/**
 * Keeps one LocalRemoteConfigDTO as JSON in the preferences, under the given key.
 */
class RemoteConfigCache(key: String) {
    private var json by PrefDelegate(key, "")

    /**
     * Before the first store, the empty default makes this return null.
     */
    fun load(): LocalRemoteConfigDTO? = JsonUtils.fromJson(json, LocalRemoteConfigDTO::class.java)

    /**
     * Callers pass only false for the flag, the default; it changes nothing.
     */
    fun store(dto: LocalRemoteConfigDTO, @Suppress("UNUSED_PARAMETER") flag: Boolean = false) {
        json = Gson().toJson(dto)
    }
}
