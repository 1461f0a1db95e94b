/*
 * Gson-mapped key record whose fields all stay null when absent from the parsed JSON.
 */
package ads.config

import com.google.gson.annotations.SerializedName

data class AdKey(
    @SerializedName("akid")
    var akid: String?,
    @SerializedName("key")
    var key: String?,
    @SerializedName("plat")
    var plat: Int?
) {
    override fun toString(): String {
        return "Key(akid=$akid, key=$key, plat=$plat)"
    }
}
