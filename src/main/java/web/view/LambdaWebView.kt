/*
 * A WebView that carries its page's H5URL and two nullable status callbacks, which WebModule sets
 * on attach and clears on detach.
 */
package web.view

import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import com.lambda.web.model.Status
import web.config.H5URL

/**
 * The web module's WebView: the page's ad and load statuses go to its two callbacks.
 */
class LambdaWebView(context: Context) : WebView(context) {
    var mShowCallback: ((Status, Bundle) -> Unit)? = null
    var mLoadCallback: ((Status, Bundle) -> Unit)? = null
    var mH5URL: H5URL? = null
}
