/*
 * Puts one WebView at a time into a container and loads the URL from WebConfigProvider.h5URL.
 * attach first drops any earlier view, then wires the callbacks, attaches the ad bridge and adds
 * the view, and only then starts loading. detach removes and destroys the view and clears its
 * callbacks, so WebView events that arrive late go nowhere. Every status carries one Bundle that
 * holds the page's url.
 */
package webgame

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import app.webbridge.AdWebBridge
import com.lambda.web.model.Status
import web.config.WebConfigProvider
import web.view.LambdaWebView

/**
 * Shows the H5 page of the web config in a container. Load statuses go to WebConfigProvider's
 * event callback, Shown and Close to the callback given to attach.
 */
object WebModule {

    /**
     * The attached view, or null before attach and after detach.
     */
    private var webView: LambdaWebView? = null

    /**
     * Replaces any page attached before. Load is reported before loading, then one of LoadSucceed
     * and LoadFailed; LoadFailed at once when there is no URL.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun attach(container: ViewGroup, callback: (Status, Bundle) -> Unit) {
        detach()
        val h5 = WebConfigProvider.h5URL
        // One Bundle is built here and shared by every status of this page; with no config its url
        // entry is null.
        val data = bundleOf("url" to h5?.url)
        val view = LambdaWebView(container.context).apply {
            mShowCallback = callback
            // Read once at attach, so a callback set by a later init does not reach this view.
            mLoadCallback = WebConfigProvider.getEventCallback()
            mH5URL = h5
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                // Kept per page so that only one result is reported: a main-frame error followed
                // by onPageFinished gives LoadFailed alone, and a second onPageFinished adds
                // nothing.
                private var reported = false

                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    // Errors in sub-resources are ignored; only the main document decides whether
                    // the load failed.
                    if (request.isForMainFrame && !reported) {
                        reported = true
                        // mLoadCallback is the LambdaWebView's field, so once detach nulls it this
                        // reports nothing.
                        mLoadCallback?.invoke(Status.LoadFailed, data)
                    }
                }

                override fun onPageFinished(view: WebView, url: String?) {
                    if (!reported) {
                        reported = true
                        mLoadCallback?.invoke(Status.LoadSucceed, data)
                    }
                }
            }
            // The page closes itself with window.close().
            webChromeClient = object : WebChromeClient() {
                override fun onCloseWindow(window: WebView) {
                    mShowCallback?.invoke(Status.Close, data)
                }
            }
        }
        // The bridge is seen only by pages loaded after it is attached.
        AdWebBridge().attach(view)
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView = view
        // Load goes out before loadUrl so that it always comes before the client's result; if init
        // never ran, the callback is null and no load status is sent at all.
        view.mLoadCallback?.invoke(Status.Load, data)
        val url = h5?.url
        // When h5URL is still null, for example because attach ran before the config fetch
        // completed, LoadFailed follows Load at once and no page is loaded.
        if (url == null) view.mLoadCallback?.invoke(Status.LoadFailed, data) else view.loadUrl(url)
        // Shown is sent even when the load has already failed.
        callback(Status.Shown, data)
    }

    fun detach() {
        webView?.apply {
            (parent as? ViewGroup)?.removeView(this)
            // Cleared before destroy so that client callbacks arriving after detach report
            // nothing.
            mShowCallback = null
            mLoadCallback = null
            destroy()
        }
        webView = null
    }
}
