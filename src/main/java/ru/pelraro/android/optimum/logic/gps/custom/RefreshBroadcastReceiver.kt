/*
 * Listens for broadcasts and asks PositionManagerWrapper to refresh coordinates, but only for the
 * refresh action. The companion builds an Intent carrying that same action, so it passes the
 * check.
 */
package ru.pelraro.android.optimum.logic.gps.custom

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import kotlin.jvm.JvmStatic

class RefreshBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == ACTION) {
            PositionManagerWrapper.refreshCoordinates()
        }
    }

    companion object {
        private const val ACTION = "ru.pelraro.android.optimum.ACTION_REFRESH_COORDINATES"

        /**
         * A new Intent is built on each access.
         */
        @JvmStatic
        val intent: Intent
            get() = Intent(ACTION)
    }
}
