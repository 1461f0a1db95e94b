/*
 * Recovers from corrupt stored data by returning a replacement value built from the exception, so
 * the read can continue.
 */
package corruption

import androidx.datastore.core.CorruptionException
import b0.CorruptionHandler

internal class ReplaceCorruptionHandler<T : Any>(private val produceNewData: (CorruptionException) -> T
) : CorruptionHandler<T> {
    override suspend fun handleCorruption(ex: CorruptionException): T {
        return produceNewData.invoke(ex)
    }
}
