package tls

import okhttp3.Protocol as y_2
import okhttp3.internal.platform.ConscryptPlatform as d_2
import okhttp3.internal.platform.Platform as h_2
import org.conscrypt.Conscrypt
import javax.net.ssl.SSLSocket

internal class ConscryptSocketAdapter : SocketAdapter {
    companion object {
        val factory = object : DelegatingSocketAdapter.SocketAdapterFactory {
            override fun matchesSocket(sslSocket: SSLSocket): Boolean {
                // The factory also requires d_2.isSupported, so no adapter is created while that check
                // is false, even for a Conscrypt socket.
                return d_2.isSupported && Conscrypt.isConscrypt(sslSocket)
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
        // Non-Conscrypt sockets report null instead of being passed to Conscrypt.
        return if (matchesSocket(sslSocket)) {
            Conscrypt.getApplicationProtocol(sslSocket)
        } else null
    }

    override fun configureProtocols(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<y_2>
    ) {
        // Sockets that are not Conscrypt sockets are left unchanged.
        if (matchesSocket(sslSocket)) {
            Conscrypt.setUseSessionTickets(sslSocket, true)

            // Conscrypt takes the protocol names as an array.
            val protocolNames = h_2.alpnProtocolNames(protocols).toTypedArray()

            Conscrypt.setApplicationProtocols(sslSocket, protocolNames)
        }
    }

    override fun isSupported(): Boolean {
        return d_2.isSupported
    }
}
