package corruption

import androidx.datastore.core.CorruptionException
import b0.b_2

internal class ReplaceCorruptionHandler<T : Any>(private val produceNewData: (CorruptionException) -> T
) : b_2<T> {
    /**
     * The replacement value comes from produceNewData, which receives the exception; anything it
     * throws propagates.
     */
    override suspend fun handleCorruption(ex: CorruptionException): T {
        return produceNewData.invoke(ex)
    }
}
