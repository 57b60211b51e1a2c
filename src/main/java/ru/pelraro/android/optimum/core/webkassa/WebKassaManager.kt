/*
 * Sends a queue of payments to WebKassa for fiscalization, one at a time. start loads the cached
 * token and hands control to a subclass. process sends the head payment or authorizes first. The
 * subclass returns API results through parseAuthorizeResult and parseSendDocumentResult, which
 * send the next payment or notify the listener. Any failure passes the remaining queue to
 * onWebKassaError and calls clear(). The flow shares token, paymentsToSend and the two atomic
 * flags, and create picks the subclass from the fiscal register type.
 */
package ru.pelraro.android.optimum.core.webkassa

import android.content.Context

import androidx.core.content.edit

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.logic.AttributeKey
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.docs.DocumentItem
import ru.pelraro.android.optimum.logic.docs.Documents
import ru.pelraro.android.optimum.logic.docs.ItemsDocument
import ru.pelraro.android.optimum.logic.docs.Payment
import ru.pelraro.android.optimum.logic.docs.PaymentCancel
import ru.pelraro.android.optimum.logic.common.Attributes

abstract class WebKassaManager(private val tag: String, payments: List<Payment>? = null) {
    protected var token = ""
    protected var errorTextCommandTimeout = ""
    protected var errorTextCannotConnect = ""
    var listener: Listener? = null

    // Agent attribute: WebKassa component option
    protected val webKassaOption: String =
        Persons.getAgentAttributeString(16000192, "")
    /**
     * Works as a FIFO queue. The head is the payment in flight, and it is removed only after a
     * successful send response. So on error the failed payment is still inside the list passed to
     * the listener.
     */
    private val paymentsToSend = ArrayList(payments ?: listOf())
    protected var isRunning = AtomicBoolean(false)
    /**
     * authorize sets this with getAndSet, so while it stays true any further authorize call
     * returns without a new request; nothing in this class sets it back to false.
     */
    protected var isAuth = AtomicBoolean(false)

    /**
     * Persists the current token under KEY_TOKEN in the package-named preferences; start reads it
     * back so a later run can send without authorizing first. parseAuthorizeResult only updates
     * the field, so this must be called to keep a new token.
     */
    fun saveToken(context: Context) {
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)?.let {
            it.edit {
                putString(KEY_TOKEN, token)
            }
        }
    }

    protected fun error(error: Error) {
        error(listOf(error))
    }

    /**
     * Logs only the first error. A null list is replaced by a single code -1 error so the listener
     * always gets a non-null list, and clear() runs after the listener.
     */
    protected fun error(errors: List<Error>?) {
        Logger.debug(
            tag,
            "WebKassa error: ${errors?.firstOrNull() ?: "null"} (16000192=${webKassaOption})",
        )

        listener?.onWebKassaError(
            paymentsToSend,
            errors ?: listOf(Error(-1, "Unexpected error")),
        )
        clear()
    }

    /**
     * Returns false without side effects when already running. It also returns false when
     * prepareStart refuses, but the localized error texts are loaded before that so prepareStart
     * can already use them.
     */
    fun start(context: Context): Boolean {
        if (isRunning.get()) {
            Logger.debug(tag, "Fiscalization already running")
            return false
        }

        errorTextCommandTimeout = context.getString(R.string.error_webkassa_command_timeout)
        errorTextCannotConnect = context.getString(R.string.error_webkassa_timeout)

        if (!prepareStart(context)) {
            return false
        }

        isRunning.set(true)

        // A missing preference key yields the current in-memory token, so a token set earlier is
        // not blanked.
        token = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            ?.getString(KEY_TOKEN, token) ?: token

        return doStart(context)
    }

    protected open fun prepareStart(context: Context): Boolean {
        return true
    }

    abstract fun doStart(context: Context): Boolean

    abstract fun clear()

    /**
     * Sends directly only when there is both a token and a queued payment. Otherwise it
     * authorizes, and parseAuthorizeResult then either sends the head or, for an empty queue,
     * reports success.
     */
    protected fun process() {
        if (paymentsToSend.isNotEmpty() && token.isNotEmpty()) {
            sendDoc(paymentsToSend.first(), token)
        } else {
            authorize()
        }
    }

    private fun authorize() {
        if (isAuth.getAndSet(true)) {
            return
        }
        // Agent attributes: WebKassa login and password
        val user = Persons.getAgentAttributeString(16000205)
        val pwd = Persons.getAgentAttributeString(16000206)
        apiAuthorize(AuthCredentials(user, pwd))
    }

    protected abstract fun apiAuthorize(credentials: AuthCredentials)

    /**
     * A result without data is treated as failure and its error list (possibly null) goes to
     * error().
     */
    protected fun parseAuthorizeResult(result: AuthResult) {
        result.data?.let {
            token = it.token
            if (paymentsToSend.isNotEmpty()) {
                sendDoc(paymentsToSend.first(), token)
            } else {
                listener?.onWebKassaOk()
                clear()
            }
        } ?: run {
            error(result.errors)
        }
    }

    /**
     * The guid in attribute 16000199 becomes externalCheckNumber. If the attribute is absent, a
     * new lowercase UUID is stored and the payment saved before sending, so a retry of the same
     * payment reuses the same number.
     */
    private fun sendDoc(payment: Payment, token: String) {
        val isReturn = payment is PaymentCancel
        val document = payment.master() as ItemsDocument
        // Payment attribute holding the WebKassa document guid
        val paymentType = payment.attributes.findAttributeKey(16000199)
        val docGuid = if (paymentType != null) {
            payment.attributes.getValue(paymentType).text
        } else {
            val docGuid = UUID.randomUUID().toString().lowercase()
            val attrValue = AttributeValue(docGuid)
            val attrKey = AttributeKey(16000199, document.id.ownerDistId())
            payment.attributes.setValue(attrKey, attrValue)
            Documents.updateDocument(payment)
            attrValue.text
        }

        val docPositions = document.items.map {
            // The product VAT is taken as an integer percent; taxToMoney turns it into the tax
            // amount contained in the line sum.
            val valueAddedTax = it.product().valueAddedTax.toInt()
            WebKassaDocumentPosition(
                it.amount,
                it.costRoubles,
                taxToMoney(it, valueAddedTax),
                valueAddedTax,
                if (valueAddedTax > 0) 100L else 0,
                it.product().name(),
                it.itemId.toString(),
                0.0,
                0.0,
                false,
                false,
                false,
                0,
                // Product attribute: marking code
                it.product().attributes().getActualValue(16000410)?.text?.takeIf { it.isNotBlank() },
            )
        }

        // One payment entry covers the whole sum: card payments map to 1, every other payment type
        // to 0.
        val docPayments = listOf(
            WebKassaDocumentPaymentType(
                payment.sumRoubles,
                when (payment.paymentType) {
                    Attributes.Value.ATTR_PAYMENT_CARD -> 1
                    else -> 0
                },
            ),
        )

        val juridicalPersonAttributes = document.juridicalPerson.attributes()
        // Agent attribute: WebKassa cashbox serial number
        val cashboxSn = Persons.getAgentAttributeString(16000204)
        // A PaymentCancel is sent with operation 3 and return details; any other payment uses 2
        // and no details.
        val operationType = if (isReturn) 3 else 2
        val email = juridicalPersonAttributes.getActualValue(Attributes.ID.ATTR_EMAIL)?.text
        val phone = juridicalPersonAttributes.getActualValue(489)?.text

        val returnBasisDetails = if (isReturn) {
            prepareCancelDetails(payment as PaymentCancel)
        } else {
            null
        }

        val doc = WebKassaDocument(
            token,
            cashboxSn,
            operationType,
            docPositions,
            docPayments,
            0.0,
            externalCheckNumber = docGuid,
            customerEmail = email,
            customerXin = phone,
            returnBasisDetails = returnBasisDetails,
        )
        apiSendDocument(doc)
    }

    protected abstract fun apiSendDocument(document: WebKassaDocument)

    /**
     * Reads the fiscal data that saveDocument stored on the original payment (16000203, 16000209).
     * Missing values become an empty string or false, and the sum comes from the cancel, not the
     * original.
     */
    private fun prepareCancelDetails(cancelPayment: PaymentCancel): ReturnBasisDetails {
        val attributes = cancelPayment.payment().attributes
        val checkNumber = attributes.getActualValue(Attributes.ID.ATTR_FISCAL_DOCUMENT_SIGN)?.text ?: ""
        val dateTime = attributes.getActualValue(Attributes.ID.ATTR_FISCAL_PRINTING_DATE)?.text ?: ""
        val registrationNumber =
            attributes.getActualValue(16000203)?.text ?: ""
        val sumRoubles = cancelPayment.sumRoubles
        val offlineMode = attributes.getActualValue(16000209)?.boolean ?: false
        return ReturnBasisDetails(
            checkNumber,
            dateTime,
            registrationNumber,
            sumRoubles,
            offlineMode,
        )
    }

    /**
     * Errors are checked first. If there are no handled errors and data is present, the head is
     * removed, its check data saved, and the next payment sent. When both errors and data are
     * null, nothing happens.
     */
    protected fun parseSendDocumentResult(result: DocumentResult) {
        if (parseDocumentErrors(result.errors)) {
            return
        }

        result.data?.let {
            paymentsToSend.removeAt(0)?.let { payment ->
                saveDocument(payment, it)
                if (paymentsToSend.isNotEmpty()) {
                    sendDoc(paymentsToSend.first(), token)
                } else {
                    listener?.onWebKassaOk()
                }
            }
        }
    }

    /**
     * Returns true when the caller must stop and false when it should go on to the data. A null
     * list returns false. An empty list satisfies all{} and so takes the already-sent branch.
     */
    protected fun parseDocumentErrors(errors: List<Error>?): Boolean {
        errors ?: return false
        if (errors.all { it.code == ERROR_ALREADY_SENDED }) {
            val guid = paymentsToSend.first().attributes
                .getActualValue(16000199).text
            // Uses the guid sendDoc stored on the head payment; the default hook returns false, so
            // processing continues to result.data.
            return processAlreadySendedDocument(token, guid)
        }

        // Token or authorization errors trigger a new authorization, which sends the head again
        // once a token arrives, unless isAuth is already set.
        if (errors.any { it.code == ERROR_TOKEN || it.code == ERROR_NOT_AUTHORIZED }) {
            authorize()
            return true
        }

        error(errors)
        return true
    }

    /**
     * All check attributes are keyed by the payment agent's ownerDistId. The offline flag is
     * written only when true, which prepareCancelDetails later reads as false when absent.
     */
    private fun saveDocument(payment: Payment, document: DocumentData) {
        with(payment.attributes) {
            val ownerDistId = payment.agent.ownerDistId
            // Payment attributes receiving the fiscal check data
            mapOf(
                4091 to AttributeValue(document.checkOrderNumber),
                4092 to AttributeValue(document.checkNumber),
                4093 to AttributeValue(document.dateTime),
                16000197 to AttributeValue(document.shiftNumber),
                16000196 to AttributeValue(document.employeeName),
                16000198 to AttributeValue(document.ticketUrl),
                16000200 to AttributeValue(document.cashbox.ofd.name),
                16000201 to AttributeValue(document.cashbox.ofd.host),
                16000202 to
                    AttributeValue(document.cashbox.identityNumber),
                16000203 to
                    AttributeValue(document.cashbox.registrationNumber),
                16000204 to
                    AttributeValue(document.cashbox.uniqueNumber),
            ).forEach { (key, value) ->
                setValue(AttributeKey(key, ownerDistId), value)
            }

            if (document.offlineMode) {
                setValue(AttributeKey(16000209, ownerDistId), AttributeValue(true))
            }

            payment.accept { }
            Documents.updateDocument(payment)
        }
    }

    /**
     * Extracts the VAT included in a gross sum as sum * rate / (100 + rate), rounded HALF_UP to 2
     * decimals. Example: sum 112, rate 12 gives 112 * 12 / 112 = 12.00, and rate 0 gives 0.00.
     */
    private fun taxToMoney(item: DocumentItem, x: Int): Double {
        val tax = BigDecimal(x)
        val amountTaxRoubles = BigDecimal.valueOf(100).add(tax)
        val priceRoubles = BigDecimal.valueOf(item.sumRoubles)
        return priceRoubles.multiply(tax)
            .divide(amountTaxRoubles, 2, RoundingMode.HALF_UP).toDouble()
    }

    /**
     * Hook for the all-already-sent case. The return value is passed through parseDocumentErrors,
     * so true stops parseSendDocumentResult before it reads the data.
     */
    protected open fun processAlreadySendedDocument(token: String, guid: String): Boolean {
        return false
    }

    protected object WebKassa {
        const val API_AUTH = "/api/authorize"
        const val API_CHECK = "/api/Check"
        const val API_CHECK_FROM_HISTORY = "/api/Check/HistoryByNumber"
        const val API_PRINT_FORMAT = "/api/Ticket/PrintFormat"
    }

    interface Listener {
        fun onWebKassaError(payment: ArrayList<Payment>, errors: List<Error>)
        fun onWebKassaOk()
    }

    companion object {
        const val TIMEOUT = 60000L

        private const val KEY_TOKEN = "webkassa_token"
        private const val ERROR_TOKEN = 2
        private const val ERROR_NOT_AUTHORIZED = 3
        private const val ERROR_ALREADY_SENDED = 14

        /**
         * Register type 3 selects WebKassaManagerOnline; every other value, including unknown
         * ones, falls back to WebKassaManagerApp.
         */
        @JvmStatic
        fun create(
            fiscalRegisterType: Int,
            payments: List<Payment>? = null,
        ): WebKassaManager {
            return when (fiscalRegisterType) {
                3 -> WebKassaManagerOnline(payments)
                else -> WebKassaManagerApp(payments)
            }
        }
    }
}
