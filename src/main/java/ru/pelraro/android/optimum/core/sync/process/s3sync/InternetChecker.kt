/*
 * Holds two independent checks, neither of which contacts a server. One asks the
 * ConnectivityManager about the active network; the other scans the device's network interfaces.
 */
package ru.pelraro.android.optimum.core.sync.process.s3sync

import android.content.Context
import android.net.ConnectivityManager

import java.net.NetworkInterface

/**
 * Tells whether a network is there. isNetworkAvailable asks Android for a connected network;
 * hasInternet looks for a network interface that is up and not the loopback.
 */
class InternetChecker {

    fun hasInternet(): Boolean {
        val interfaces = NetworkInterface.getNetworkInterfaces() ?: return false
        // An interface counts only if it is up, is not the loopback and has at least one address.
        // If getNetworkInterfaces gives null, the answer is false.
        return interfaces.toList().any { it.isUp && !it.isLoopback && it.inetAddresses.hasMoreElements() }
    }

    companion object {
        @JvmStatic
        fun isNetworkAvailable(context: Context): Boolean {
            // If the connectivity service is missing, the method returns false instead of
            // throwing.
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                ?: return false
            val info = manager.activeNetworkInfo
            return info != null && info.isConnected
        }
    }
}
