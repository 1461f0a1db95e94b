// Stand-in for DataStore's corruption handler interface, which the library keeps internal.
// Kotlin, not Java: its one method is a suspend function.
package b0

import androidx.datastore.core.CorruptionException

interface CorruptionHandler<T> {
    suspend fun handleCorruption(ex: CorruptionException): T
}
