/*
 * Handles corruption by rethrowing the same exception unchanged, so the read fails instead of
 * recovering.
 */
package corruption

import androidx.datastore.core.CorruptionException
import b0.CorruptionHandler

internal class ThrowingCorruptionHandler<T : Any> : CorruptionHandler<T> {
    override suspend fun handleCorruption(ex: CorruptionException): T {
        throw ex
    }

}
