/*
 * Groups ad params under an auid; parsed units use the scene name as auid and merge params of
 * matching raw units.
 */
package ads.config

import com.google.gson.annotations.SerializedName

data class AdUnit(
    @SerializedName("auid")
    val auid:String?,
    @SerializedName("params")
    val params:List<AdParam>?,
    @SerializedName("strategy")
    val strategy:Int?,
) {
    override fun toString(): String {
        return "Unit(auid=$auid, params=$params, strategy=$strategy)"
    }
}
