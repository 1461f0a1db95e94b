package analytics.revenue

import android.net.Uri
import app.http.ApiCall
import app.http.ApiResponse
import app.http.Callback
import app.http.HttpMethod
import app.http.HttpRequest
import app.http.RequestBody.Companion.toRequestBody
import app.http.RequestParams

object PostRequester {
    fun postParams(path: String, param: Map<String, String>, callback: Callback<ApiResponse<Any>>) {
        // The path is appended as an encoded segment of the configured base URL.
        val uri = Uri.withAppendedPath(Uri.parse(RevenueTracker.getConfig().getBaseUrl()), path).toString()
        val signParams = RequestParams.Builder().build()
        // The body carries the params signed with the configured secret key.
        val body = signParams.sign(param, RevenueTracker.getConfig().getSecretKey()).toRequestBody()
        val request = HttpRequest.Builder()
            .url(uri)
            .method(HttpMethod.POST)
            .body(body)
            .build()
        ApiCall.newCall(request).execute(Any::class.java, callback)
    }
}
