/*
 * Keeps the advertising ID in a preference-backed property and fills it in the background.
 * ensureLoaded starts a thread only while the stored value is empty, and fetchAdvertisingId stores
 * the looked-up ID when it is non-null.
 */
package app.http

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import network.PrefDelegate as PreferenceDelegate

object AdvertisingIdHelper {
    private val gaidStore = PreferenceDelegate("gaid", "")
    private var gaid by gaidStore

    fun getGaid2(): String {
        return gaid
    }

    fun setGaid2(gaid: String) {
        this.gaid = gaid
    }

    /**
     * A null context, a null ID or a thrown exception leaves the stored value unchanged.
     */
    @Suppress("DEPRECATION")
    private fun fetchAdvertisingId(context: Context?) {
        context?.let {
            try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(it)
                val adId: String? = info.id
                if (adId != null) {
                    setGaid2(adId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun ensureLoaded(context: Context?) {
        if (getGaid2().isNotEmpty()) return

        // The lookup blocks, so it runs off the calling thread, and later getGaid2 calls see the
        // result once it is stored.
        Thread {
            fetchAdvertisingId(context)
        }.start()
    }
}
