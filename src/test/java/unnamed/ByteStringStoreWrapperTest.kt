/*
 * Checks that merging twice into a ByteStringStore wrapper keeps only the latest bytes, replacing
 * the earlier value rather than appending to it.
 */
package unnamed

import com.google.protobuf.ByteString
import org.junit.Assert.assertEquals
import org.junit.Test

class ByteStringStoreWrapperTest {
    @Test
    fun mergeKeepsTheLastValue() {
        val wrapper = ByteStringStoreWrapper.create(ByteStringStoreOuterClass.ByteStringStore.newBuilder())
        wrapper.merge(ByteString.copyFromUtf8("first"))
        wrapper.merge(ByteString.copyFromUtf8("last"))
        assertEquals("last", wrapper.build().value.toStringUtf8())
    }
}
