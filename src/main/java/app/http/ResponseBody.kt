/*
 * Holds raw response bytes and decodes them with a named charset, either to text or, through Gson,
 * to a requested type.
 */
package app.http

import com.google.gson.Gson
import java.lang.reflect.Type
import java.nio.charset.Charset

class ResponseBody(private val byteArray: ByteArray?) {

    fun <T> fromJson(type: Type, charset: String): T = Gson().fromJson<T>(
        asString(charset), type
    )

    /**
     * A null array decodes as an empty string.
     */
    fun asString(charset: String): String = String(byteArray ?: ByteArray(0), Charset.forName(charset))

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ResponseBody

        // Equality and hashCode use the array contents, so two bodies with the same bytes, or both
        // null, are equal.
        if (!byteArray.contentEquals(other.byteArray)) return false

        return true
    }

    override fun hashCode(): Int {
        return byteArray.contentHashCode()
    }

    override fun toString(): String {
        return "ResponseBody(byteArray=${byteArray.contentToString()})"
    }
}
