/*
 * Wraps a SocketAdapterFactory, creates the real adapter from the first socket that matches the
 * factory, and forwards protocol setup and lookup to it. Until some socket matches,
 * configureProtocols does nothing and getSelectedProtocol returns null.
 */
package tls

import okhttp3.Protocol
import javax.net.ssl.SSLSocket

internal class DelegatingSocketAdapter(
    private val socketAdapterFactory: SocketAdapterFactory
) : SocketAdapter {

    private var delegate: SocketAdapter? = null

    /**
     * Synchronized so concurrent first calls create only one delegate; once it is set, every later
     * socket gets that delegate without the factory being checked again.
     */
    @Synchronized
    private fun selectDelegate(
        sslSocket: SSLSocket
    ): SocketAdapter? {
        if (delegate == null && socketAdapterFactory.matchesSocket(sslSocket)) {
            delegate = socketAdapterFactory.createAdapter(sslSocket)
        }

        return delegate
    }

    /**
     * Always true; per-socket support appears only through matchesSocket and whether a delegate
     * exists.
     */
    override fun isSupported(): Boolean {
        return true
    }

    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return socketAdapterFactory.matchesSocket(sslSocket)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        val delegate = selectDelegate(sslSocket)
        return delegate?.getSelectedProtocol(sslSocket)
    }

    override fun configureProtocols(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>
    ) {
        val delegate = selectDelegate(sslSocket)
        delegate?.configureProtocols(sslSocket, hostname, protocols)
    }

    interface SocketAdapterFactory {

        fun matchesSocket(sslSocket: SSLSocket): Boolean

        fun createAdapter(
            sslSocket: SSLSocket
        ): SocketAdapter
    }
}
