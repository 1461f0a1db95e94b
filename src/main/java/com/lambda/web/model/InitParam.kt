/*
 * Made only through Builder, which starts with an empty key and resource id 0; each setter returns
 * the Builder for chaining.
 */
package com.lambda.web.model

/**
 * Where the web module's config comes from: the remote-config key and the defaults XML resource.
 */
class InitParam private constructor(val key: String, val resourceId: Int) {

    class Builder {
        private var key = ""
        private var resourceId = 0

        fun key(key: String) = apply { this.key = key }

        fun resourceId(resourceId: Int) = apply { this.resourceId = resourceId }

        fun build() = InitParam(key, resourceId)
    }
}
