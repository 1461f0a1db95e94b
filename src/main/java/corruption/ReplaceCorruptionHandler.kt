package corruption

import androidx.datastore.core.CorruptionException as a_2
import b0.b_2

internal class ReplaceCorruptionHandler<T : Any>(private val produceNewData: (a_2) -> T
) : b_2<T> {
    /**
     * The replacement value comes from produceNewData, which receives the exception; anything it
     * throws propagates.
     */
    override suspend fun handleCorruption(ex: a_2): T {
        return produceNewData.invoke(ex)
    }
}
