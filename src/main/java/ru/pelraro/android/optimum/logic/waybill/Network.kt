/*
 * Checks connectivity through the active network info that ConnectivityManager reports.
 */
package ru.pelraro.android.optimum.logic.waybill

import android.content.Context
import android.net.ConnectivityManager

/**
 * Whether the device has a connected network; without a context or connectivity service it has
 * none.
 */
fun getHasInternet(context: Context?): Boolean {
    val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return false
    // With no active network the result is false, just as when the active network is not
    // connected.
    val netInfo = cm.activeNetworkInfo
    return netInfo != null && netInfo.isConnected
}
