/*
 * Describes one ad scene; raw JSON may list several comma-separated names and units, but parsed
 * scenes hold one name in both.
 */
package ads.config

import com.google.gson.annotations.SerializedName

data class AdScene(
    @SerializedName("ctrl")
    val ctrl:CtrlDTO?,
    @SerializedName("disabled")
    val disabled:Int?,
    @SerializedName("name")
    val name:String?,
    @SerializedName("unit")
    val unit:String?,
) {
    override fun toString(): String {
        return "Scene(ctrl=$ctrl, disabled=$disabled, name=$name, unit=$unit)"
    }
}
