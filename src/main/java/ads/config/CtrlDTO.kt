/*
 * Gson-mapped set of ad display controls, mostly for closing, impressions and start timing. Every
 * field is nullable, so a key missing from the JSON leaves it null rather than zero.
 */
package ads.config

import com.google.gson.annotations.SerializedName

data class CtrlDTO(
    @SerializedName("closeCountDown")
    var closeCountDown: Int?,
    @SerializedName("closeDelay")
    var closeDelay: Int?,
    @SerializedName("closeTrick")
    var closeTrick: Int?,
    @SerializedName("impCapacity")
    var impCapacity: Int?,
    @SerializedName("impInterval")
    var impInterval: Int?,
    @SerializedName("impTime")
    var impTime: Int?,
    @SerializedName("startInterval")
    var startInterval: Int?,
    @SerializedName("startTime")
    var startTime: Int?,
    @SerializedName("adShowingAlready")
    var adShowingAlready: Int?,
)
