/*
 * Reports whether a VPN is active by listening to connectivity broadcasts and re-checking the VPN
 * state on each one. The receiver pushes Booleans into a shared buffer. Collectors of states get
 * those values deduplicated and wrapped as StateAction.Vpn, and the receiver stays registered only
 * while the buffer has subscribers.
 */
package ru.pelraro.android.optimum.sync.phonestate

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onSubscription

internal class VpnStateSource(private val context: Context) : StateSource {

    private val intentFilter = IntentFilter().apply {
        addAction(ConnectivityManager.CONNECTIVITY_ACTION)
    }

    /**
     * With no replay, values emitted while nobody collects are lost. Once 100 values wait unread,
     * tryEmit fails and drops the value.
     */
    private val buffer = MutableSharedFlow<Boolean>(
        extraBufferCapacity = 100
    )

    // The receiver is registered for the first subscriber and unregistered after the last one leaves
    override val states: Flow<StateAction>
        get() = buffer
            .onSubscription {
                // The count already includes this collector when this runs, so 1 means it is the
                // first one.
                if (buffer.subscriptionCount.value == 1) {
                    registerReceiver()
                }
            }
            .onCompletion {
                if (buffer.subscriptionCount.value == 0) {
                    unregisterReceiver()
                }
            }
            .distinctUntilChanged()
            .map { StateAction.Vpn(it) }

    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // On Android Q and later this checks the active network's capabilities for the VPN
            // transport, and earlier versions ask for the VPN network info. A missing network,
            // capabilities or info counts as inactive.
            val isVPNActive = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                    val activeNetwork = connectivityManager.activeNetwork
                    val networkCapabilities =
                        connectivityManager.getNetworkCapabilities(activeNetwork)
                    networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
                }

                else -> {
                    @Suppress("DEPRECATION")
                    val connectivityInfo =
                        connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN)
                    connectivityInfo?.isConnected == true
                }
            }

            // Uses a non-suspending emit because onReceive cannot suspend.
            buffer.tryEmit(isVPNActive)
        }
    }

    private fun registerReceiver() {
        context.registerReceiver(connectivityReceiver, intentFilter)
    }

    private fun unregisterReceiver() {
        // Throws IllegalArgumentException if the receiver is not registered, so it must only
        // follow registerReceiver.
        context.unregisterReceiver(connectivityReceiver)
    }
}
