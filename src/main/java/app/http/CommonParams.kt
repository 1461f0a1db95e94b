/*
 * Builds the device and app fields sent with requests and signs them. signParams calls
 * buildCommonParams, which fills each null field with a value read at call time from the device,
 * SessionStore or WebSettings. It then merges in the caller's params, hashes the sorted pairs with
 * secretKey into a sign entry, and can URL-encode the values. Builder only gathers constructor
 * values.
 */
package app.http

import android.content.res.Resources
import android.webkit.WebSettings
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import java.net.URLEncoder
import java.util.Locale
import java.util.TimeZone
import java.util.TreeMap
import java.util.UUID

class CommonParams private constructor(
    /*请求id,随机唯一标识*/
    private val requestId: String?,
    /*请求时间戳 毫秒时间戳*/
    private val timestamp: String?,
    /*当前应用包名*/
    private val appPackage: String?,
    /*App version*/
    private val appVersionCode: String?,
    /*手机设备id*/
    private val deviceId: String?,
    /*安卓原生设备id*/
    private val androidId: String?,
    /*OAID 匿名设备标识符*/
    private val oaid: String?,
    /*屏幕宽度 单位dp*/
    private val screenWidth: String?,
    /*当前界面使用语言*/
    private val language: String?,
    /*操作系统*/
    private val osName: String?,
    /*AndroidSDK Api等级*/
    private val osVersion: String?,
    /*操作系统版本详情*/
    private val osVersionDetail: String?,
    /*制造商名称*/
    private val manufacturer: String?,
    /*品牌*/
    private val brand: String?,
    /*型号*/
    private val model: String?,
    /*屏幕高度 单位dp*/
    private val screenHeight: String?,
    /*屏幕方向*/
    private val screenOrientation: String?,
    /*网络类型*/
    private val networkType: String?,
    /*时区偏移量*/
    private val timezoneOffset: String?,
    /*来源*/
    private val referrer: String?,
    /*应用渠道*/
    private val channel: String?,
    /*深度链接*/
    private val deepLink: String?,
    /*协议版本*/
    private val protocolVersion: String?,
    /*用户id*/
    private val userId: String?,
    /*屏幕密度*/
    private val screenDensity: String?,
    /*推广来源*/
    private val promoSource: String? = null,
    /*签名*/
    private val signature: String? = null
) {
    private val sessionStore get() = SessionStore

    /**
     * Computed on every access. If WebSettings throws, the http.agent system property is used, or
     * an empty string, which signParams later drops.
     */
    private val userAgent
        get() = try {
            WebSettings.getDefaultUserAgent(Utils.getApp())
        } catch (e: Exception) {
            System.getProperty("http.agent") ?: ""
        }

    /**
     * Defaults are read on every call, so rid gets a new UUID and ts the current time each time
     * unless they were set. nt removes the first eight characters of the enum name, so
     * NETWORK_WIFI becomes wifi. tzoff divides the millisecond offset down to whole hours,
     * truncating: an offset of 19,800,000 ms gives 5. The sw and sh values are pixel sizes
     * converted to dp.
     */
    private fun buildCommonParams(): Map<String, String> = mapOf(
        "rid" to (requestId ?: UUID.randomUUID().toString()),
        "ts" to (timestamp ?: System.currentTimeMillis().toString()),
        "app" to (appPackage ?: AppUtils.getAppPackageName()),
        "avc" to (appVersionCode ?: AppUtils.getAppVersionCode().toString()),
        "did" to (deviceId ?: SessionStore.resolveDid()),
        "andid" to (androidId ?: DeviceUtils.getAndroidID()),
        "oaid" to (oaid ?: ""),
        "sw" to (screenWidth ?: ConvertUtils.px2dp(ScreenUtils.getScreenWidth().toFloat()).toString()),
        "lang" to (language ?: sessionStore.getLang2()),
        "os" to (osName ?: "android"),
        "osv" to (osVersion ?: DeviceUtils.getSDKVersionCode().toString()),
        "osvs" to (osVersion ?: DeviceUtils.getSDKVersionName().toString()),
        "mfr" to (manufacturer ?: DeviceUtils.getManufacturer()),
        "brand" to (brand ?: android.os.Build.BRAND),
        "model" to (model ?: DeviceUtils.getModel()),
        "sh" to (screenHeight ?: ConvertUtils.px2dp(ScreenUtils.getScreenHeight().toFloat()).toString()),
        "so" to (screenOrientation
            ?: (if (ScreenUtils.isLandscape()) "landscape" else "portrait")),
        "nt" to (networkType
            ?: NetworkUtils.getNetworkType().name.substring(8).lowercase(Locale.ENGLISH)),
        "tzoff" to (timezoneOffset
            ?: (TimeZone.getDefault()
                .getOffset((System.currentTimeMillis())) / 60 / 60 / 1000).toString()),
        "rf" to (referrer ?: sessionStore.getReferrer2()),
        "chn" to (channel ?: ""),
        "dl" to (deepLink ?: sessionStore.getDl2()),
        "pvc" to (protocolVersion ?: "2"),
        "uid" to (userId ?: SessionStore.resolveUid()),
        "dpi" to (screenDensity ?: Resources.getSystem().displayMetrics.densityDpi.toString()),
        "cookies" to sessionStore.getCookies2(),
        "did_type" to sessionStore.getDidType2(),
        "wua" to userAgent
    )

    /**
     * Shorthand that always URL-encodes the non-sign values.
     */
    fun signParams(params: Map<String, String>, secretKey: String): Map<String, String> =
        signParams(params, secretKey, true)

    /**
     * Returns the merged parameters plus a sign entry. A new map is built on each call.
     */
    fun signParams(
        params: Map<String, String> = emptyMap(), secretKey: String, encode: Boolean = true
    ): Map<String, String> = buildCommonParams().filterValuesTo(LinkedHashMap<String, String>()) {
        // Empty common values, such as the oaid and chn defaults, are removed before the caller's
        // params are added. Caller entries replace common ones with the same key and are kept even
        // when empty.
        it.isNotEmpty()
    }.toMutableMap().apply {
        putAll(params)
    }.let { sortParams ->
        buildString {
            // TreeMap sorts keys in natural String order, so the signed text does not depend on
            // map order. For example, {ts=5, app=x} gives &app=x&ts=5 before the leading & is cut.
            for ((key, value) in TreeMap(sortParams)) {
                append("&").append(key).append("=").append(value)
            }
        }.substring(1).let {
            // The hash covers the raw, unencoded values and is returned as lowercase hex.
            EncryptUtils.encryptMD5ToString(it, secretKey).lowercase(Locale.ENGLISH)
        }.let { sign ->
            sortParams.apply {
                // sign is added after hashing. A sign key passed in params would already be in the
                // hashed text and is overwritten here.
                put("sign", sign)
            }
        }
    }.mapValuesTo(LinkedHashMap<String, String>()) { (s, s2) ->
            if (s == "sign") s2 else
                if (encode) URLEncoder.encode(s2, "UTF-8")
                else s2
        }.toMutableMap()

    /**
     * Collects constructor values. build passes them in order and leaves promoSource and signature
     * at their null defaults.
     */
    class Builder {
        private var requestId: String? = null
        private var timestamp: String? = null
        private var appPackage: String? = null
        private var appVersionCode: String? = null
        private var deviceId: String? = null
        private var androidId: String? = null
        private var oaid: String? = null
        private var screenWidth: String? = null
        private var networkType: String? = null
        private var language: String? = null
        private var osName: String? = null
        private var osVersion: String? = null
        private var osVersionDetail: String? = null
        private var manufacturer: String? = null
        private var brand: String? = null
        private var model: String? = null
        private var screenHeight: String? = null
        private var screenOrientation: String? = null
        private var timezoneOffset: String? = null
        private var referrer: String? = null
        private var channel: String? = null
        private var deepLink: String? = null
        private var protocolVersion: String? = null
        private var userId: String? = null
        private var screenDensity: String? = null

        fun build() = CommonParams(
            requestId,
            timestamp,
            appPackage,
            appVersionCode,
            deviceId,
            androidId,
            oaid,
            screenWidth,
            language,
            osName,
            osVersion,
            osVersionDetail,
            manufacturer,
            brand,
            model,
            screenHeight,
            screenOrientation,
            networkType,
            timezoneOffset,
            referrer,
            channel,
            deepLink,
            protocolVersion,
            userId,
            screenDensity
        )

    }
}

/** Copies the entries whose value matches [predicate] into [destination]. */
private inline fun <K, V, M : MutableMap<in K, in V>> Map<out K, V>.filterValuesTo(
    destination: M, predicate: (V) -> Boolean
): M = filterTo(destination) { predicate(it.value) }
