/*
 * Exposes this object to the page in a LambdaWebView as the JavaScript global lambdaweb and relays
 * the page's ad and analytics reports to native callbacks. attach must run first, because it
 * stores the view and registers the interface; before that, showAd does nothing. Each of the six
 * ad methods builds a Bundle from its arguments and a revenue figure taken from the view's mH5URL.
 * It passes that Bundle with a Status to either the view's show callback or its load callback.
 * logEvent instead turns a JSON payload into a Bundle for the event callback held by
 * WebConfigProvider.
 */
package app.webbridge

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import com.blankj.utilcode.util.GsonUtils
import com.lambda.web.model.Status
import web.config.WebConfigProvider
import androidx.core.os.bundleOf
import org.json.JSONObject
import web.view.LambdaWebView
import java.io.Serializable

class AdWebBridge {

    /**
     * Only attach sets this, and every method reads it on each call, so a null view or a null
     * callback silently drops the report.
     */
    private var lambdaWebView: LambdaWebView? = null

    @SuppressLint("JavascriptInterface")
    fun attach(lambdaWebView: LambdaWebView) {
        this.lambdaWebView = lambdaWebView
        // Only methods marked @JavascriptInterface can be called from the page, and the object
        // becomes visible to scripts once the view next loads a page.
        lambdaWebView.addJavascriptInterface(this, "lambdaweb")
    }

    /**
     * The evaluation result is discarded, so native code learns the outcome only if the page later
     * calls one of this bridge's methods.
     */
    fun showAd(scene: String) {
        // scene is passed as a quoted JS string literal
        lambdaWebView?.evaluateJavascript("javascript:window.AndroidInterface.showAd(${JSONObject.quote(scene)})") {
            // result is ignored
        }
    }

    /**
     * The WebView calls this on a background thread rather than the UI thread, so mShowCallback
     * runs on that thread too. Revenue is ecpm divided by 1000: an ecpm of 12.0 gives 0.012, and a
     * missing mH5URL or ecpm gives 0.0.
     */
    @JavascriptInterface
    fun show(
        adSource: String?,//渠道名称
        adTypeAlias: String?,//广告类型
        sceneAlias: String?,//广告场景
        code: Int?,//错误码
        errMsg: String?,//错误信息
        medSource: String?//媒介
    ) {
        // bundleOf stores null arguments as null entries instead of dropping the keys, so
        // receivers see all seven keys on every report.
        lambdaWebView?.mShowCallback?.invoke(
            Status.AdShow, bundleOf(
                "revenue" to (lambdaWebView?.mH5URL?.ecpm ?: 0.0) / 1000,
                "ad_source" to adSource,
                "ad_type_alias" to adTypeAlias,
                "scene_alias" to sceneAlias,
                "code" to code,
                "err_msg" to errMsg,
                "med_source" to medSource


            )
        )
    }

    /**
     * The payload is identical to show except for the AdShowFail status, and revenue is still
     * derived from ecpm.
     */
    @JavascriptInterface
    fun showfail(
        adSource: String?,//渠道名称
        adTypeAlias: String?,//广告类型
        sceneAlias: String?,//广告场景
        code: Int?,//错误码
        errMsg: String?,//错误信息
        medSource: String?//媒介
    ) {
        lambdaWebView?.mShowCallback?.invoke(
            Status.AdShowFail, bundleOf(
                "revenue" to (lambdaWebView?.mH5URL?.ecpm ?: 0.0) / 1000,
                "ad_source" to adSource,
                "ad_type_alias" to adTypeAlias,
                "scene_alias" to sceneAlias,
                "code" to code,
                "err_msg" to errMsg,
                "med_source" to medSource

            )
        )
    }

    /**
     * load, loadfail and fill go to mLoadCallback instead of mShowCallback, so a listener set on
     * one callback never sees the other's events.
     */
    @JavascriptInterface
    fun load(
        adSource: String?,//渠道名称
        adTypeAlias: String?,//广告类型
        sceneAlias: String?,//广告场景
        code: Int?,//错误码
        errMsg: String?,//错误信息
        medSource: String?//媒介
    ) {
        lambdaWebView?.mLoadCallback?.invoke(
            Status.AdLoad, bundleOf(
                "revenue" to (lambdaWebView?.mH5URL?.ecpm ?: 0.0) / 1000,
                "ad_source" to adSource,
                "ad_type_alias" to adTypeAlias,
                "scene_alias" to sceneAlias,
                "code" to code,
                "err_msg" to errMsg,
                "med_source" to medSource

            )
        )
    }

    @JavascriptInterface
    fun loadfail(
        adSource: String?,//渠道名称
        adTypeAlias: String?,//广告类型
        sceneAlias: String?,//广告场景
        code: Int?,//错误码
        errMsg: String?,//错误信息
        medSource: String?//媒介
    ) {
        lambdaWebView?.mLoadCallback?.invoke(
            Status.AdLoadFail, bundleOf(
                "revenue" to (lambdaWebView?.mH5URL?.ecpm ?: 0.0) / 1000,
                "ad_source" to adSource,
                "ad_type_alias" to adTypeAlias,
                "scene_alias" to sceneAlias,
                "code" to code,
                "err_msg" to errMsg,
                "med_source" to medSource

            )
        )
    }

    /**
     * AdFill travels on the load callback, not the show callback.
     */
    @JavascriptInterface
    fun fill(
        adSource: String?,//渠道名称
        adTypeAlias: String?,//广告类型
        sceneAlias: String?,//广告场景
        code: Int?,//错误码
        errMsg: String?,//错误信息
        medSource: String?//媒介
    ) {
        lambdaWebView?.mLoadCallback?.invoke(
            Status.AdFill, bundleOf(
                "revenue" to (lambdaWebView?.mH5URL?.ecpm ?: 0.0) / 1000,
                "ad_source" to adSource,
                "ad_type_alias" to adTypeAlias,
                "scene_alias" to sceneAlias,
                "code" to code,
                "err_msg" to errMsg,
                "med_source" to medSource

            )
        )
    }

    /**
     * AdClose goes through mShowCallback, together with AdShow and AdShowFail.
     */
    @JavascriptInterface
    fun close(
        adSource: String?,//渠道名称
        adTypeAlias: String?,//广告类型
        sceneAlias: String?,//广告场景
        code: Int?,//错误码
        errMsg: String?,//错误信息
        medSource: String?//媒介
    ) {
        lambdaWebView?.mShowCallback?.invoke(
            Status.AdClose, bundleOf(
                "revenue" to (lambdaWebView?.mH5URL?.ecpm ?: 0.0) / 1000,
                "ad_source" to adSource,
                "ad_type_alias" to adTypeAlias,
                "scene_alias" to sceneAlias,
                "code" to code,
                "err_msg" to errMsg,
                "med_source" to medSource

            )
        )
    }

    /**
     * This works even without attach, because the callback comes from WebConfigProvider and not
     * from the web view.
     */
    @JavascriptInterface
    fun logEvent(
        eventName: String?,
        json: String?
    ) {

        // A null json is treated as "{}" and gives an empty map. Gson turns JSON numbers into
        // Double here, so {"level":3} yields level = 3.0.
        @Suppress("UNCHECKED_CAST")
        val map: Map<String, Any>? =
            GsonUtils.fromJson(json ?: "{}", GsonUtils.getMapType(String::class.java, Any::class.java))

        val p = bundleOf("eventName" to eventName).apply {
            // Entries are added after eventName, so a JSON key named "eventName" replaces it. A
            // value that is not Serializable is stored as null under its key.
            map?.forEach { (k, v) -> putSerializable(k, v as? Serializable) }
        }
        WebConfigProvider.getEventCallback()?.invoke(
            Status.Event,
            p
        )
    }


}
