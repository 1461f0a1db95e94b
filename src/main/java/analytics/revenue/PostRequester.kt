/*
 * Sends a signed POST: the path is appended to the configured base URL, and the parameters are
 * signed with the configured secret key to form the body. The response goes to the caller's
 * callback as an ApiResponse of Any.
 */
package analytics.revenue

import android.net.Uri
import app.http.ApiCall
import app.http.ApiResponse
import app.http.Callback
import app.http.HttpMethod
import app.http.HttpRequest
import app.http.RequestBody
import app.http.CommonParams as RequestParams

object PostRequester {
    fun postParams(path: String, param: Map<String, String>, callback: Callback<ApiResponse<Any>>) {
        val uri = Uri.withAppendedPath(Uri.parse(RevenueTracker.getConfig().baseUrl), path).toString()
        val signParams = RequestParams.Builder().build()
        val body = RequestBody.create(signParams.signParams(param, RevenueTracker.getConfig().secretKey))
        val request = HttpRequest.Builder()
            .url(uri)
            .method(HttpMethod.POST)
            .body(body)
            .build()
        ApiCall.newCall(request).execute(Any::class.java, callback)
    }
}
