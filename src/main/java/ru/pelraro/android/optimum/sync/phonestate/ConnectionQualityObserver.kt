/*
 * Measures the ping time to the sync server in background coroutines and reports it. onStartSync
 * stores the address and SSL flag that every later ping uses, so onSendCommand pings whatever
 * address the last onStartSync stored. onStartSync sends its result to the notification listener,
 * the local log and the external logger. onSendCommand writes only to the local log, with the
 * command id appended.
 */
package ru.pelraro.android.optimum.sync.phonestate

import android.content.Context
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.pelraro.android.optimum.common.network.NetworkAddress
import ru.pelraro.android.optimum.sync.ExternalLogger
import ru.pelraro.android.optimum.sync.R
import ru.pelraro.android.optimum.sync.core.ContextMediator
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler
import ru.pelraro.android.optimum.sync.core.Message
import ru.pelraro.android.optimum.sync.log.Logger

class ConnectionQualityObserver(
    private val listener: ISyncNotificationHandler,
    private val externalLogger: ExternalLogger
) {
    companion object {
        /**
         * Id passed to externalLogger.logSyncRecord to tag each ping-result record.
         */
        private const val ACTION_ID: Int = 8

        private const val TAG = "ConnectionQualityObserver"
        private const val MAX_PING_COUNT = 1
        /**
         * Timeout handed to each ping, and also shown with a leading '>' when no ping time is
         * available, e.g. ">3000".
         */
        private const val PING_TIMEOUT = 3000
    }

    private var currNetworkAddress: NetworkAddress = NetworkAddress.Null
    private var isSslEnabled: Boolean = false
    private val exHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                Logger.error(TAG, "Coroutine exception", exception)
            }
        }
    /**
     * SupervisorJob keeps one failed ping job from cancelling the scope, so later calls can still
     * launch. exHandler only logs such failures.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + exHandler)
    private val context = ContextMediator.getAppContext()
    private val pinger = PingService(MAX_PING_COUNT)
    private val commandTextSuf = ", command: "


    fun onStartSync(networkAddress: NetworkAddress, isSslEnabled: Boolean) {
        currNetworkAddress = networkAddress
        this.isSslEnabled = isSslEnabled
        coroutineScope.launch {
            val ping = startPinging()
            // A null from startPinging means the ping failed, so the text becomes ">3000" instead
            // of a number.
            val pingResult = ping?.toString() ?: ">$PING_TIMEOUT"
            val message =
                context.getString(R.string.ping_result, currNetworkAddress, pingResult)
            Logger.info(TAG, message)
            listener.onMessage(Message(Message.Severity.INFO, message))
            externalLogger.logSyncRecord(
                ACTION_ID,
                message
            )
        }

    }

    fun onSendCommand(commandId: Int) {
        coroutineScope.launch {
            val ping = startPinging()
            val pingResult = ping?.toString() ?: ">$PING_TIMEOUT"
            val message =
                context.getString(R.string.ping_result, currNetworkAddress, pingResult)
            // For example, a formatted ping message for command 5 ends with ", command: 5".
            val messageForLog = message + commandTextSuf + commandId

            Logger.info(TAG, messageForLog)
        }
    }

    /**
     * Turns any exception from the pinger into null, so callers never see it. Only the exception's
     * class name is logged.
     */
    private suspend fun startPinging(): Long? =
        runCatching {
            pinger.ping(currNetworkAddress, PING_TIMEOUT, isSslEnabled)
        }.onFailure {
            Logger.warn(TAG, "ping error; type- " + it::class.java.simpleName)
        }.getOrNull()
}
