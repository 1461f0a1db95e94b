/*
 * Starts the Bigo ad SDK with the given app id on the "google" channel, with debug off. The
 * completion callback only logs success.
 */
package ads.config

import android.content.Context
import android.util.Log
import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.api.AdConfig

class BigoInit private constructor() {
    private fun onInitSuccess() {
        Log.d("LambdaBigoInit", "ad is success ")
    }

    fun init(context: Context, appId: String?) {
        val config =
            AdConfig.Builder().setAppId(appId).setDebug(false).setChannel("google").build()
        // init returns before BigoAdSdk finishes, because the only completion signal is this
        // callback.
        BigoAdSdk.initialize(context, config) { onInitSuccess() }
    }

    companion object {
        val instance = BigoInit()
    }
}
