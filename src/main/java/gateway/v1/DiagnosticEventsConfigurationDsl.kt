/*
 * Edits a DiagnosticEventsConfiguration protobuf builder through property syntax. Get and set
 * calls go directly to the builder, and _build turns its current contents into a message.
 */
package gateway.v1

class DiagnosticEventsConfigurationDsl private constructor(
    private val builder: NativeConfigurationOuterClass.DiagnosticEventsConfiguration.Builder
) {
    companion object {
        @kotlin.jvm.JvmSynthetic
        fun _create(builder: NativeConfigurationOuterClass.DiagnosticEventsConfiguration.Builder): DiagnosticEventsConfigurationDsl = DiagnosticEventsConfigurationDsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    fun _build(): NativeConfigurationOuterClass.DiagnosticEventsConfiguration = builder.build()
    var enabled: kotlin.Boolean
        @kotlin.jvm.JvmName("getEnabled")
        get() = builder.getEnabled()
        @kotlin.jvm.JvmName("setEnabled")
        set(value) {
            builder.setEnabled(value)
        }
    /**
     * maxEvents and sampleRate accept any Int, including zero or a negative number, because the
     * setters forward without validation. Any limits are applied outside this class.
     */
    var maxEvents: kotlin.Int
        @kotlin.jvm.JvmName("getMaxEvents")
        get() = builder.getMaxEvents()
        @kotlin.jvm.JvmName("setMaxEvents")
        set(value) {
            builder.setMaxEvents(value)
        }
    var sampleRate: kotlin.Int
        @kotlin.jvm.JvmName("getSampleRate")
        get() = builder.getSampleRate()
        @kotlin.jvm.JvmName("setSampleRate")
        set(value) {
            builder.setSampleRate(value)
        }
    var collectStackTraces: kotlin.Boolean
        @kotlin.jvm.JvmName("getCollectStackTraces")
        get() = builder.getCollectStackTraces()
        @kotlin.jvm.JvmName("setCollectStackTraces")
        set(value) {
            builder.setCollectStackTraces(value)
        }
}
