/*
 * Closes a Zebra Bluetooth connection by shutting its streams and link directly, and turns an I/O
 * failure into a ConnectionException.
 */
package ru.pelraro.android.optimum.core.recognition.print

import com.zebra.sdk.comm.BluetoothConnection
import com.zebra.sdk.comm.ConnectionException

import java.io.IOException

class BluetoothConnectionQuickClose(address: String) : BluetoothConnection(address) {
    @Throws(ConnectionException::class)
    override fun close() {
        friendlyName = ""
        if (isConnected) {
            // Cleared before the streams close, so a second close() call does nothing, even after
            // a failed one.
            isConnected = false
            try {
                inputStream.close()
                outputStream.close()
                commLink.close()
            } catch (e: IOException) {
                throw ConnectionException("Could not disconnect from device: " + e.message)
            }
        }
    }
}
