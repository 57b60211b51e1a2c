/*
 * Sends payment documents to a cash-register web service over HTTP with Retrofit and OkHttp, as
 * the online variant of the manager base class. The constructor builds the client, the Gson
 * converter and the service from the base URL in webKassaOption. If that build throws, the service
 * stays uninitialized and prepareStart reports it. Every request goes through send, which runs one
 * call at a time on a background dispatcher and passes a successful body to a parser on the main
 * dispatcher. An already sent document is resolved in a chain: print format, then the cashbox and
 * shift numbers read from its lines, then a history lookup, then the base result handling.
 */
package ru.pelraro.android.optimum.core.webkassa

import android.content.Context

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.sync.process.s3sync.InternetChecker
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.docs.Payment

class WebKassaManagerOnline(payments: List<Payment>? = null) : WebKassaManager(TAG, payments) {

    /**
     * Every endpoint sends the API key in a header, and printFormat sends Accept-Language as ru-RU
     * unless the caller passes another value.
     */
    interface WebKassaService {

        //авторизоваться в kassa
        @POST("/api/authorize")
        fun authorize(@Header(HEADER_API_KEY) apiKey : String, @Body credentials: AuthCredentials): Call<AuthResult>

        //отправить данные по оплатам
        @POST("/api/Check")
        fun check(@Header(HEADER_API_KEY) apiKey : String, @Body document: WebKassaDocument): Call<DocumentResult>

        @POST("/api/Ticket/PrintFormat")
        fun printFormat(@Header(HEADER_API_KEY) apiKey: String, @Header(HEADER_ACCEPT_LANGUAGE) language: String = LANGUAGE_RU, @Body data: WebKassaPrintFormat): Call<PrintFormatResult>

        @POST("/api/Check/HistoryByNumber")
        fun checkFromHistory(@Header(HEADER_API_KEY) apiKey: String,@Body data: WebKassaCheckFromHistory): Call<DocumentHistoryResult>
    }

    companion object {
        private const val TAG = "WebKassaManagerOnline"

        private const val DATE_FORMAT = "dd.MM.yyyy HH:mm:ss"
        private const val HEADER_API_KEY = "X-API-KEY"
        private const val HEADER_ACCEPT_LANGUAGE = "Accept-Language"
        private const val LANGUAGE_RU = "ru-RU"

        /**
         * These are the prefixes searched for in print-format lines, and isolatePrefix returns the
         * text after them with all whitespace removed.
         */
        private const val PRINT_FORMAT_PREFIX_NUMBER = "ФП:"
        private const val PRINT_FORMAT_PREFIX_SHIFT_NUMBER = "Смена"
    }

    private val okHttpClient: OkHttpClient
    private val gson: Gson
    /**
     * It stays uninitialized when the Retrofit builder throws in init, and prepareStart checks
     * isInitialized before anything uses it.
     */
    private lateinit var retrofit: WebKassaService
    /**
     * The job and scope belong to the latest request, because each send replaces them and clear
     * cancels them.
     */
    private var job: Job? = null
    private var scope: CoroutineScope? = null
    /**
     * The key is read once at construction from agent attribute 16000397, defaulting to empty, and
     * prepareStart rejects a blank value.
     */
    private val webKassaApiKey : String = Persons.getAgentAttributeString(16000397, "")

    init {
        // At BASIC level the interceptor logs request and response summary lines, and this filter
        // passes on only lines that contain '{'.
        val interceptor = HttpLoggingInterceptor {
            // log только JSON ответы
            if (it.contains('{')) {
                Logger.debug(TAG, it)
            }
        }.apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }

        okHttpClient = OkHttpClient.Builder()
                .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                .writeTimeout(60000L, TimeUnit.MILLISECONDS)
                .readTimeout(60000L, TimeUnit.MILLISECONDS)
                .addInterceptor(interceptor)
                .build()

        // UPPER_CAMEL_CASE serializes a Kotlin field such as token as the JSON key Token, and
        // dates use DATE_FORMAT in both directions.
        gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .setDateFormat(DATE_FORMAT)
                .create()

        // Any exception from building the service, for example a malformed base URL, is logged
        // with the option value and leaves retrofit unset.
        try {
            retrofit = Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(webKassaOption.trimEnd('/'))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build()
                    .create(WebKassaService::class.java)
        } catch (e: Exception) {
            Logger.error(TAG,"Wrong params (16000192 = $webKassaOption) ", e)
        }
    }

    /**
     * The checks run in order (service built, option and key non-blank, network available), and
     * the method reports only the first failure before returning false.
     */
    override fun prepareStart(context: Context): Boolean {
        if (!::retrofit.isInitialized) {
            error(Error(16000192, context.getString(R.string.error_webkassa_option_wrong)))
            return false
        }
        // For example, with the option set and the key "", the first blank pair is 16000397, so
        // the error carries that attribute code.
        listOf(
            16000192 to webKassaOption,
            16000397 to webKassaApiKey
        ).firstOrNull {
            it.second.isBlank()
        }?.let{
            error(Error(it.first, context.getString(R.string.error_webkassa_option_not_set)))
            return false
        }

        if (!InternetChecker.isNetworkAvailable(context)) {
            error(Error(0, context.getString(R.string.error_webkassa_no_internet), true))
            return false
        }
        return true
    }

    override fun doStart(context: Context): Boolean {
        process()
        return true
    }

    override fun clear() {
        job?.cancel()
        job = null
    }

    /**
     * Cancelling the previous job first means a new request replaces the one tracked before it.
     * call.execute blocks on a Default-dispatcher thread, and any exception it throws reaches the
     * handler.
     */
    private fun<T> send(call: Call<T>, parse:(response: T)->Unit)   {
        job?.cancel()
        val job = Job()
        scope = CoroutineScope(Dispatchers.Default + job)
        this.job = job

        val handler = CoroutineExceptionHandler { _, throwable ->
            Logger.error(TAG,"Error during WebKassa communication", throwable)
            // A SocketTimeoutException maps to the timeout text, and every other failure maps to
            // the cannot-connect text.
            error(Error(0, if (throwable is SocketTimeoutException) errorTextCommandTimeout else errorTextCannotConnect, true))
        }

        scope?.launch(handler) {
            Logger.info(TAG,"CALL ${call.request().url}")
            val response = call.execute()
            // A response that is not successful, or one with a null body, is reported as an
            // error and is not parsed.
            val body = response.takeIf { it.isSuccessful }?.body()
            if (body == null) {
                Logger.error(TAG, "Unexpected WebKassa response, code ${response.code()}")
                error(Error(0, errorTextCannotConnect, true))
                return@launch
            }
            // The parser runs on Main as a child of the same job, so clear also cancels a parse
            // that has not started yet.
            launch(Dispatchers.Main) {  parse(body) }
        }
    }

    override fun apiAuthorize(credentials: AuthCredentials) {
        send(retrofit.authorize(webKassaApiKey, credentials)) { response ->
            parseAuthorizeResult(response)
        }
    }

    override fun apiSendDocument(document: WebKassaDocument) {
        send(retrofit.check(webKassaApiKey, document)) { response ->
            parseSendDocumentResult(response)
        }
    }

    /**
     * The print-format request uses the cashbox unique number from attribute 16000204. It returns
     * true at once, and the outcome arrives later through the chained callbacks.
     */
    override fun processAlreadySendedDocument(token: String, guid: String): Boolean {
        val cashboxUniqueNumber = Persons.getAgentAttributeString(16000204)
        apiCheckFormat(WebKassaPrintFormat(token, cashboxUniqueNumber, guid))

        return true
    }

    private fun apiCheckFormat(data: WebKassaPrintFormat) {
        send(retrofit.printFormat(webKassaApiKey, data = data)) { response ->
            parseCheckFormatResult(data.token, data.cashboxUniqueNumber, response)
        }
    }

    /**
     * After an error check, the lines are scanned in order and the first match for each prefix is
     * kept. For example, "ФП: 123 456" gives "123456" and "Смена 42" gives "42", and as soon as
     * both are known the history request is sent and the method returns.
     */
    private fun parseCheckFormatResult(token: String, cashboxUniqueNumber: String, result: PrintFormatResult) {
        if (parseDocumentErrors(result.errors)) {
            return
        }

        var shiftNumber: String? = null
        var cashboxNumber : String? = null
        result.data?.lines?.forEach { line ->
            if (cashboxNumber == null) {
                cashboxNumber = line.value.isolatePrefix(PRINT_FORMAT_PREFIX_NUMBER)
            }
            if (shiftNumber == null) {
                shiftNumber = line.value.isolatePrefix(PRINT_FORMAT_PREFIX_SHIFT_NUMBER)
            }
            if (shiftNumber != null && cashboxNumber != null){
                apiCheckFromHistory(WebKassaCheckFromHistory(token, cashboxUniqueNumber, cashboxNumber!!, shiftNumber!!))
                return
            }
        }

        // This is reached when either number was not found, including when data or lines is null,
        // and the error text shows a missing value as "null".
        if ((cashboxNumber == null) || (shiftNumber == null)) {
            error(Error(0, ("$PRINT_FORMAT_PREFIX_NUMBER=$cashboxNumber\n${PRINT_FORMAT_PREFIX_SHIFT_NUMBER}=$shiftNumber")))
        }
    }

    private inline fun <T1,T2,R> letBoth(p1: T1?, p2: T2?, block:(T1,T2)->R?): R? {
        return if (p1 != null && p2 != null) block(p1, p2) else null
    }

    /**
     * It uses the first occurrence of the prefix and returns null when the prefix is absent. It
     * returns "" when the prefix ends the string.
     */
    private fun String.isolatePrefix(prefix: String) : String? {
             return "\\s".toRegex().let { regexp->
                 indexOf(prefix).takeIf { it>-1 }?.let {
                     substring(it+prefix.length).replace(regexp, "")
                 }
             }
    }

    /**
     * The history result is converted to DocumentResult so it goes through the same handling as a
     * newly sent document.
     */
    private fun apiCheckFromHistory(data: WebKassaCheckFromHistory) {
        send(retrofit.checkFromHistory(webKassaApiKey, data)) { response ->
            parseSendDocumentResult(response.toDocumentResult())
        }
    }
}
