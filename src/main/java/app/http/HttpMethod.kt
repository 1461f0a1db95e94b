package app.http

/**
 * A request built without method() uses GET.
 */
enum class HttpMethod {
    GET,
    POST
}
