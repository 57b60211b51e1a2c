/*
 * Measures the average time to open a TCP connection, plus a TLS handshake when enabled, over
 * several attempts on the IO dispatcher. Each attempt times the socket connect and optional
 * handshake. Attempts that throw are skipped. The result is the mean of the successful attempts in
 * milliseconds, or null when none succeeded.
 */
package ru.pelraro.android.optimum.sync.phonestate

import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pelraro.android.optimum.common.network.NetworkAddress
import ru.pelraro.android.optimum.sync.core.SecureConnection

class PingService(private val maxAttempts: Int) {

    suspend fun ping(
        networkAddress: NetworkAddress,
        timeout: Int,
        isSslEnabled: Boolean
    ): Long? =
        withContext(Dispatchers.IO) {
            val result = mutableListOf<Long>()
            // A maxAttempts of zero or less still gives one attempt.
            for (i in 0 until maxAttempts.coerceAtLeast(1)) {
                try {
                    val startTs = System.currentTimeMillis()
                    java.net.Socket().use {
                        it.connect(InetSocketAddress(networkAddress.address, networkAddress.port), timeout)
                        it.soTimeout = timeout

                        if (isSslEnabled) {
                            val sslSocket = SecureConnection.createSSLSocket(
                                it, networkAddress.address, networkAddress.port
                            )
                            sslSocket.soTimeout = timeout
                            sslSocket.use { socket ->
                                socket.startHandshake()
                            }
                        }
                    }
                    // Reached only when connect and any handshake succeed, and the time includes
                    // closing the sockets.
                    result += System.currentTimeMillis() - startTs
                } catch (e: Exception) {
                    /* intentionally ignore */
                }
            }
            // average gives a Double and toLong truncates it, so 40 and 45 ms give 42.5 and then
            // 42.
            if (result.isNotEmpty()) result.average().toLong() else null
        }
}
