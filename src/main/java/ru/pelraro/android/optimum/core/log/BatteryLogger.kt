/*
 * Logs battery changes for debugging, and only registers its receiver when debug mode is on. The
 * receiver on ACTION_BATTERY_CHANGED builds a status line and logs it only when it differs from
 * the previous line. When the raw level drops within a minute of the last level change, it also
 * dumps screen brightness, every thread's stack trace and the wake lock statuses. All output goes
 * through the logger passed to setLogger, and nothing is printed until one is set. The last
 * status, level and time are kept in object fields shared across broadcasts.
 */
package ru.pelraro.android.optimum.core.log

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Looper
import android.provider.Settings
import android.util.Log
import java.util.Comparator
import java.util.TreeMap
import ru.pelraro.android.optimum.logic.util.DebugHelper
import ru.pelraro.android.optimum.sync.util.WakeLockKeeper

/**
 * This class used for debugging purposes - identifying causes of draining battery.
 * It logs WakeLocks, screen brightness and thread stacktraces on specific battery changes.
 * This class does nothing unless debug mode is on.
 */
object BatteryLogger {
    private const val TAG_BATTERY = "Battery"
    private const val TAG_SCREEN = "Screen"
    private const val TAG_STACKTRACE = "Stacktrace"
    private const val TAG_WARNING = "Warning"
    /**
     * This is the window within which a level drop counts as fast enough to dump extra info.
     */
    private const val TIME_FOR_EXTRA_LOG = 60 * 1000L // one minute
    private var lastStatus = ""
    /**
     * Because this starts at 0, the first broadcast never triggers extra info: 0 minus any
     * positive level is negative.
     */
    private var lastLevel = 0
    private var lastLevelTime = 0L
    private var logger: ILogger? = null

    @JvmStatic
    val isRequired: Boolean
        get() = DebugHelper.isDebug()

    @JvmStatic
    fun setLogger(logger: ILogger) {
        BatteryLogger.logger = logger
    }

    /**
     * The vararg array is passed on as a single argument. The call is a no-op while no logger is
     * set.
     */
    fun info(extraTag: String?, message: String?, vararg params: Any?) {
        logger?.println(Log.INFO, extraTag, message, params, null)
    }

    @JvmStatic
    fun register(context: Context) {
        if (isRequired.not())
            return

        context.registerReceiver(
            broadcastReceiver,
            IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        )
    }

    @JvmStatic
    fun unregister(context: Context) {
        if (isRequired.not())
            return

        context.unregisterReceiver(broadcastReceiver)
    }

    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val rawlevel = intent.getIntExtra("level", 0)
            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
            val health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)
            val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL

            // The level is a percentage of the scale extra. For example, rawlevel 45 with scale
            // 100 gives 45.0, and rawlevel 90 with scale 200 also gives 45.0.
            val level = (rawlevel * 100).toFloat() / intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

            val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)

            // For example, rawlevel 45, charging over USB, temperature 315 and good health give
            // "Level: 45 (45.0%) Charging (via USB), temp: 31.5 °C, health: good". The temperature
            // extra is in tenths of a degree.
            val currentStatus = ("Level: " + rawlevel + " (" + level + "%)" +
                    if (isCharging) " Charging" + getPlugDescription(plugged) else "") +
                    (if (temperature > 0) ", temp: " + temperature / 10.0f + " °C" else "") +
                    ", health: " + getHealthDescription(health)

            // Broadcasts often repeat the same values. Skipping identical lines keeps the log and
            // the level tracking from running on duplicates.
            if (lastStatus == currentStatus)
                return
            lastStatus = currentStatus
            info(TAG_BATTERY, lastStatus)

            // Trace: the last level is 46, set 40 s ago, and the new level is 45. Then 46 - 45 = 1
            // and 40000 <= 60000, so extra info is logged. A rise in level never triggers extra
            // info but still resets the time.
            if (lastLevel != rawlevel) {
                val now = System.currentTimeMillis()
                if (lastLevel - rawlevel >= 1 && now - lastLevelTime <= TIME_FOR_EXTRA_LOG)
                    printExtraInfo(context)
                lastLevel = rawlevel
                lastLevelTime = now
            }
        }

    }

    private fun printExtraInfo(context: Context) {
        info(TAG_WARNING, "Battery was changed more than 1 percent in 1 minute - log extra info below:")
        logBrightness(context)
        logStackTraces()
        logWakeLocks()
    }

    private fun logBrightness(context : Context) {
        val brightnessMode = getSystemIntSafe(context,
            Settings.System.SCREEN_BRIGHTNESS_MODE, -1)
        // In automatic mode no level is read. If the mode itself could not be read (-1), the
        // brightness is still logged but marked as not accurate.
        when (brightnessMode) {
            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC -> {
                info(TAG_SCREEN, "Brightness is set to Auto, obtaining current level is not supported")
            }
            else -> {
                val brightness = getSystemIntSafe(context, Settings.System.SCREEN_BRIGHTNESS, -1)
                if (brightness < 0) {
                    info(TAG_SCREEN, "Current brightness is not available")
                } else {
                    info(TAG_SCREEN, "Current screen brightness: " +
                            brightness +
                            (if (brightnessMode < 0) " (but it's not accurate)" else ""))
                }
            }
        }
    }

    /**
     * Any exception from reading the system setting returns the given default instead.
     */
    private fun getSystemIntSafe(context : Context, name: String, def : Int) = try {
        Settings.System.getInt(context.contentResolver, name, def)
    } catch (ex : Exception) {
        def
    }

    private fun logWakeLocks() {
        with(WakeLockKeeper.getWakeLocksStatuses()) {
            info(TAG_WARNING, "WakeLocks: " +
                    if (isEmpty()) "empty" else this)
        }
    }

    private fun logStackTraces() {
        val mainThread = Looper.getMainLooper().thread
        // Ordering: the main thread compares greater than every other thread, so it is printed
        // last. Other threads are sorted by name in descending order.
        val stacktraces = TreeMap<Thread, Array<out StackTraceElement>?>(object : Comparator<Thread> {
                override fun compare(lhs: Thread?, rhs: Thread?): Int {
                    if (lhs == null || rhs == null) return 0
                    if (lhs == rhs) return 0
                    if (lhs == mainThread) return 1
                    if (rhs == mainThread) return -1
                    return rhs.name.compareTo(lhs.name)
                }
            })
        Thread.getAllStackTraces().forEach { (key, value) -> stacktraces[key] = value}
        if (!stacktraces.containsKey(mainThread)) // in case if main thread is sleeping it will not returns in map before
            stacktraces.put(mainThread, mainThread.stackTrace)
        val sb = StringBuilder("Print all threads stacktraces:\n")
        // The threads are numbered from 1 in the order of the sorted map.
        stacktraces.toList().forEachIndexed { ind, pair ->
            sb.append("${(ind + 1)}) ${getTitle(pair.first)}:\n")
            pair.second?.forEach { el ->
                sb.append("\t").append(el.toString()).append("\n")
            }
        }
        info(TAG_STACKTRACE, sb.toString())
        sb.setLength(0)
    }

    private fun getTitle(thread: Thread) = thread.name + " (state = " + thread.state + ")"

    private fun getHealthDescription(health: Int) =
        when (health) {
            BatteryManager.BATTERY_HEALTH_COLD -> "cold"
            BatteryManager.BATTERY_HEALTH_DEAD -> "dead X_X"
            BatteryManager.BATTERY_HEALTH_GOOD -> "good"
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> "overheat"
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "over voltage"
            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "unspecified"
            BatteryManager.BATTERY_HEALTH_UNKNOWN -> " unknown"
            else -> " N/A"
        }

    /**
     * Each description starts with a space because it is appended directly after " Charging".
     */
    private fun getPlugDescription(plugged: Int) =
        when (plugged) {
            BatteryManager.BATTERY_PLUGGED_AC -> " (via AC)"
            BatteryManager.BATTERY_PLUGGED_USB -> " (via USB)"
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> " (wireless)"
            else -> ""
        }
}
