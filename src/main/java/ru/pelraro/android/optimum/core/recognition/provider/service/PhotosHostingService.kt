/*
 * Callers start the service through the companion send. onCreate registers the notification
 * channel and keeps its id in channelId. Each onStartCommand then raises the service to the
 * foreground with a notification on that channel and launches the upload on an IO scope. When a
 * send finishes, the main thread calls stopSelfResult with that command's startId. The service
 * stops, and its notification is removed, only if no newer start has arrived. onDestroy cancels
 * the scope, which cancels the coroutines still running in it.
 */
package ru.pelraro.android.optimum.core.recognition.provider.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.jvm.JvmStatic

import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.util.PhotosHosting

/**
 * Foreground service that runs PhotosHosting.send once per start command; when the send of the
 * latest start is done, it removes its notification and stops itself.
 */
class PhotosHostingService : Service() {

    companion object {

        /**
         * Every startForeground call uses this one id, so repeated starts replace a single
         * notification instead of posting new ones.
         */
        private const val NOTIFICATION_ID = 100

        /**
         * Запускает службу загрузки фото как foreground-сервис
         */
        @JvmStatic
        fun send(context: Context?) {
            if (context == null) return

            Logger.debug(
                "ForegroundService",
                "startForegroundService PhotosHostingService from PhotosHostingService.send"
            )

            // ContextCompat calls startForegroundService on API 26 and later and plain
            // startService below that, so onStartCommand must reach startForeground promptly.
            ContextCompat.startForegroundService(
                context.applicationContext,
                Intent(context, PhotosHostingService::class.java)
            )
        }
    }

    /**
     * With SupervisorJob, one failed send does not cancel the scope, so later start commands can
     * still launch work in it.
     */
    private val scopeDefault: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * It is set in onCreate, which runs before any onStartCommand, so startForeground always
     * builds on the final value.
     */
    private var channelId = ""


    override fun onCreate() {
        super.onCreate()

        val name = this.javaClass.simpleName
        // The class simple name is also used as the channel id.
        channelId = createNotificationChannel(name)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        scopeDefault.cancel()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Logger.debug("ForegroundService", this.javaClass.simpleName + " - onStartCommand, startForeground")
        // This runs on every start, before any work is launched, so the service meets the
        // foreground deadline that follows startForegroundService.
        startForeground()

        scopeDefault.launch {
            PhotosHosting.send()

            withContext(Dispatchers.Main) {
                Logger.debug("ForegroundService", this.javaClass.simpleName + " - stopForeground, stopSelf")
                // Stops only when no later start is still sending; that later send stops it.
                if (stopSelfResult(startId)) {
                    ServiceCompat.stopForeground(this@PhotosHostingService, ServiceCompat.STOP_FOREGROUND_REMOVE)
                }
            }
        }

        // If the process is killed, the system does not restart the service, so an interrupted
        // send is not resumed here.
        return START_NOT_STICKY
    }

    private fun startForeground() {
        val notification: Notification
        // Notification.Builder with a channel id exists only from API 26. Older versions use the
        // compat builder, where the priority setting stands in for channel importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationBuilder = Notification.Builder(this, channelId)
                .setContentTitle(getString(R.string.photos_hosting_channel))
                .setAutoCancel(true)
            notification = notificationBuilder.build()
        } else {
            val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setContentTitle(getString(R.string.photos_hosting_channel))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
            notification = notificationBuilder.build()
        }

        startForeground(NOTIFICATION_ID, notification)
    }

    private fun createNotificationChannel(channelId: String): String {
        // Notification channels exist only from API 26, so no channel is registered below that.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return ""
        }

        val channelName = getString(R.string.photos_hosting_channel)
        val channel = NotificationChannel(
            channelId,
            channelName,
            NotificationManager.IMPORTANCE_LOW
        )
        val service = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Registering an existing channel id again does not fail, so a new onCreate after a stop
        // can safely repeat this call.
        service.createNotificationChannel(channel)
        return channelId
    }
}
