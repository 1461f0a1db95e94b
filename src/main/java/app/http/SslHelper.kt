/*
 * Returns the HttpsURLConnection defaults through getters, so each read reflects any default set
 * later.
 */
package app.http

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory

/**
 * The TLS settings of HTTPS requests: the platform's default socket factory and hostname check.
 */
object SslHelper {
    val sslSocketFactory: SSLSocketFactory get() = HttpsURLConnection.getDefaultSSLSocketFactory()
    val hostnameVerifier: HostnameVerifier get() = HttpsURLConnection.getDefaultHostnameVerifier()
}
