/*
 * Turns telephony call-state callbacks into a flow of StateAction.Call values that say whether a
 * call is active. Callbacks push booleans into a shared buffer. The listener is registered when a
 * subscription sees exactly one collector and removed when a completing collector sees zero. Below
 * Android S a PhoneStateListener is used; otherwise a TelephonyCallback runs on a single-thread
 * executor.
 */
package ru.pelraro.android.optimum.sync.phonestate

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onSubscription

/**
 * Source for saving call state (active or not)
 */
@SuppressLint("MissingPermission")
internal class CallStateSource(context: Context) : StateSource {

    /**
     * With no replay, a new collector gets nothing until the next state change; the extra capacity
     * lets tryEmit hand over up to 100 values without suspending.
     */
    private val buffer = MutableSharedFlow<Boolean>(
        replay = 0,
        extraBufferCapacity = 100
    )

    private val telephonyManager: TelephonyManager =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    /**
     * Lazy, so the thread is only created when a TelephonyCallback is registered on S and later.
     */
    private val executor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

    private val phoneStateListener = object : PhoneStateListener() {
        @Deprecated("Deprecated in Java")
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            internalOnCallStateChanged(state)
        }
    }

    /**
     * Null below S; startListening and stopListening check the same SDK level, so the null value
     * is never registered.
     */
    private val telephonyCallback: TelephonyCallback? = if (Build.VERSION.SDK_INT >=
        Build.VERSION_CODES.S
    ) {
        object : TelephonyCallback(), TelephonyCallback.CallStateListener {
            override fun onCallStateChanged(state: Int) {
                internalOnCallStateChanged(state)
            }
        }
    } else {
        null
    }

    override val states: Flow<StateAction> get() {
        return buffer
            .onSubscription {
                if (buffer.subscriptionCount.value == 1) {
                    startListening()
                }
            }
            .onCompletion {
                if (buffer.subscriptionCount.value == 0) {
                    stopListening()
                }
            }
            .distinctUntilChanged()
            .map { StateAction.Call(it) }
    }

    private fun internalOnCallStateChanged(state: Int) {
        // Ringing or off-hook counts as being in a call; any other state, such as idle, maps to
        // false.
        val inCall = state == TelephonyManager.CALL_STATE_OFFHOOK
                || state == TelephonyManager.CALL_STATE_RINGING
        buffer.tryEmit(inCall)
    }

    private fun startListening() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        } else {
            telephonyCallback?.let {
                telephonyManager.registerTelephonyCallback(executor, it)
            }
        }
    }

    private fun stopListening() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)

        } else {
            telephonyCallback?.let {
                telephonyManager.unregisterTelephonyCallback(it)
            }
        }
    }
}
