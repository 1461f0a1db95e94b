/*
 * Applies OkHttp's ALPN setup and lookup to Conscrypt sockets through Conscrypt's static API, and
 * its companion factory lets DelegatingSocketAdapter create this adapter only when a socket
 * matches. Each operation first checks that the socket is a Conscrypt socket, and otherwise does
 * nothing or returns null.
 */
package tls

import okhttp3.Protocol
import okhttp3.internal.platform.ConscryptPlatform
import okhttp3.internal.platform.Platform
import org.conscrypt.Conscrypt
import javax.net.ssl.SSLSocket

internal class ConscryptSocketAdapter : SocketAdapter {
    companion object {
        val factory = object : DelegatingSocketAdapter.SocketAdapterFactory {
            override fun matchesSocket(sslSocket: SSLSocket): Boolean {
                // The factory also requires ConscryptPlatform.isSupported, so no adapter is created while that check
                // is false, even for a Conscrypt socket.
                return ConscryptPlatform.isSupported && Conscrypt.isConscrypt(sslSocket)
            }

            override fun createAdapter(sslSocket: SSLSocket): SocketAdapter {
                return ConscryptSocketAdapter()
            }
        }
    }

    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return Conscrypt.isConscrypt(sslSocket)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        return if (matchesSocket(sslSocket)) {
            Conscrypt.getApplicationProtocol(sslSocket)
        } else null
    }

    override fun configureProtocols(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>
    ) {
        if (matchesSocket(sslSocket)) {
            // Session tickets are turned on for each configured Conscrypt socket, together with
            // setting the ALPN list.
            Conscrypt.setUseSessionTickets(sslSocket, true)

            // Converts the Protocol list into ALPN name strings, the array form Conscrypt expects.
            val protocolNames = Platform.alpnProtocolNames(protocols).toTypedArray()

            Conscrypt.setApplicationProtocols(sslSocket, protocolNames)
        }
    }

    /**
     * Depends only on the platform check, not on any socket.
     */
    override fun isSupported(): Boolean {
        return ConscryptPlatform.isSupported
    }
}
