/*
 * Records recognition-model update sync sessions in the sync-log database and announces each
 * change by local broadcast. logStartSync inserts a DS_SyncSession row, writes the endpoint and
 * start messages under its id and returns that id. The logFinishSync overloads turn an outcome
 * into a result and messages, then look up the open session and write a DS_SyncResults row for it.
 * On first access the object launches an IO coroutine that closes sessions left open before
 * appStartedTime, marking them Failed with a restart message. useForegroundNotification is set at
 * start and cleared at finish, so one sync's start and finish calls should not interleave with
 * another's.
 */
package ru.pelraro.android.optimum.core.recognition.provider.skynet

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement

import androidx.annotation.MainThread
import androidx.annotation.StringRes
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.syrodex.optimum.skynet.retail.OSEError

import java.util.Date

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import ru.pelraro.android.optimum.common.util.DateUtils
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.logic.prefs.DatabaseController
import ru.pelraro.android.optimum.sync.SynchronizationService
import ru.pelraro.android.optimum.sync.core.ContextMediator
import ru.pelraro.android.optimum.sync.core.Message
import ru.pelraro.android.optimum.sync.database.SyncLogsPersistent
import ru.pelraro.android.optimum.sync.util.DateUtils2
import ru.pelraro.android.optimum.sync.util.NetworkUtils
import ru.pelraro.android.optimum.sync.util.SyncLog

@Suppress("unused")
object SkynetSyncDbLogger {
    /**
     * Written as SyncType in session rows and as the command code of every message row, so all
     * rows written here carry the same tag.
     */
    private const val SYNC_TYPE_CODE = -2001L

    private const val TAG = "SkynetSyncDbLogger"

    /**
     * lazy matters here because initializers run in declaration order: exHandler is assigned
     * below, and the init block's launch is the first use of this scope. SupervisorJob keeps one
     * failed launch from cancelling the scope for later ones.
     */
    private val coroutineScope by lazy {
        CoroutineScope(SupervisorJob() + Dispatchers.IO + exHandler)
    }

    internal val exHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger.error(TAG, "in coroutineScope", exception)
        }
    }
    /**
     * Taken once, when the object is first accessed; it is the boundary the two query mappers use
     * to separate sessions from earlier runs and the current one.
     */
    internal val appStartedTime: Date = DateUtils.now()
    private var useForegroundNotification = false
    private val appContext = ContextMediator.getAppContext()

    /**
     * Runs on first access to the object, which is what the empty initialize() triggers.
     */
    init {
        closeUnfinishedSyncLogsBeforeAppStart()
    }

    private fun closeUnfinishedSyncLogsBeforeAppStart() {
        // Runs off the main thread; for each unfinished session it stores the restart message
        // first and then the Failed result row, and broadcasts once only if at least one session
        // was closed.
        coroutineScope.launch {
            val unfinishedSyncsBeforeAppStart =
                UnfinishedSyncsBeforeAppStartQueryMapper(appStartedTime, TAG).run {
                    execQuery(db)
                    result
                }
            val message =
                Message(
                    Message.Severity.LOGIC_ERROR, "Application has been restarted",
                    SYNC_TYPE_CODE.toInt(), -1, -1, false
                )
            unfinishedSyncsBeforeAppStart.forEach {
                saveMessageToDb(message, it.id)
                finishSyncInDb(SyncLog.SyncResults.Failed, it)
            }
            if (unfinishedSyncsBeforeAppStart.isNotEmpty())
                sendBroadcastMsg()
        }
    }

    /**
     * Set the flag before inserting so the Started notification honours it. The returned id must
     * be passed to the finish calls; if the insert yields -1, a later finish call only logs a
     * warning. Unlike the other writes, exceptions from startSyncInDb are not caught here.
     */
    @MainThread
    fun logStartSync(credentials: RecognitionSkynetUpdate.Credentials, withNotification: Boolean): Long {
        useForegroundNotification = withNotification
        val context = appContext
        val chan: NetworkUtils.ChannelType = NetworkUtils.getConnectionType(context)

        val sessionId = startSyncInDb(chan)
        sendForegroundNotificationIfNeed(SynchronizationService.EventType.Started, sessionId)

        var message = context.getString(
            R.string.skynet_update_ip_port,
            "${credentials.ip}:${credentials.port}"
        )
        logMessage(message, Message.Severity.INFO, sessionId)
        message = context.getString(R.string.skynet_update_start)
        logMessage(message, Message.Severity.INFO, sessionId)
        sendBroadcastMsg()
        return (sessionId)
    }

    /**
     * Always finishes with Errors, storing the given string as the first of the two closing
     * messages.
     */
    @MainThread
    fun logFinishSyncWithErrors(
        syncId: Long,
        @StringRes errResId: Int
    ) = logFinishSync(
        syncId,
        SyncLog.SyncResults.Errors,
        errResId
    )

    @MainThread
    fun logFinishSync(syncId: Long, oseError: OSEError?) {
        // RequiredSync still counts as Success but adds an info message; for example NetworkError
        // gives Errors with the connection string, and any value not listed falls to the
        // unknown-error string.
        val (result, errResId) = when (oseError) {
            null -> SyncLog.SyncResults.Success to null
            OSEError.RequiredSync -> SyncLog.SyncResults.Success to R.string.skynet_update_info_need_model_update
            OSEError.SyncError, OSEError.NetworkError -> SyncLog.SyncResults.Errors to R.string.skynet_update_error_connection
            OSEError.EngineError -> SyncLog.SyncResults.Errors to R.string.skynet_update_error_engine
            OSEError.DeviceIsBanned -> SyncLog.SyncResults.Errors to R.string.skynet_update_error_device_banned
            OSEError.WrongAPIKey -> SyncLog.SyncResults.Errors to R.string.skynet_update_error_wrong_api_key
            OSEError.NeedUpdate -> SyncLog.SyncResults.Errors to R.string.skynet_update_error_app_update
            OSEError.DataError -> SyncLog.SyncResults.Errors to R.string.skynet_update_error_data_error
            else -> SyncLog.SyncResults.Errors to R.string.skynet_update_error_unknown_error
        }
        logFinishSync(syncId, result, errResId)
    }

    @MainThread
    private fun logFinishSync(
        syncId: Long,
        syncResult: SyncLog.SyncResults,
        @StringRes errResId: Int?
    ) {
        // -1 is rejected before any lookup or message write, and the function returns Unit after
        // the warning.
        if (syncId == -1L) return run {
            Logger.warn(TAG, "Attempt to finish sync with invalid syncId -1")
        }

        // The lookup happens before the messages are written. The messages are stored under syncId
        // even when no open session matches, while the result row is written only when one does.
        val unfinishedSyncSession = getFirstUnfinishedSyncSession(syncId)
        handleLogging(syncResult, errResId, syncId)

        internalLogFinishSync(syncResult, unfinishedSyncSession)
    }

    private fun handleLogging(
        syncResult: SyncLog.SyncResults,
        @StringRes errDescriptionId: Int?,
        sid: Long?
    ) {
        // Severity is SUCCESS only for Success. For example, WrongAPIKey stores two LOGIC_ERROR
        // messages, the API-key text and then msg_sync_warn, while RequiredSync stores the
        // model-update text and msg_sync_ok, both as SUCCESS.
        val messageType = when (syncResult) {
            SyncLog.SyncResults.Success -> Message.Severity.SUCCESS
            else -> Message.Severity.LOGIC_ERROR
        }
        if (errDescriptionId != null) {
            val message = appContext.getString(errDescriptionId)
            logMessage(message, messageType, sid)
        }
        val message = appContext.getString(
            if (syncResult == SyncLog.SyncResults.Success)
                R.string.msg_sync_ok
            else R.string.msg_sync_warn
        )
        logMessage(message, messageType, sid)
    }

    @MainThread
    private fun internalLogFinishSync(
        result: SyncLog.SyncResults,
        syncSession: UnfinishedSync? = null
    ) {
        // The notification, result row and broadcast all depend on a matching open session.
        if (syncSession != null) {
            sendForegroundNotificationIfNeed(result, syncSession.id)
            finishSyncInDb(result, syncSession)
            sendBroadcastMsg()
        } else {
            Logger.warn(
                TAG, "No open sync sessions to close. " +
                        "Application started at - $appStartedTime, SyncResults - $result."
            )
        }
        // Cleared on both branches, so a later sync does not inherit the notification setting.
        useForegroundNotification = false
    }

    private fun logMessage(
        messageText: String,
        msgType: Message.Severity,
        sessionId: Long?
    ) {
        sendBroadcastMsg()
        // Records and size are -1 and isFull is false for every message built here. With a null
        // session id the text goes only to the log, not the database.
        val message =
            Message(
                msgType, messageText, SYNC_TYPE_CODE.toInt(), -1,
                -1, false
            )

        if (sessionId != null)
            saveMessageToDb(message, sessionId)
        else
            Logger.warn(
                TAG,
                "No open sync session logs, message will not be recorded in the database. Application started at - $appStartedTime, message - $messageText"
            )
    }

    internal fun sendBroadcastMsg() {
        // key_message is empty, so the broadcast carries no content and serves only as a change
        // signal on the in-process local broadcast bus.
        val intent = Intent("intent_message")
        intent.putExtra("key_message", "")
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
    }

    private fun sendForegroundNotificationIfNeed(
        syncResults: SyncLog.SyncResults, syncId: Long
    ) {
        // Success maps to the Success event; Errors and Failed both map to Error.
        sendForegroundNotificationIfNeed(
            if (syncResults == SyncLog.SyncResults.Success) SynchronizationService.EventType.Success
            else SynchronizationService.EventType.Error, syncId
        )
    }

    private fun sendForegroundNotificationIfNeed(
        eventType: SynchronizationService.EventType, syncId: Long
    ) {
        // Does nothing unless the current logStartSync call asked for a notification.
        if (!useForegroundNotification) return
        val intent = Intent("intent_sync_status_changed")
        intent.putExtra("key_session_id", syncId)
        intent.putExtra("key_event_type", eventType)
        with(appContext) {
            intent.putExtra(
                "key_session_title_postfix",
                getString(R.string.sync_type_skynet)
            )
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
    }

    /**
     * Returns null when the mapper finds no open session with this id.
     */
    private fun getFirstUnfinishedSyncSession(syncId: Long): UnfinishedSync? =
        FirstUnfinishedSyncSinceAppStartQueryMapper(appStartedTime, TAG, syncId).run {
            execQuery(db)
            result
        }

    private fun startSyncInDb(channelType: NetworkUtils.ChannelType): Long {
        // This is the active app database, used only for its id; rows go to the sync-log db.
        // DatabaseIndex becomes NULL when there is no active database.
        val database = DatabaseController.getActiveDatabase()
        val startDate = DateUtils.now()

        val statement =
            db.compileStatement("INSERT INTO DS_SyncSession (SyncType, StartDate, isFull, isAuto, DatabaseIndex, ChannelType, RecordState, StartDateUTC)" +
                        "VALUES (?,?,?,?,?,?,?,?)")
        try {
            statement.bindLong(1, SYNC_TYPE_CODE)
            statement.bindDouble(2, DateUtils.to(startDate))
            // isFull is 0, isAuto is 1 and RecordState is 4. StartDate stores local time and
            // StartDateUTC the same instant converted by DateUtils2.
            statement.bindLong(3, 0)
            statement.bindLong(4, 1)
            if (database != null) statement.bindLong(5, database.databaseID.toLong())
            else statement.bindNull(5)
            statement.bindLong(6, channelType.code().toLong())
            statement.bindLong(7, 4)
            statement.bindDouble(8, DateUtils.to(DateUtils2.toUTC(startDate)))
            return (statement.executeInsert())
        } finally {
            statement.close()
        }
    }

    /**
     * Failures are logged and swallowed, so a failed message write never interrupts a sync. stat
     * stays null if compiling throws, so finally closes only a compiled statement.
     */
    internal fun saveMessageToDb(message: Message, syncId: Long) {
        var stat: SQLiteStatement? = null
        try {
            stat = db.compileStatement(
                "INSERT INTO DS_SyncLogs (time, message, sid, severity, command, records, size, isFull)" +
                        " VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
            )
            stat.bindDouble(1, DateUtils.to(DateUtils.now()))
            stat.bindString(2, message.text)
            stat.bindLong(3, syncId)
            stat.bindLong(4, message.severity.ordinal.toLong())
            stat.bindLong(5, message.code.toLong())
            stat.bindLong(6, message.records.toLong())
            stat.bindLong(7, message.size.toLong())
            stat.bindLong(8, if (message.isFull) 1 else 0)
            stat.execute()
        } catch (e: Exception) {
            Logger.error(TAG, "Message sync logging failed", e)
        } finally {
            stat?.close()
        }
    }

    /**
     * Fetched from SyncLogsPersistent on every access rather than cached.
     */
    internal val db: SQLiteDatabase
        get() = SyncLogsPersistent.getInstance().db()

    /**
     * The result row keeps the session's own start date, uses now as the end date and records zero
     * in and out bytes; as in saveMessageToDb, errors are only logged.
     */
    internal fun finishSyncInDb(
        result: SyncLog.SyncResults,
        syncSession: UnfinishedSync
    ) {
        var stat: SQLiteStatement? = null
        try {
            stat = db.compileStatement(
                "INSERT INTO DS_SyncResults (sid, DateStart, DateEnd, SyncResult, " +
                        "InBytes, OutBytes, RecordState)" +
                        "VALUES (?,?,?,?,?,?,?)"
            )
            stat.bindLong(1, syncSession.id)
            stat.bindDouble(2, DateUtils.to(syncSession.startDate))
            stat.bindDouble(3, DateUtils.to(DateUtils.now()))
            stat.bindLong(4, result.code().toLong())
            stat.bindLong(5, 0)
            stat.bindLong(6, 0)
            stat.bindLong(7, 4)
            stat.execute()
        } catch (e: Exception) {
            Logger.error(TAG, "Finish sync logging failed", e)
        } finally {
            stat?.close()
        }
    }

    /**
     * Calling this forces the object to initialize, which starts the cleanup in the init block.
     */
    fun initialize() {
    }
}
