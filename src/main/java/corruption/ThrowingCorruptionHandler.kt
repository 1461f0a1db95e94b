package corruption

import androidx.datastore.core.CorruptionException
import b0.b_2

/**
 * Never returns normally; any corruption exception is rethrown to the caller.
 */
internal class ThrowingCorruptionHandler<T : Any> : b_2<T> {
    override suspend fun handleCorruption(ex: CorruptionException): T {
        throw ex
    }

}
