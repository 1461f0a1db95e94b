/*
 * Checks the socket adapters against two unconnected sockets, one from a Conscrypt TLS context and
 * one from the JDK's SunJSSE provider. The Conscrypt adapter must set ALPN only on Conscrypt
 * sockets. The delegating adapter must build a single delegate, for the first socket its factory
 * matches.
 */
package tls

import java.security.Security
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import okhttp3.internal.platform.Platform
import org.conscrypt.Conscrypt
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class SocketAdapterTest {
    /**
     * Null arguments make init use the provider's default key managers, trust managers and
     * randomness.
     */
    private fun socket(context: SSLContext) = context.apply { init(null, null, null) }.socketFactory.createSocket() as SSLSocket
    private val conscryptSocket = socket(SSLContext.getInstance("TLS", Conscrypt.newProvider()))
    private val jdkSocket: SSLSocket

    init {
        // Robolectric leaves Conscrypt as this JVM's first security provider; as in a plain JVM
        // app, the JDK's TLS and OkHttp's Platform start without it.
        val first = Security.getProviders().first()
        if (first.name == "Conscrypt") Security.removeProvider(first.name)
        try {
            Platform.get()
            jdkSocket = socket(SSLContext.getInstance("TLS", "SunJSSE"))
        } finally {
            // finally puts Conscrypt back at position 1 even if building a socket throws, so other
            // tests keep it.
            if (first.name == "Conscrypt") Security.insertProviderAt(first, 1)
        }
    }

    @Test
    fun conscryptAdapterSetsAlpnOnConscryptSocketsOnly() {
        val adapter = ConscryptSocketAdapter()
        assertTrue(adapter.isSupported())
        assertTrue(ConscryptSocketAdapter.factory.matchesSocket(conscryptSocket))
        // The factory tells the sockets apart by provider, and only the Conscrypt socket matches.
        assertFalse(ConscryptSocketAdapter.factory.matchesSocket(jdkSocket))

        // HTTP/1.0 is left out of the ALPN list, while h2 and http/1.1 keep their given order.
        adapter.configureProtocols(conscryptSocket, "example.com", listOf(Protocol.HTTP_1_0, Protocol.HTTP_2, Protocol.HTTP_1_1))
        assertArrayEquals(arrayOf("h2", "http/1.1"), Conscrypt.getApplicationProtocols(conscryptSocket))
        // No handshake has run, so nothing has been negotiated yet.
        assertNull(adapter.getSelectedProtocol(conscryptSocket))

        // A SunJSSE socket is left without ALPN protocols, and the call does not throw.
        adapter.configureProtocols(jdkSocket, "example.com", listOf(Protocol.HTTP_2))
        assertEquals(0, jdkSocket.sslParameters.applicationProtocols.size)
        assertNull(adapter.getSelectedProtocol(jdkSocket))
    }

    @Test
    fun delegatingAdapterKeepsTheFirstMatchingDelegate() {
        val created = mutableListOf<SSLSocket>()
        val adapter = DelegatingSocketAdapter(object : DelegatingSocketAdapter.SocketAdapterFactory {
            override fun matchesSocket(sslSocket: SSLSocket) = sslSocket === conscryptSocket
            override fun createAdapter(sslSocket: SSLSocket): SocketAdapter = ConscryptSocketAdapter().also { created += sslSocket }
        })
        assertTrue(adapter.isSupported())
        // An unmatched socket neither creates a delegate nor fails.
        adapter.configureProtocols(jdkSocket, null, listOf(Protocol.HTTP_2))
        assertEquals(0, created.size)

        adapter.configureProtocols(conscryptSocket, null, listOf(Protocol.HTTP_2))
        // A later unmatched socket does not create a second delegate, so created holds only the
        // Conscrypt socket.
        adapter.configureProtocols(jdkSocket, null, listOf(Protocol.HTTP_2))
        assertSame(conscryptSocket, created.single())
        assertArrayEquals(arrayOf("h2"), Conscrypt.getApplicationProtocols(conscryptSocket))
    }
}
