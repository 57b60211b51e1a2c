/*
 * Records whether the app is debuggable and whether noisy logging was requested; both read false
 * until init runs.
 */
package ru.pelraro.android.optimum.logic.util

import android.content.Context
import android.content.pm.ApplicationInfo

object DebugHelper {

	private var isDebug = false
	private var showNoisyLogs = false

	@JvmStatic
	fun isDebug(): Boolean {
		return isDebug
	}

	@JvmStatic
	fun init(appContext : Context, enableNoisyLogs: Boolean) {
		isDebug =
			appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE !=
					0
		showNoisyLogs = enableNoisyLogs
	}

	@JvmStatic
	fun showNoisyLogs(): Boolean {
		// Noisy logs are allowed only in debuggable builds, even when requested.
		return isDebug && showNoisyLogs
	}

}
