package app.http

class HttpRequest private constructor(
    val url: String,
    val method: HttpMethod,
    val headers: Map<String, String>,
    val body: RequestBody?
) {
    class Builder {
        private var url: String? = null
        private var method: HttpMethod = HttpMethod.GET
        private var headers: Map<String, String> = emptyMap()
        private var body: RequestBody? = null


        fun url(url: String) = this.apply { this.url = url }

        fun method(requestMethod: HttpMethod) = this.apply { this.method = requestMethod }

        fun body(requestBody: RequestBody?) = this.apply { this.body = requestBody }

        /**
         * Throws IllegalStateException if url was never called. The method defaults to GET, the
         * headers to an empty map and the body to null.
         */
        fun build() = HttpRequest(
            url = checkNotNull(url),
            method = method,
            headers = headers,
            body = body
        )
    }
}
