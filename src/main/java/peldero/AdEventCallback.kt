/*
 * Callback interface that receives a named ad event, its IronSource ad unit and its parameters.
 */
package peldero

import com.ironsource.mediationsdk.IronSource

interface AdEventCallback {
    fun onAdEvent(
        event: String,
        adType: IronSource.AD_UNIT,
        params: List<Any>
    )
}
