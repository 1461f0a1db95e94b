/*
 * Wraps a protobuf ByteStringStore builder. merge sets its value field, replacing any earlier
 * value, and build produces the message; instances are made only through Factory.create.
 */
package unnamed

import com.google.protobuf.ByteString

class ByteStringStoreWrapper private constructor(private val builder: ByteStringStoreOuterClass.ByteStringStore.Builder) {

    fun merge(value: ByteString) {
        builder.setValue(value)
    }

    fun build(): ByteStringStoreOuterClass.ByteStringStore = builder.build()

    companion object Factory {
        fun create(builder: ByteStringStoreOuterClass.ByteStringStore.Builder) = ByteStringStoreWrapper(builder)
    }

}
