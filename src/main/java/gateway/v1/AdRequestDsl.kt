/*
 * Wraps an AdRequest protobuf builder so a request can be filled in with plain property
 * assignments. Reads and writes pass straight to the builder with no checks, and _build returns
 * the message as it stands at that moment. Later assignments still change the builder but not
 * messages already built.
 */
package gateway.v1

/**
 * Only _create can construct this class. The JvmSynthetic marks hide _create and _build from Java,
 * and the JvmName marks keep the usual accessor names.
 */
class AdRequestDsl private constructor(
    private val builder: AdRequestOuterClass.AdRequest.Builder
) {
    companion object {
        @kotlin.jvm.JvmSynthetic
        fun _create(builder: AdRequestOuterClass.AdRequest.Builder): AdRequestDsl = AdRequestDsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    fun _build(): AdRequestOuterClass.AdRequest = builder.build()
    /**
     * A message-typed property such as campaignState returns a default instance rather than null
     * when unset, so reading it needs no null check.
     */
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
    /**
     * The bytes are stored exactly as passed, because this class neither builds nor encodes them.
     */
    var piiBytes: com.google.protobuf.ByteString
        @kotlin.jvm.JvmName("getPiiBytes")
        get() = builder.getPiiBytes()
        @kotlin.jvm.JvmName("setPiiBytes")
        set(value) {
            builder.setPiiBytes(value)
        }
    var adSource: kotlin.String
        @kotlin.jvm.JvmName("getAdSource")
        get() = builder.getAdSource()
        @kotlin.jvm.JvmName("setAdSource")
        set(value) {
            builder.setAdSource(value)
        }
    var testMode: kotlin.Boolean
        @kotlin.jvm.JvmName("getTestMode")
        get() = builder.getTestMode()
        @kotlin.jvm.JvmName("setTestMode")
        set(value) {
            builder.setTestMode(value)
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
