/*
 * Turns system Wi-Fi state broadcasts into a flow of Wi-Fi on/off actions. The broadcast receiver
 * pushes booleans into a shared buffer. The receiver is registered when the first collector
 * subscribes and unregistered when a collection ends with no subscribers left. Only fully enabled
 * or fully disabled states get through.
 */
package ru.pelraro.android.optimum.sync.phonestate

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onSubscription

internal class WifiStateSource(private val context: Context) : StateSource {

    private val intentFilter = IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION)
    /**
     * Holds no replay, so a state sent while no one is collecting is lost. The extra capacity lets
     * tryEmit succeed from the receiver without suspending.
     */
    private val buffer = MutableSharedFlow<Boolean>(extraBufferCapacity = 100)
    private val wifiReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The enabling, disabling and unknown states map to null and are skipped, so only
            // settled states are emitted.
            val isWifiEnabled = when (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                WifiManager.WIFI_STATE_ENABLED -> true
                WifiManager.WIFI_STATE_DISABLED -> false
                else -> null
            }
            isWifiEnabled?.let { buffer.tryEmit(it) }
        }
    }

    override val states: Flow<StateAction> get() {
        return buffer.onSubscription {
            // A count of 1 means this collector is the first, so the receiver is registered only
            // once however many collectors join.
            if (buffer.subscriptionCount.value == 1) {
                registerReceiver()
            }
        }.onCompletion {
            if (buffer.subscriptionCount.value == 0) {
                unregisterReceiver()
            }
        }.distinctUntilChanged().map { isWifiEnabled ->
            StateAction.Wifi(isWifiEnabled)
        }
    }

    private fun registerReceiver() {
        context.registerReceiver(wifiReceiver, intentFilter)
    }

    private fun unregisterReceiver() {
        context.unregisterReceiver(wifiReceiver)
    }
}
