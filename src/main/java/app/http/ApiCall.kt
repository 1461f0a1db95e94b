/*
 * Wraps HttpExecutor so the caller receives a parsed ApiResponse<T>. A response reaches onSuccess
 * only if it is successful, typed as JSON and reports success, and every other outcome goes to
 * onError.
 */
package app.http

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils

class ApiCall private constructor(private val request: HttpRequest) {

    fun <T> execute(type: Class<T>, callback: Callback<ApiResponse<T>>) {
        // Only exceptions thrown while creating or starting the request are caught here, with code
        // -1; later failures reach the callback through AdaptedCallback.
        try {
            HttpExecutor.create(request).execute(AdaptedCallback(callback, this, type))
        } catch (e: Exception) {
            callback.onError(ApiException(-1, e.message))
        }
    }

    private class AdaptedCallback<T>(
        private val callback: Callback<ApiResponse<T>>,
        private val apiCall: ApiCall,
        private val type: Class<T>
    ) : Callback<HttpResponse> {

        override fun onStart() {
            callback.onStart()
        }

        override fun onSuccess(t: HttpResponse) {
            LogUtils.i(apiCall.javaClass.name, "onResponse response: $t")

            if (!t.isSuccessful()) {
                callback.onError(t.error ?: HttpException(t.code, t.message))
                return
            }

            // The content type must equal application/json, ignoring case, so a value that carries
            // parameters such as a charset fails this check.
            if (!t.contentType.equals("application/json", true)) {
                callback.onError(HttpException(-1, ""))
                return
            }

            // GsonUtils.getType builds the parameterized type ApiResponse<T> from the runtime
            // class, because T itself is erased.
            val res = t.parse<ApiResponse<T>>(
                GsonUtils.getType(ApiResponse::class.java, type)
            )
            LogUtils.i(apiCall.javaClass.name, "res: $res")

            if (res.isSuccess()) {
                // The login flag and cookies are saved before onSuccess, so the callback already
                // sees the updated session.
                res.isLogin?.let { SessionStore.setLogin2(it) }
                res.cookies?.let { SessionStore.mergeCookies(it) }
                callback.onSuccess(res)
            } else {
                callback.onError(ServerException(res.code, res.message))
            }
        }

        override fun onError(error: ApiException) {
            callback.onError(error)
        }
    }

    companion object {
        fun newCall(request: HttpRequest): ApiCall = ApiCall(request)
    }
}
