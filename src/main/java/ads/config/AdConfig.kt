/*
 * The ad configuration as Gson parses it: an expiry time, the keys, and lists of scenes and units
 * that may hold null entries.
 */
package ads.config

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable so Gson leaves any missing JSON key as null.
 */
data class AdConfig(
    @SerializedName("expiredTime")
    val expiredTime: Long?,
    @SerializedName("keys")
    val keys: List<AdKey>?,
    @SerializedName("scenes")
    val scenes: List<AdScene?>?,
    @SerializedName("units")
    val units: List<AdUnit?>?
) {
    /**
     * Prints all four fields in the same form as the data class's generated toString.
     */
    override fun toString(): String {
        return "AdConfig(expiredTime=$expiredTime, keys=$keys, scenes=$scenes, units=$units)"
    }
}
