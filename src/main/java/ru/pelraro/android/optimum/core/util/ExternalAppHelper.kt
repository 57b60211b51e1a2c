/*
 * Handles launches by an external app through a dedicated intent action. It reads the requested
 * client id from the intent and finishes the activity either with RESULT_OK or with
 * RESULT_CANCELED plus an error-code extra. The EXTERNAL_ERROR constants are the codes passed to
 * finishAndSendExternalAppError.
 */
package ru.pelraro.android.optimum.core.util

import android.app.Activity
import android.content.Intent
import ru.pelraro.android.optimum.core.log.Logger

object ExternalAppHelper {

    private const val TAG = "ExternalAppHelper"

    private const val ACTION_FROM_EXTERNAL_APP = "cdc.intent.action.startscenario"

    private const val EXTRA_FROM_EXTERNAL_APP_CLIENT_EXID = "ClientID"
    private const val EXTRA_TO_EXTERNAL_APP_ERROR_CODE = "ErrorCode"

    const val EXTERNAL_ERROR_PREVIOUS_OPENED = 1
    const val EXTERNAL_ERROR_VISIT_NOT_CLOSED = 2
    const val EXTERNAL_ERROR_NO_CLIENT = 3
    const val EXTERNAL_ERROR_LOCATION = 4
    const val EXTERNAL_ERROR_VISITS_EXCEED = 5

    /**
     * A null intent, or one with any other action, counts as a normal launch.
     */
    @JvmStatic
    fun isCalledFromExternal(intent: Intent?): Boolean =
            ACTION_FROM_EXTERNAL_APP == intent?.action

    @JvmStatic
    fun finishAndSendExternalAppSuccess(activity: Activity) {
        Logger.info(TAG, "Return result SUCCESS to external app")
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    @JvmStatic
    fun finishAndSendExternalAppError(activity: Activity, errorCode: Int) {
        Logger.info(TAG, "Return result $errorCode to external app")

        val resultIntent = Intent().apply {
            putExtra(EXTRA_TO_EXTERNAL_APP_ERROR_CODE, errorCode)
        }
        // The error code travels in the result intent's extras, not in the result code, which is
        // always RESULT_CANCELED here.
        activity.setResult(Activity.RESULT_CANCELED, resultIntent)
        activity.finish()
    }

    @JvmStatic
    fun getRequestedClientExID(intent: Intent?): String? =
            intent?.getStringExtra(EXTRA_FROM_EXTERNAL_APP_CLIENT_EXID)
}
