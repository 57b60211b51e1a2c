/*
 * Exposes whether the device is on mobile data as a flow of StateAction.MobileData values. A
 * connectivity broadcast receiver computes a Boolean on each broadcast and pushes it into a shared
 * buffer that collectors of states read. The receiver is registered only while the buffer has
 * subscribers.
 */
package ru.pelraro.android.optimum.sync.phonestate

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onSubscription

internal class MobileDataStateSource(
    private val context: Context
): StateSource {

    private val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
    /**
     * The extra capacity lets tryEmit in the receiver succeed without suspending while collectors
     * lag. With no subscribers, emitted values are not kept for later collectors.
     */
    private val buffer = MutableSharedFlow<Boolean>(extraBufferCapacity = 100)

    override val states: Flow<StateAction> get() {
        // The receiver is registered for the first subscriber and released after the last one
        return buffer
            .onSubscription{
                // A count of 1 means this collector is the first active one, so the receiver is
                // registered once, not per collector.
                if (buffer.subscriptionCount.value == 1) {
                    registerReceiver()
                }
            }
            .onCompletion {
                // A count of 0 after completion means the last collector has left.
                if (buffer.subscriptionCount.value == 0) {
                    unregisterReceiver()
                }
            }
            .distinctUntilChanged()
            .map {
                StateAction.MobileData(it)
            }
    }

    private val connectivityReceiver = object : BroadcastReceiver() {
        @RequiresApi(Build.VERSION_CODES.Q)
        override fun onReceive(context: Context, intent: Intent) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // On Q and later, the result is true only when the active network uses cellular
            // transport, so an active Wi-Fi network gives false. Older versions ask whether the
            // mobile network itself is connected.
            val connected = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    ?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
            } else {
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                    ?.isConnected == true
            }

            // tryEmit is used because onReceive cannot suspend. If the buffer is full, the value
            // is dropped.
            buffer.tryEmit(connected)
        }
    }

    private fun registerReceiver() {
        context.registerReceiver(connectivityReceiver, intentFilter)
    }

    private fun unregisterReceiver() {
        context.unregisterReceiver(connectivityReceiver)
    }
}
