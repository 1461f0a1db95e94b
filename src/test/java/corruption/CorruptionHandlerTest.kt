/*
 * Checks the two DataStore corruption handlers: the replacing one returns what its producer builds
 * from the exception, and the throwing one rethrows that same exception.
 */
package corruption

import androidx.datastore.core.CorruptionException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class CorruptionHandlerTest {
    /**
     * Starts the suspend block with no dispatcher and reads its result at once. This works only
     * because neither handler suspends; if one did, result would still be null and !! would throw.
     */
    private fun <T> run(block: suspend () -> T): Result<T> {
        var result: Result<T>? = null
        block.startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
        return result!!
    }

    @Test
    fun replaceHandlerProducesNewDataAndThrowingHandlerRethrows() {
        val ex = CorruptionException("bad file")
        assertEquals("new after bad file", run { ReplaceCorruptionHandler { e -> "new after ${e.message}" }.handleCorruption(ex) }.getOrThrow())
        assertSame(ex, run { ThrowingCorruptionHandler<String>().handleCorruption(ex) }.exceptionOrNull())
    }
}
