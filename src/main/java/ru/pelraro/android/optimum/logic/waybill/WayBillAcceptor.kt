/*
 * Submits an items document to a remote service as a waybill in the background and reports the
 * outcome to a Listener on the main thread. accept checks for an Internet connection and loads
 * inventory attributes and user info. It then calls saveWayBill, which sends the packed document
 * up to three times. On success it may store the returned id in the document's attributes and
 * always sets the document number. All coroutines share one job, so cancel stops every pending
 * accept.
 */
package ru.pelraro.android.optimum.logic.waybill

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.pelraro.android.optimum.logic.AttributeKey
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.R
import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.docs.ItemsDocument
import ru.pelraro.android.optimum.logic.log.Logger
import ru.pelraro.android.optimum.logic.waybill.soap.WayBillSoapRequest
import ru.pelraro.android.optimum.sync.core.ContextMediator

object WayBillAcceptor {
    /**
     * Shared by every scope from getUiScope; cancel replaces it, since a cancelled job would stop
     * any later launch at once.
     */
    private var job: CompletableJob = Job()
    private val tag = "WayBillAcceptor"

    interface Listener {
        fun onError(error: ResultError)
        fun onSuccess(result: ResultOk)
    }

    private fun getUiScope() = CoroutineScope(Dispatchers.Main + job)

    @JvmStatic
    fun accept(doc: Document, listener: Listener) = getUiScope().launch(context = Dispatchers.Default) {
        if (getHasInternet(ContextMediator.getAppContext()).not()) {
            Logger.error(tag, "Cannot save waybill to RS.GE. No Internet connection")
            withContext(Dispatchers.Main) {
                listener.onError(ResultError(R.string.waybill_error_offline))
            }
            return@launch
        }

        // Remains the result when the document is not an ItemsDocument, its type fails isCheck, or
        // no user info is found.
        var result: CheckResult = ResultError(R.string.waybill_error_accept)
        if(doc is ItemsDocument && WayBill.isCheck(doc.type())) {
            WayBill.checkInventory().also { attrs ->
                val userInfo = WayBill.getUserInfo(attrs)

                userInfo?.also { user->
                    saveWayBill(user, doc)?.also { res ->
                        if(res.isError()) {
                            Logger.error(tag, "Save waybill error: ${res.status}")
                            val message = WayBill.getError(user, res.status) ?: ContextMediator.getAppContext().getString(
                                R.string.unknown_error)
                            result = ResultError(R.string.waybill_error_accept, "$message (${res.status})")
                        } else {
                            Logger.error(tag, "Waybill saved successfully: ${res.id}")
                            // When this attribute is absent, the id falls back to -1 and the saved
                            // id is not written to the document.
                            val inventoryIdAttr = attrs["RS_GE_WAYBILL_ID"] as WayBill.InventoryAttributeValue?
                            val inventoryId = inventoryIdAttr?.id ?: -1

                            if(inventoryId > -1) {
                                doc.getAttributes().setValue(AttributeKey(inventoryId, Persons.getAgentOwnerDistId()),
                                    AttributeValue(res.id))
                            }
                            doc.setDocumentNumber(res.number)
                            result = ResultOk(res.id)
                        }
                    } ?: run {
                        Logger.error(tag, "Cannot save waybill to RS.GE. Maybe bad connection?")
                        result = ResultError(R.string.waybill_error_bad_connection)
                    }
                }
            }
        }
        // Listener callbacks run on the main thread, while the work above runs on Default.
        withContext(Dispatchers.Main) {
            when (result) {
                is ResultOk -> listener.onSuccess(result as ResultOk)
                is ResultError -> listener.onError(result as ResultError)
            }
        }
    }

    @JvmStatic
    fun cancel() {
        job.cancel()
        // A fresh Job lets later accept calls run after a cancel.
        job = Job()
    }

    private suspend fun saveWayBill(user: WayBill.UserInfo, invoice: ItemsDocument): WayBillSoapRequest.SaveWaybillResult? {
        val info = WayBillSoapRequest.packInvoice(user, invoice)

        var result: WayBillSoapRequest.SaveWaybillResult? = null

        // Up to three attempts, waiting 10 seconds between failed ones
        for (i in 1..3) {
            result = WayBillSoapRequest.saveWayBill(user, info)
            // The delay runs only after failed attempts 1 and 2, so a fully failed save waits 20
            // seconds in total.
            if(i < 3 && result == null) {
                delay(10 * 1000)
            }

            if(result != null) {
                break
            }
        }
        return result
    }
}
