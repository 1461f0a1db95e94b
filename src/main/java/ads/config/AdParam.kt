/*
 * Holds one ad entry from the JSON config, with each field read by Gson from the key shown and
 * left null when that key is absent.
 */
package ads.config

import com.google.gson.annotations.SerializedName

data class AdParam(
    @SerializedName("adid")
    val adId:String? = null,
    @SerializedName("ecpm")
    val ecpm:Double?= null,
    @SerializedName("order")
    val order:Int?= null,
    @SerializedName("per")
    val per:Double?= null,
    @SerializedName("plat")
    val platform:Int?= null,
    @SerializedName("type")
    val type:Int?= null
) {
    override fun toString(): String {
        return "Param(adid=$adId, ecpm=$ecpm, order=$order, per=$per, plat=$platform, type=$type)"
    }
}
