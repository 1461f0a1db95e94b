package app.http

/**
 * A request built without setMethod uses GET.
 */
enum class HttpMethod {
    GET,
    POST
}
