/*
 * Sets the two byte-string fields of a Pii protobuf builder through Kotlin properties and builds
 * the message with _build, keeping no data beyond that builder.
 */
package gateway.v1

class PiiDsl private constructor(
    private val builder: PiiOuterClass.Pii.Builder
) {
    companion object {
        @kotlin.jvm.JvmSynthetic
        fun _create(builder: PiiOuterClass.Pii.Builder): PiiDsl = PiiDsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    fun _build(): PiiOuterClass.Pii = builder.build()
    /**
     * ByteString is immutable, so a value assigned here cannot be changed later through the
     * caller's reference.
     */
    var userData: com.google.protobuf.ByteString
        @kotlin.jvm.JvmName("getUserData")
        get() = builder.getUserData()
        @kotlin.jvm.JvmName("setUserData")
        set(value) {
            builder.setUserData(value)
        }
    var userIdBytes: com.google.protobuf.ByteString
        @kotlin.jvm.JvmName("getUserIdBytes")
        get() = builder.getUserIdBytes()
        @kotlin.jvm.JvmName("setUserIdBytes")
        set(value) {
            builder.setUserIdBytes(value)
        }
}
