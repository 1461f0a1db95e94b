/*
 * Wraps request content as a buffered stream together with its media type and byte length. The
 * form overload encodes pairs as form data.
 */
package app.http

import java.io.BufferedInputStream
import java.nio.charset.Charset

class RequestBody private constructor(
    val contentType: String, val stream: BufferedInputStream, val contentLength: Long
) {
    companion object {
        /**
         * Pairs are joined as given, so {a=1, b=2} gives a=1&b=2. Values are not encoded here, and
         * an empty form makes substring(1) throw.
         */
        fun create(form: Map<String, String>, charset: String = "utf-8") = create(
            "application/x-www-form-urlencoded;charset=$charset", buildString {
                for (key in form.keys) {
                    append("&").append(key).append("=").append(form[key])
                }
            }.substring(1).toByteArray(Charset.forName(charset))
        )

        fun create(mediaType: String, content: ByteArray) = RequestBody(
            mediaType, BufferedInputStream(content.inputStream()), content.size.toLong()
        )
    }
}
