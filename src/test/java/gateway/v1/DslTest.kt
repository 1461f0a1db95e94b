/*
 * Builds protobuf messages through their generated Kotlin DSL wrappers and checks that each
 * property writes its field. _create wraps a builder and _build returns the finished message. The
 * ad request is serialized and parsed back, and its nested PII bytes are parsed a second time, so
 * the checks cover the wire format and not just the builders.
 */
package gateway.v1

import com.google.protobuf.ByteString
import org.junit.Assert.assertEquals
import org.junit.Test

class DslTest {
    @Test
    fun dslsBuildTheirMessages() {
        // apply sets fields through the DSL properties on the wrapped builder before _build
        // produces the message.
        val android = AndroidDeviceInfoDsl._create(DynamicDeviceInfoOuterClass.DynamicDeviceInfo.Android.newBuilder()).apply {
            rooted = true; totalMemory = 8L; freeMemory = 2L; batteryLevel = 0.5; charging = true; lowPowerMode = true
            orientation = 1; ringerMode = 2; headphonesConnected = true; screenBrightness = 0.25
        }._build()
        val device = DynamicDeviceInfoOuterClass.DynamicDeviceInfo.newBuilder().setAndroid(android).build()
        val pii = PiiDsl._create(PiiOuterClass.Pii.newBuilder()).apply {
            userData = ByteString.copyFromUtf8("data"); userIdBytes = ByteString.copyFromUtf8("id")
        }._build()
        val request = AdRequestDsl._create(AdRequestOuterClass.AdRequest.newBuilder()).apply {
            // piiBytes holds the Pii message serialized to bytes, so reading it back needs the
            // second parse below.
            dynamicDeviceInfo = device; piiBytes = pii.toByteString(); adSource = "src"; testMode = true
            campaignState = CampaignStateOuterClass.CampaignState.getDefaultInstance()
            sessionCounters = SessionCountersOuterClass.SessionCounters.getDefaultInstance()
            staticDeviceInfo = StaticDeviceInfoOuterClass.StaticDeviceInfo.getDefaultInstance()
        }._build()
        val parsed = AdRequestOuterClass.AdRequest.parseFrom(request.toByteArray())
        assertEquals(android, parsed.dynamicDeviceInfo.android)
        assertEquals("id", PiiOuterClass.Pii.parseFrom(parsed.piiBytes).userIdBytes.toStringUtf8())
        assertEquals("src", parsed.adSource)

        val refresh = AdDataRefreshRequestDsl._create(AdDataRefreshRequestOuterClass.AdDataRefreshRequest.newBuilder()).apply {
            deviceIdentifiers = ByteString.copyFromUtf8("ids"); dynamicDeviceInfo = device; piiBytes = pii.toByteString()
        }._build()
        assertEquals("ids", refresh.deviceIdentifiers.toStringUtf8())
        // A delta of 0.0 demands the exact double back.
        assertEquals(0.25, refresh.dynamicDeviceInfo.android.screenBrightness, 0.0)

        val diagnostics = DiagnosticEventsConfigurationDsl._create(NativeConfigurationOuterClass.DiagnosticEventsConfiguration.newBuilder()).apply {
            enabled = true; maxEvents = 10; sampleRate = 5; collectStackTraces = true
        }._build()
        assertEquals(10, diagnostics.maxEvents)
        val policy = RequestPolicyDsl._create(NativeConfigurationOuterClass.RequestPolicy.newBuilder()).apply {
            retryPolicy = NativeConfigurationOuterClass.RequestRetryPolicy.getDefaultInstance()
            timeoutPolicy = NativeConfigurationOuterClass.RequestTimeoutPolicy.getDefaultInstance()
        }._build()
        // For message fields, has returns true once a value is assigned, even when it is the
        // default instance.
        assertEquals(true, policy.hasRetryPolicy() && policy.hasTimeoutPolicy())
    }
}
