/*
 * Starts the Pangle SDK, turning on debug logging when AdSdk reports a debug build. Both init
 * callbacks only log, so callers get no success or failure result.
 */
package ads.config

import android.content.Context
import android.util.Log
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import ads.core.AdSdk

class PangleInit private constructor() {
    fun init(context: Context, appId: String?) {
        PAGSdk.init(
            context,
            PAGConfig.Builder()
                .appId(if (AdSdk.instance.isDebug()) "8025677" else appId)
                .debugLog(AdSdk.instance.isDebug())
                .build(),
            object : PAGSdk.PAGInitCallback {
                override fun success() {
                    Log.d("LambdaPangleInit", "pangle init success: ")
                }

                override fun fail(code: Int, msg: String) {
                    Log.d("LambdaPangleInit", "pangle init fail: ${code}")
                }

            })


    }

    companion object {
        val instance = PangleInit()
    }
}
