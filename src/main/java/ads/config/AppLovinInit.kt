/*
 * Starts the AppLovin SDK with the given key, using "max" as the mediation provider, and always
 * calls the caller's onInit callback, even when the key is empty. In debug builds the work moves
 * to a background thread. That thread reads the advertising id for AppLovin test devices and
 * derives an AdMob test device id before calling onInit. The appLovinSdk field is set only by
 * initSdk, so it must not be read before init has run with a non-empty key.
 */
package ads.config

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import ads.core.AdSdk
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class AppLovinInit private constructor() {
    lateinit var appLovinSdk: AppLovinSdk

    private fun initWithTestDevices(
        context: Context,
        settings: AppLovinSdkSettings,
        sdkKey: String?,
        onInit: () -> Unit
    ) {
        try {
            // Play services' advertising id lookup blocks and must not run on the main thread,
            // which is why init starts this method on its own Thread.
            val idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            val advertisingId = idInfo.id
            val isLimitAdTrackingEnabled = idInfo.isLimitAdTrackingEnabled

            Log.d("LambdaApplovinInit", "Advertising ID: $advertisingId")
            Log.d("LambdaApplovinInit", "Limit Ad Tracking: $isLimitAdTrackingEnabled")

            // 设置测试设备的 Advertising ID
            settings.setTestDeviceAdvertisingIds(listOf(advertisingId))

            // Test ids go into settings first because AppLovinSdk.getInstance receives them when
            // the SDK is created.
            initSdk(context, sdkKey, settings)

            // AdMob expects the uppercase MD5 hex of ANDROID_ID as its test device id, so md5Hex
            // turns it into 32 uppercase hex characters.
            val deviceId =
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                    .md5Hex().uppercase()
            Log.d("LambdaApplovinInit", "admob deviceId: $deviceId")
            val testDeviceIds = listOf(deviceId)
            val configuration =
                RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
            MobileAds.setRequestConfiguration(configuration)

            // In debug builds onInit runs on the background thread, not the caller's thread.
            onInit()
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed lookup still starts the SDK, only without the test device ids.
            if (!::appLovinSdk.isInitialized) initSdk(context, sdkKey, settings)
            onInit()
        }
    }

    private fun initSdk(context: Context, sdkKey: String?, settings: AppLovinSdkSettings) {
        appLovinSdk = AppLovinSdk.getInstance(sdkKey, settings, context)
        appLovinSdk.mediationProvider = "max"
        // initializeSdk finishes asynchronously, so onInit calls that follow initSdk do not wait
        // for onSdkReady.
        appLovinSdk.initializeSdk { onSdkReady(it) }
    }

    private fun onSdkReady(configuration: AppLovinSdkConfiguration) {
        Log.d("LambdaAd", "ad is success ")
    }

    fun init(context: Context, sdkKey: String?, noInitDelay: Boolean, onInit: () -> Unit) {
        if (TextUtils.isEmpty(sdkKey)) {
            onInit()
            return
        }

        val settings = AppLovinSdkSettings(context)


        // Only sets the zero-delay parameter when asked; otherwise AppLovin keeps its own default
        // initialization delay.
        if (noInitDelay) {
            settings.setExtraParameter("initialization_delay_ms", "0")
        }
        if (AdSdk.instance.isDebug()) {
            Thread { initWithTestDevices(context, settings, sdkKey, onInit) }.start()
        } else {
            initSdk(context, sdkKey, settings)
            onInit()
        }
    }


    /**
     * Returns an empty string if the MD5 algorithm is unavailable.
     */
    fun String.md5Hex(): String {
        var result = ""
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(this.toByteArray(Charsets.UTF_8))
            val bs = digest.digest()
            val stringBuffer = StringBuffer()
            for (i in bs.indices) {
                // Masking with 0xFF stops negative bytes from sign-extending. Padding to two
                // digits keeps every byte the same width, so a byte of 10 gives "0a" rather than
                // "a".
                var hexString = Integer.toHexString(bs[i].toInt() and 0xFF)
                while (hexString.length < 2) {
                    hexString = "0$hexString"
                }
                stringBuffer.append(hexString)
            }
            result = stringBuffer.toString()
        } catch (_: NoSuchAlgorithmException) {
        }
        return result;
    }

    companion object {
        val instance = AppLovinInit()
    }
}
