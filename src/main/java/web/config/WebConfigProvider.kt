/*
 * Keeps two process-wide values for the web module: the event callback given to init, and the
 * H5URL parsed from a remote config string that init starts fetching. WebModule reads both when it
 * attaches a page, so init must run before attach.
 */
package web.config

import android.app.Application
import android.os.Bundle
import app.webbridge.RemoteConfigHelper
import com.lambda.web.model.InitParam
import com.lambda.web.model.Status
import json.JsonUtils

/**
 * Holds the web module's config and the app-wide callback for the statuses and page events.
 */
object WebConfigProvider {

    private var eventCallback: ((Status, Bundle) -> Unit)? = null

    /**
     * Parsed from the config's JSON once it has been fetched; null until then or when it is not
     * valid JSON.
     */
    var h5URL: H5URL? = null
        private set

    /**
     * The defaults come from param.resourceId; the value of param.key is read when the fetch
     * completes.
     */
    @JvmStatic
    fun init(app: Application, param: InitParam, callback: (Status, Bundle) -> Unit) {
        eventCallback = callback
        // The fetch answers later, so h5URL stays null until this callback runs, and readers must
        // handle that.
        RemoteConfigHelper.fetchString(param.key, param.resourceId) { json ->
            h5URL = JsonUtils.fromJson(json, H5URL::class.java)
        }
    }

    fun getEventCallback() = eventCallback
}
