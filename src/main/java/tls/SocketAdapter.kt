package tls

import okhttp3.Protocol
import javax.net.ssl.SSLSocket

/**
 * Adapter for setting and reading the application protocols a TLS socket negotiates.
 */
interface SocketAdapter {

    fun matchesSocket(sslSocket: SSLSocket): Boolean

    /**
     * @return the application protocol negotiated on the socket, or null if there is none.
     */
    fun getSelectedProtocol(sslSocket: SSLSocket): String?

    fun configureProtocols(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>
    )

    fun isSupported(): Boolean
}
