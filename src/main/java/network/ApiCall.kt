/*
 * Sends an HTTP request and adapts its raw response to a typed callback. create wraps a request.
 * send hands the request to an HttpExecutor along with a ResponseCallback, which forwards start
 * and error events and, on success, parses a JSON body into T. An exception thrown during send
 * itself becomes an ApiException with code -1.
 */
package network

import app.http.ApiException
import app.http.Callback
import app.http.HttpException
import app.http.HttpExecutor
import app.http.HttpRequest as Request
import app.http.HttpResponse as Response

class ApiCall private constructor(private val request: Request) {

    fun <T> send(type: Class<T>, callback: Callback<T>) {
        try {
            HttpExecutor.create(request).execute(ResponseCallback(callback, type) )
        } catch(e: Exception){
            callback.onError(ApiException(-1, e.message))
        }
    }

    class ResponseCallback<T>(val callback: Callback<T>, val type: Class<T>) : Callback<Response>{

        override fun onError(e: ApiException) {
            callback.onError(e)
        }

        override fun onStart() {
            callback.onStart()
        }

        override fun onSuccess(t: Response) {

            if(t.isSuccessful()){

                // The match is on the whole string, ignoring case, so the content type must be
                // exactly application/json.
                if(t.contentType.equals("application/json", true)){

                    val o = t.parse<T>(type)
                    callback.onSuccess(o)
                } else {
                    callback.onError(HttpException(-1, ""))
                }

            } else {
                // Uses the response's own error if it has one; otherwise builds an error from the
                // status code and message.
                callback.onError(t.error ?: HttpException(t.code, t.message) )
            }
        }
    }

    companion object {
        fun create(request: Request): ApiCall { return ApiCall(request) }
    }
}
