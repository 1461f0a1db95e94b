/*
 * Wraps a finished HTTP exchange, holding its status, headers and raw body, with helpers to check
 * the status and decode the body as JSON.
 */
package app.http

import java.lang.reflect.Type

data class HttpResponse(
    private val request: HttpRequest,
    val code: Int,
    val message: String,
    val contentType: String,
    val headers: Map<String, List<String>>,
    private val responseBody: ResponseBody,
) {
    companion object

    /**
     * Any 2xx code counts, so 204 succeeds and 304 does not.
     */
    fun isSuccessful() = code in 200 until 300

    /**
     * For non-2xx codes, a new HttpException is built on every read.
     */
    val error: HttpException? get() {
        return if (isSuccessful()) null else HttpException(code, message)
    }

    fun <T> parse(type: Type, charset: String = "utf-8"): T {
        return responseBody.fromJson(type, charset)
    }

    override fun toString(): String =
        "Response(request=$request, code=$code, message=$message, contentType=$contentType, headers=$headers, responseBody=$responseBody)"
}
