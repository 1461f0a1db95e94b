/*
 * Gives Kotlin property syntax over an AdDataRefreshRequest protobuf builder. Each getter reads a
 * builder field and each setter writes one, and _build snapshots the builder into an immutable
 * message. _create and _build are JvmSynthetic, so Java callers don't see them, while the JvmName
 * marks keep plain getX/setX names on the JVM.
 */
package gateway.v1

/**
 * The private constructor means instances come only from _create, which wraps a builder the caller
 * already holds, so writes here also change that builder.
 */
class AdDataRefreshRequestDsl private constructor(
    private val builder: AdDataRefreshRequestOuterClass.AdDataRefreshRequest.Builder
) {
    companion object {
        @kotlin.jvm.JvmSynthetic
        fun _create(builder: AdDataRefreshRequestOuterClass.AdDataRefreshRequest.Builder): AdDataRefreshRequestDsl = AdDataRefreshRequestDsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    fun _build(): AdDataRefreshRequestOuterClass.AdDataRefreshRequest = builder.build()
    /**
     * An unset message field reads back as its default instance and an unset ByteString reads back
     * as empty. None of these setters accepts null.
     */
    var deviceIdentifiers: com.google.protobuf.ByteString
        @kotlin.jvm.JvmName("getDeviceIdentifiers")
        get() = builder.getDeviceIdentifiers()
        @kotlin.jvm.JvmName("setDeviceIdentifiers")
        set(value) {
            builder.setDeviceIdentifiers(value)
        }
    var campaignState: CampaignStateOuterClass.CampaignState
        @kotlin.jvm.JvmName("getCampaignState")
        get() = builder.getCampaignState()
        @kotlin.jvm.JvmName("setCampaignState")
        set(value) {
            builder.setCampaignState(value)
        }
    var dynamicDeviceInfo: DynamicDeviceInfoOuterClass.DynamicDeviceInfo
        @kotlin.jvm.JvmName("getDynamicDeviceInfo")
        get() = builder.getDynamicDeviceInfo()
        @kotlin.jvm.JvmName("setDynamicDeviceInfo")
        set(value) {
            builder.setDynamicDeviceInfo(value)
        }
    var piiBytes: com.google.protobuf.ByteString
        @kotlin.jvm.JvmName("getPiiBytes")
        get() = builder.getPiiBytes()
        @kotlin.jvm.JvmName("setPiiBytes")
        set(value) {
            builder.setPiiBytes(value)
        }
    var sessionCounters: SessionCountersOuterClass.SessionCounters
        @kotlin.jvm.JvmName("getSessionCounters")
        get() = builder.getSessionCounters()
        @kotlin.jvm.JvmName("setSessionCounters")
        set(value) {
            builder.setSessionCounters(value)
        }
    var staticDeviceInfo: StaticDeviceInfoOuterClass.StaticDeviceInfo
        @kotlin.jvm.JvmName("getStaticDeviceInfo")
        get() = builder.getStaticDeviceInfo()
        @kotlin.jvm.JvmName("setStaticDeviceInfo")
        set(value) {
            builder.setStaticDeviceInfo(value)
        }
}
