/*
 * Wraps a RequestPolicy protobuf builder, exposing its retry and timeout sub-policies as
 * read-write properties and producing the message via _build.
 */
package gateway.v1

class RequestPolicyDsl private constructor(
    private val builder: NativeConfigurationOuterClass.RequestPolicy.Builder
) {
    companion object {
        @kotlin.jvm.JvmSynthetic
        fun _create(builder: NativeConfigurationOuterClass.RequestPolicy.Builder): RequestPolicyDsl = RequestPolicyDsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    fun _build(): NativeConfigurationOuterClass.RequestPolicy = builder.build()
    /**
     * Each setter replaces the whole sub-message, and an unset one reads back as its default
     * instance. To change a single field, rebuild the policy from its toBuilder() and assign the
     * result back.
     */
    var retryPolicy: NativeConfigurationOuterClass.RequestRetryPolicy
        @kotlin.jvm.JvmName("getRetryPolicy")
        get() = builder.getRetryPolicy()
        @kotlin.jvm.JvmName("setRetryPolicy")
        set(value) {
            builder.setRetryPolicy(value)
        }
    var timeoutPolicy: NativeConfigurationOuterClass.RequestTimeoutPolicy
        @kotlin.jvm.JvmName("getTimeoutPolicy")
        get() = builder.getTimeoutPolicy()
        @kotlin.jvm.JvmName("setTimeoutPolicy")
        set(value) {
            builder.setTimeoutPolicy(value)
        }
}
