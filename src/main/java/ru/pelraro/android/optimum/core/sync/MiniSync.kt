/*
 * Starts an automatic synchronization of a given numeric type through SynchronizationService. It
 * also records, in the app's private shared preferences, whether the two kinds of attachment sync
 * are in progress. start logs the request, does setup for some types, builds a sync config from
 * the default builder and passes it as a serialized intent extra. The flag setters and getters
 * share one preferences file named after the package, and each getter reports false until its flag
 * is set.
 */
package ru.pelraro.android.optimum.core.sync

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import java.io.Serializable
import ru.pelraro.android.optimum.common.log.Logger
import ru.pelraro.android.optimum.sync.AutoSync
import ru.pelraro.android.optimum.sync.SyncTypes
import ru.pelraro.android.optimum.sync.SynchronizationService

object MiniSync {
    private const val TAG = "MiniSync"
    private const val ATTACHMENTS_IN_PROGRESS =
        "MiniSyncAttachmentsInProgress"
    private const val ATTACHMENTS_TO_S3_IN_PROGRESS =
        "MiniSyncAttachmentsToS3InProgress"

    @JvmStatic
    fun start(context: Context, type: Int) {
        Logger.info(
            TAG,
            "Start mini-sync " + SyncProcessCreator.getSyncRemoteType(type) + " (" + SyncTypes.getName(
                context,
                type
            ) + ")"
        )
        // Type 1001 returns early without starting the service when the integration asks to
        // postpone, setting an auto-sync flag instead. Types 1002 and -1002 only set their own
        // in-progress flags before the common start path, and other types go straight to it.
        when(type){
            1001 -> {
                if (SynchronizationService.getIntegration().isPostponeSync) {
                    Logger.info(TAG, "Sync postponed until visit finish (visit with clientId < 0 detected)")
                    AutoSync.setVisitPostponedAutoSyncFlag(true)
                    return
                }
            }
            1002 -> setAttachmentsRunning(context)

            -1002 -> setAttachmentsToS3Running(context)
        }

        val intent = Intent(context, SynchronizationService::class.java)
        val builder = SynchronizationHelper.getDefaultBuilder(context, false)

        builder.setIsAuto(true).setType(type)
        intent.putExtra(
            "key_sync_config",
            builder.build() as Serializable
        )
        // startService can throw IllegalStateException, for example when the app is in the
        // background on newer Android versions. The error is logged and swallowed, so start does
        // not throw it.
        try {
            context.startService(intent)
        } catch (e: IllegalStateException) {
            Logger.error(TAG, "SynchronizationService start error: " + e.message)
        }
    }

    @JvmStatic
    fun setAttachmentsRunning(context: Context, isRunning: Boolean = true) {
        with(getSharedPrefs(context).edit()) {
            putBoolean(ATTACHMENTS_IN_PROGRESS, isRunning)
            apply()
        }
    }

    @JvmStatic
    fun isAttachmentsShouldStart(context: Context): Boolean =
        getSharedPrefs(context).getBoolean(ATTACHMENTS_IN_PROGRESS, false)

    @JvmStatic
    fun setAttachmentsToS3Running(context: Context, isRunning: Boolean = true) {
        with(getSharedPrefs(context).edit()) {
            putBoolean(ATTACHMENTS_TO_S3_IN_PROGRESS, isRunning)
            apply()
        }
    }

    @JvmStatic
    fun isAttachmentToS3ShouldStart(context: Context): Boolean =
        getSharedPrefs(context).getBoolean(ATTACHMENTS_TO_S3_IN_PROGRESS, false)

    private fun getSharedPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
}
