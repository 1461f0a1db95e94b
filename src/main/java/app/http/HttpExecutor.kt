/*
 * Performs one request with HttpURLConnection on the ThreadUtils IO pool. execute calls onStart on
 * the caller's thread, then a RequestRunnable builds the connection, sends headers and body, reads
 * the whole response into memory and wraps it in an HttpResponse. HTTPS connections take their
 * socket factory and hostname verifier from SslHelper.
 */
package app.http

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ThreadUtils
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class HttpExecutor private constructor(private val request: HttpRequest) {

    private var connection: HttpURLConnection? = null

    private fun buildConnection(request: HttpRequest): HttpURLConnection {
        val connection = URL(request.url).openConnection() as HttpURLConnection
        if (connection is HttpsURLConnection) {
            connection.sslSocketFactory = SslHelper.sslSocketFactory
            connection.hostnameVerifier = SslHelper.hostnameVerifier
        }

        if (request.method == HttpMethod.POST) {
            connection.doInput = true
            connection.doOutput = true
        }
        connection.requestMethod = request.method.name
        // Both timeouts are in milliseconds, so 20 * 1000 gives 20 seconds each.
        connection.connectTimeout = 20 * 1000
        connection.readTimeout = 20 * 1000
        connection.instanceFollowRedirects = true

        // Headers must be set before writeBody, because opening the output stream connects, and
        // setRequestProperty throws IllegalStateException after that.
        applyHeaders(connection, request)
        writeBody(connection, request)
        return connection
    }

    private fun applyHeaders(connection: HttpURLConnection, request: HttpRequest) {
        request.headers.forEach { entry ->
            connection.setRequestProperty(entry.key, entry.value)
        }
    }

    private fun writeBody(connection: HttpURLConnection, request: HttpRequest) {
        val contentType = request.body?.contentType
        if (contentType != null) {
            connection.setRequestProperty("content-type", contentType)
        }

        // A missing body gives 0, and only a positive length sets a content-length header.
        val size = request.body?.contentLength ?: 0L

        if (size > 0) {
            connection.setRequestProperty("content-length", request.body?.contentLength.toString())
        }

        // With no body stream the method ends here, after any headers set above.
        val body = request.body?.stream ?: return

        connection.outputStream.buffered().use { os ->
            val buf = ByteArray(8192)
            var n: Int
            // Copies the body in 8 KB chunks until read returns -1; n is the number of bytes
            // filled by each read.
            while (body.read(buf).also { n = it } != -1) {
                os.write(buf, 0, n)
            }
            os.flush()
        }
    }

    /**
     * Runs on the ThreadUtils.getIoPool() executor; every outcome, including thrown exceptions, is handed to the
     * callback through ThreadUtils.runOnUiThread.
     */
    private inner class RequestRunnable(private val callback: Callback<HttpResponse>) : Runnable {

        override fun run() {
            try {
                val connection = buildConnection(request)
                setConnection(connection)
                connection.connect()

                val status = connection.responseCode
                val message = connection.responseMessage
                val content: String = connection.contentType ?: ""
                val headers = connection.headerFields

                // A status below 400 reads the normal stream and anything else reads the error
                // stream, and the bytes are loaded fully before any callback runs.
                val inputStream = ResponseBody(ConvertUtils.inputStream2Bytes(if (status < 400) connection.inputStream else connection.errorStream))
                val resp = HttpResponse(request, status, message, content, headers, inputStream)

                // Callbacks are delivered on the main thread
                if (resp.isSuccessful()) {
                    ThreadUtils.runOnUiThread { callback.onSuccess(resp) }
                } else {
                    ThreadUtils.runOnUiThread {
                        callback.onError(resp.error ?: HttpException(connection.responseCode, connection.responseMessage))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception, such as a timeout or a refused connection, becomes an
                // HttpException with code -1 and the exception's message.
                ThreadUtils.runOnUiThread { callback.onError(HttpException(statusMessage = e.message)) }
            }
        }
    }

    fun execute(callback: Callback<HttpResponse>) {
        // onStart runs on the calling thread, before the work is queued.
        callback.onStart()
        ThreadUtils.getIoPool().execute(RequestRunnable(callback))
    }

    fun setConnection(connection: HttpURLConnection?) {
        this.connection = connection
    }

    companion object {
        fun create(request: HttpRequest): HttpExecutor = HttpExecutor(request)
    }
}
