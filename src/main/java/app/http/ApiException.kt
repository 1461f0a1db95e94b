/*
 * Base error for request failures, carrying a numeric code and message.
 */
package app.http

open class ApiException(private val code: Int, private val errorMessage: String?) :
    Exception(errorMessage)
