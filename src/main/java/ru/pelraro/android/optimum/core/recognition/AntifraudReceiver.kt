/*
 * Hands each non-null broadcast intent to Antifraud.parseResult on a background coroutine, using
 * goAsync so the broadcast stays open until finish() runs after parsing.
 */
package ru.pelraro.android.optimum.core.recognition

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AntifraudReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null)
            return
        val pendingResult: PendingResult = goAsync()
        GlobalScope.launch(Dispatchers.Default ) {
            Antifraud.parseResult(intent)
            pendingResult.finish()
        }
    }
}
