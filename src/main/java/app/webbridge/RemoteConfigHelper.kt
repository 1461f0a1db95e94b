package app.webbridge

import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import o8.n_2

/**
 * Holds one lazily created remote-config instance shared by all fetches.
 */
object RemoteConfigHelper {

    /**
     * Settings are applied once, when the instance is first used.
     */
    private val remoteConfig by lazy {
        FirebaseRemoteConfig.getInstance().also {
            it.u(n_2.b_2()
                .d(3600)
                .c())
        }
    }

    /**
     * The task result is ignored, so the callback runs after both success and failure with
     * whatever value the instance holds.
     */
    private fun onFetchComplete(key: String, callback: (String) -> Unit, task: Task<*>) {
        callback.invoke(firebaseRemoteConfig().getString(key))

    }

    private fun firebaseRemoteConfig() = remoteConfig

    fun fetchString(key: String, cacheExpiration: Int, callback: (String) -> Unit) {
        firebaseRemoteConfig().w(cacheExpiration)
        firebaseRemoteConfig().i()
            .addOnCompleteListener { task -> onFetchComplete(key, callback, task) }
    }
}
