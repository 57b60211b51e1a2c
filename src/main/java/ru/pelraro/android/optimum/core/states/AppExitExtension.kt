/*
 * Keeps a persisted exit flag in Options: onExit stores 1 under GPS_EXIT, and on each activity
 * resume the extension clears the flag and restarts the visit check and GPS.
 */
package ru.pelraro.android.optimum.core.states

import ru.pelraro.android.optimum.baseui.activity.BaseActivity
import ru.pelraro.android.optimum.core.common.BaseActivityExtension
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.services.VisitDurationService
import ru.pelraro.android.optimum.logic.common.Options

class AppExitExtension : BaseActivityExtension() {
    override fun onResume(activity: BaseActivity) {
        super.onResume(activity)
        resetExit(activity)
    }

    /**
     * Clears the exit mark and calls init for all services disabled during Exit
     */
    private fun resetExit(activity: BaseActivity) {
        // Runs only after onExit, so ordinary resumes leave services untouched.
        if (isExit) {
            // Removing the key makes isExit read the default 0 again, so the restart happens once
            // per exit.
            Options.getInstance().remove(GPS_EXIT)
            Logger.info("OPTIMUM", "App Exit mark reset")
            initAllDisabledDuringExitServices(activity)
        }
    }

    private fun initAllDisabledDuringExitServices(activity: BaseActivity) {
        VisitDurationService.checkVisitStarted(activity)
        Services.getDatabaseManager().restartGPS()
    }

    companion object {
        const val GPS_EXIT: String = "GPS_EXIT"

        /**
         * A missing key reads as 0, so this is false until onExit stores 1.
         */
        @JvmStatic
        val isExit: Boolean
            get() = Options.getInstance().get(GPS_EXIT, 0) > 0

        @JvmStatic
        fun onExit() {
            Options.getInstance().set(GPS_EXIT, 1)
            Logger.info("OPTIMUM", "App was marked as Exit")
        }
    }
}
