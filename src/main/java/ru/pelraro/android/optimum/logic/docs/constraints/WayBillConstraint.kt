/*
 * Decides whether a document needs a waybill check and runs that check in a background coroutine.
 * isCheck chooses from the document type, an optional script and an agent attribute. check loops
 * over doCheck, which needs internet, valid waybill attributes and a positive user check from the
 * SOAP service. An unanswered request throws a delay signal that the loop waits out, and
 * retryCounter allows three tries before a connection error.
 */
package ru.pelraro.android.optimum.logic.docs.constraints

import android.content.Context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

import ru.pelraro.android.optimum.logic.DocumentType
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.R
import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException
import ru.pelraro.android.optimum.logic.log.Logger
import ru.pelraro.android.optimum.logic.scripts.Script
import ru.pelraro.android.optimum.logic.waybill.WayBill
import ru.pelraro.android.optimum.logic.waybill.getHasInternet
import ru.pelraro.android.optimum.logic.waybill.soap.WayBillSoapRequest

class WayBillConstraint(private val applicationContext: Context) : IConstraint {

    /**
     * Not a failure: check catches it, waits millis, then calls doCheck again.
     */
    private data class DelayConstraintException(val millis: Long) : Exception()

    companion object {
        @JvmStatic
        fun ifNeeded(context: Context, doc: Document) =
            if (isCheck(doc.type())) WayBillConstraint(context.applicationContext) else null

        // A script without action 1 turns the check off
        @JvmOverloads
        fun isCheck(type: DocumentType?, script: Script? = null) = when {
            script?.actions()?.none { it.id() == 1 } == true -> false
            // Type id 1 needs the check only when this agent attribute is true.
            type?.id() == 1 -> Persons.getAgentAttributeBoolean(16000456)
            else -> false
        }
    }

    private val tag = this::class.java.simpleName
    /**
     * Counts unanswered user checks across every doCheck call on this instance.
     */
    private var retryCounter: Int = 0

    @Throws(DelayConstraintException::class, WayBillConstraintException::class)
    fun doCheck() {
        if (!getHasInternet(applicationContext)) {
            Logger.error(tag, "No Internet connection")
            throw WayBillConstraintException(R.string.waybill_error_offline)
        }
        val invoiceData = WayBill.checkInventory()
        // Having no waybill attributes at all counts as a pass.
        if (invoiceData.isEmpty()) {
            Logger.error(tag, "Waybill attrs are not set at all - skip all their checks")
            return
        }
        val errors = WayBill.checkErrors(invoiceData)
        if (errors.isNotEmpty()) {
            val s = errors.joinToString { it }
            Logger.error(tag, "Some waybill attrs are not set, show error: $s")
            throw WayBillConstraintException(R.string.waybill_error_init, s)
        }

        // A missing user or password makes checkUser return false, which fails at once with no
        // retry.
        val result = checkUser(invoiceData["RS_GE_SU"]?.value, invoiceData["RS_GE_SP"]?.value)
        when {
            result == null -> {
                // Null means no answer: the first two nulls each cause a 10 s retry, and the third
                // fails.
                if (++retryCounter < 3) throw DelayConstraintException(10000L)
                Logger.error(tag, "Cannot check user on RS.GE. Maybe bad connection?")
                throw WayBillConstraintException(R.string.waybill_error_bad_connection)
            }
            result == false -> {
                Logger.error(tag, "Cannot check user on RS.GE - result is false")
                throw WayBillConstraintException(R.string.waybill_error_check)
            }
        }
    }

    private fun checkUser(user: String?, password: String?) =
        when {
            user == null || password == null -> false
            else -> WayBillSoapRequest.checkUser(user, password)
        }

    @Suppress("BlockingMethodInNonBlockingContext")
    override fun check(doc: Document): Deferred<ConstraintStatus<BusinessLogicException>> {
        // A fresh SupervisorJob scope on Dispatchers.Default, which is not tied to the caller's
        // scope.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        return scope.async {
            try {
                while (isActive) {
                    try {
                        doCheck()
                        break
                    } catch (e: DelayConstraintException) {
                        delay(e.millis)
                    }
                }
                ConstraintStatus.success()
            } catch (e: BusinessLogicException) {
                ConstraintStatus.error(e)
            }
        }
    }

    /**
     * Set because check may wait 10 s twice, plus network time.
     */
    override val isLongRunning: Boolean = true
}
