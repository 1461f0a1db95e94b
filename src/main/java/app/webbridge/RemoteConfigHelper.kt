/*
 * Delivers one string from Firebase Remote Config to a callback after applying resource defaults
 * and running fetch-and-activate. The shared instance is set up lazily with a one-hour minimum
 * fetch interval, so calls within an hour of a fetch reuse the cached values.
 */
package app.webbridge

import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object RemoteConfigHelper {

    private val remoteConfig by lazy {
        FirebaseRemoteConfig.getInstance().also {
            it.setConfigSettingsAsync(FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build())
        }
    }

    /**
     * The task's success is never checked, so after a failed fetch the callback still receives the
     * active or default value for key.
     */
    private fun onFetchComplete(key: String, callback: (String) -> Unit, task: Task<*>) {
        callback.invoke(firebaseRemoteConfig().getString(key))

    }

    private fun firebaseRemoteConfig() = remoteConfig

    fun fetchString(key: String, defaultsResId: Int, callback: (String) -> Unit) {
        // Defaults are re-applied on every call, and neither this call nor the fetch waits for the
        // other.
        firebaseRemoteConfig().setDefaultsAsync(defaultsResId)
        firebaseRemoteConfig().fetchAndActivate()
            .addOnCompleteListener { task -> onFetchComplete(key, callback, task) }
    }
}
