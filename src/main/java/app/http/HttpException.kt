/*
 * ApiException for status or transport failures, with defaults of code -1 and an empty message
 * when only part is known.
 */
package app.http

class HttpException constructor(
    private val statusCode: Int = -1,
    private val statusMessage: String? = ""
) : ApiException(statusCode, statusMessage) {

    fun getStatusCode(): Int = statusCode
    fun getStatusMessage(): String? = statusMessage

    /**
     * Equality compares only the status code and message, so two failures with the same values are
     * equal whatever their cause or stack trace.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HttpException) return false
        if (getStatusCode() != other.getStatusCode()) return false
        if (getStatusMessage() != other.getStatusMessage()) return false
        return true
    }

    override fun hashCode(): Int {
        var result = getStatusCode()
        result = 31 * result + (getStatusMessage()?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "HttpException(c=${getStatusCode()}, m=${getStatusMessage()})"
    }

}
