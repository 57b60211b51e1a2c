/*
 * Drives an external cash-register app through its bound Android service, exchanging JSON over
 * Messenger IPC. doStart binds the service, or calls the inherited process() when already bound,
 * and arms a one-minute connection timer; onServiceConnected cancels that timer, keeps the service
 * Messenger and calls process(). apiAuthorize and apiSendDocument serialize with Gson and go
 * through send, which posts a Bundle and arms a one-minute command timer. The reply handlers
 * cancel that timer and pass the parsed result to parseAuthorizeResult or parseSendDocumentResult.
 * Both timers run on the main dispatcher, and clear() cancels both.
 */
package ru.pelraro.android.optimum.core.webkassa

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.logic.docs.Payment

@Suppress("PrivatePropertyName")
/**
 * Ручная реализация WebKassaManager.
 */
class WebKassaManagerApp(payments: List<Payment>? = null) : WebKassaManager(TAG, payments) {

    /**
     * Set only in onServiceConnected and cleared on disconnect or unbind, so unbind does nothing
     * until a connection has actually arrived.
     */
    private var bound = false
    /**
     * Stays null until the service connects; while null, send posts nothing but still arms the
     * command timer.
     */
    private var mService: Messenger? = null
    private val gson: Gson
    /**
     * Each timer keeps its Job and a main-dispatcher scope built on it, so cancelling the Job
     * cancels the pending delayed coroutine.
     */
    private var jobConnectionDelay: Job? = null
    private var jobCommandDelay: Job? = null
    private var uiScopeConnectionDelay: CoroutineScope? = null
    private var uiScopeCommandDelay: CoroutineScope? = null

    override fun clear() {
        stopConnectTimeout()
        stopCommandTimeout()
    }

    private fun stopConnectTimeout() {
        jobConnectionDelay?.cancel()
        jobConnectionDelay = null
    }

    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // A connection that arrives after the manager stopped, for example after the
            // connection timeout, is ignored and leaves bound false.
            if (!isRunning.get())
                return
            Logger.debug(TAG, "WebKassa service $className connected")
            stopConnectTimeout()
            mService = Messenger(service)
            bound = true
            process()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            mService = null
            bound = false
        }
    }

    private val authorizeMessenger = Messenger(WebKassaMessageHandler { message: String ->
        stopCommandTimeout()
        if (!isRunning.get())
            return@WebKassaMessageHandler
        isAuth.set(false)
        val res = gson.fromJson(message, AuthResult::class.java)
        parseAuthorizeResult(res)
    })

    private val documentMessenger = Messenger(WebKassaMessageHandler { message: String ->
        stopCommandTimeout()
        if (!isRunning.get())
            return@WebKassaMessageHandler
        val res = gson.fromJson(message, DocumentResult::class.java)
        parseSendDocumentResult(res)
    })

    private val webKassaPackage: String
    private val webKassaComponent: String

    init {
        // webKassaOption is read as "package,component" with quotes stripped, e.g. "a.b",
        // "a.b.Svc" gives package a.b and component a.b.Svc; a missing part becomes empty, and an
        // empty package is rejected in prepareStart.
        val options = webKassaOption.split(",")
        webKassaPackage = options.getOrNull(0)?.replace("\"", "")?.trim() ?: ""
        webKassaComponent = options.getOrNull(1)?.replace("\"", "")?.trim() ?: ""
        // UPPER_CAMEL_CASE capitalizes the first letter of each JSON field name, so a field named
        // login is written and read as Login.
        gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .setDateFormat(DATE_FORMAT).create()
    }

    override fun prepareStart(context: Context): Boolean {
        if (webKassaPackage.isEmpty()) {
            error(Error(16000192, context.getString(R.string.error_webkassa_option_not_set)))
            return false
        }
        // getPackageInfo throws NameNotFoundException when the package is absent, which
        // isPackageInstalled turns into false.
        if (!isPackageInstalled(context, webKassaPackage)) {
            error(Error(0, context.getString(R.string.error_webkassa_not_installed), true))
            return false
        }
        return true
    }

    override fun doStart(context: Context): Boolean {
        if (!bound) {
            if (!bindService(context)) {
                isRunning.set(false)
                error(Error(16000192, context.getString(R.string.error_webkassa_service)))
                return false
            }
        } else
            process()
        // The timer is armed in both branches; stopConnectTimeout in onServiceConnected and
        // clear() are what cancel it.
        val job = Job()
        uiScopeConnectionDelay = CoroutineScope(Dispatchers.Main + job)
        jobConnectionDelay = job
        uiScopeConnectionDelay!!.launch {
            delay(60000L) // 1 minute
            Logger.error(TAG, "WebKassa connection timeout!")
            // On expiry the manager is marked stopped before unbinding, so a connection arriving
            // later is ignored.
            isRunning.set(false)
            unbind(context)
            error(
                listOf(Error(0, errorTextCannotConnect, true))
            )
        }
        return true
    }

    private fun startCommandDelay(command: String, id: Int) {
        // Cancelling first keeps at most one command timer alive; unlike the connection timer,
        // expiry reports an error but does not unbind.
        stopCommandTimeout()
        val job = Job()
        uiScopeCommandDelay = CoroutineScope(Dispatchers.Main + job)
        jobCommandDelay = job
        uiScopeCommandDelay!!.launch {
            delay(60000L) // 1 minute
            Logger.error(TAG, "WebKassa command $command (with random id = $id) timeout!")
            isRunning.set(false)
            error(
                listOf(Error(0, errorTextCommandTimeout, true))
            )
        }
    }

    private fun stopCommandTimeout() {
        jobCommandDelay?.cancel()
        jobCommandDelay = null
    }

    private fun isPackageInstalled(context: Context, packagename: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packagename, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun bindService(context: Context): Boolean {
        val intent = Intent()
        intent.component = ComponentName(webKassaPackage, webKassaComponent)
        Logger.info(TAG, "Bind WebKassa service " + intent.component)
        return try {
            // Returns true whenever this call does not throw SecurityException.
            context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
            true
        } catch (e: SecurityException) {
            Logger.error(TAG, "Cannot bind WebKassa service ${intent.component}: ${e.message}")
            false
        }
    }

    private fun unbind(context: Context) {
        if (!bound)
            return
        Logger.info(TAG, "Unbind WebKassa service")
        context.unbindService(mConnection)
        bound = false
    }

    override fun apiAuthorize(credentials: AuthCredentials) {
        val request = gson.toJson(credentials)
        send("/api/authorize", request, authorizeMessenger)
    }

    override fun apiSendDocument(document: WebKassaDocument) {
        val request = gson.toJson(document)
        send("/api/Check", request, documentMessenger)
    }

    private fun send(url: String, data: String, messenger: Messenger) {
        // The random id appears only in log lines, letting a send be matched with its timeout
        // message.
        val id = Random.nextInt()
        // Credentials must not end up in the log
        val logData = if (messenger === authorizeMessenger) "***" else data
        Logger.debug(TAG, "Send $url (set random id = $id): $logData")
        val msg = Message.obtain(null, WHAT)

        val bundle = Bundle()
        bundle.putString("Request", data)
        bundle.putString("Url", url)
        msg.data = bundle
        // replyTo routes the service's answer to the handler owned by the given Messenger, which
        // decides how the reply is parsed.
        msg.replyTo = messenger
        try {
            mService?.send(msg)
        } catch (e: RemoteException) {
            // The command timer below is still armed, so a failed send ends as a command timeout.
            e.printStackTrace()
        }
        startCommandDelay(url, id)
    }

    /**
     * The no-argument Handler constructor uses the looper of the thread that constructs the
     * manager, so callbacks run on that thread.
     */
    private class WebKassaMessageHandler(private val callBack: (msg: String) -> Unit) : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // A reply without this key is passed on as an empty string.
            val str = msg.data.getString("webcash_service_message") ?: ""
            Logger.debug(TAG, "WebKassa message received: $str")
            callBack(str)
        }
    }

    companion object {
        private const val TAG = "WebKassaManagerApp"
        /**
         * Sent as Message.what on every request.
         */
        private const val WHAT = 10100
        private const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
    }
}
