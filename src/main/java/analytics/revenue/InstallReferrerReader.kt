/*
 * Reads the Play install referrer and keeps it in SessionStore. Once a non-empty value is stored,
 * later calls return before connecting; otherwise the listener saves a non-empty referrer and then
 * ends the connection.
 */
package analytics.revenue

import android.content.Context
import app.http.SessionStore
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

object InstallReferrerReader {
    fun fetchInstallReferrer(context: Context) {
        if (SessionStore.getReferrer2().length > 0L) {
            return
        }
        val referrerClient = InstallReferrerClient.newBuilder(context).build()
        val referrerStateListener = object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                try {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK &&
                        referrerClient.installReferrer != null &&
                        referrerClient.installReferrer.installReferrer != null &&
                        referrerClient.installReferrer.installReferrer.length > 0L
                    ) {
                        // A failed or empty read stores nothing, so the next call connects again.
                        SessionStore.setReferrer2(referrerClient.installReferrer.installReferrer)
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
                // Sits outside the try, so the connection ends even when reading threw.
                referrerClient.endConnection()
            }

            override fun onInstallReferrerServiceDisconnected() {}
        }
        referrerClient.startConnection(referrerStateListener)
    }
}
