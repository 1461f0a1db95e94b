package app.http

class HttpRequest private constructor(
    val url: String,
    val requestMethod: HttpMethod,
    val headers: Map<String, String>,
    val requestBody: RequestBody?
) {
    class Builder {
        private var url: String? = null
        private var method: HttpMethod = HttpMethod.GET
        private var headers: Map<String, String> = emptyMap()
        private var body: RequestBody? = null


        fun setUrl(url: String) = this.apply { this.url = url }

        fun setMethod(requestMethod: HttpMethod) = this.apply { this.method = requestMethod }

        fun setBody(requestBody: RequestBody?) = this.apply { this.body = requestBody }

        /**
         * Throws IllegalStateException if setUrl was never called. The method defaults to GET, the
         * headers to an empty map and the body to null.
         */
        fun build() = HttpRequest(
            url = checkNotNull(url),
            requestMethod = method,
            headers = headers,
            requestBody = body
        )
    }
}
