/*
 * Talks to a SOAP web service for electronic waybills: it checks a user's credentials, fetches the
 * error-code table and submits a waybill built from a sales document. Every request goes through
 * call, which builds a SOAP 1.1 envelope, sends it and returns the body object, or null if
 * anything throws. packInvoice produces the PropertyInfo that saveWayBill sends, and it reads item
 * names and barcodes from the local database through ItemsInfoMapper. The isDebug flag is shared
 * by all calls and controls whether request and response dumps are logged.
 */
package ru.pelraro.android.optimum.logic.waybill.soap

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.SparseArray

import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.QueryMapper
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.docs.ItemsDocument
import ru.pelraro.android.optimum.logic.log.Logger
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.waybill.WayBill

object WayBillSoapRequest {

    private val tag = WayBillSoapRequest::class.java.simpleName

    /**
     * The service's outcome for one save; id and number keep their empty defaults whenever status
     * is nonzero.
     */
    data class SaveWaybillResult(
        val status: Int,
        val id: String = "",
        val number: String = ""
    ) {
        /**
         * Any status other than zero counts as an error, negative values included.
         */
        fun isError() = status != 0
    }

    private const val NAMESPACE = "http://tempuri.org/"
    private const val URL = "https://services.rs.ge/WayBillService/WayBillService.asmx?wsdl"
    private const val CHECK_USER = "chek_service_user"
    private const val SAVE_WAYBILL = "save_waybill"
    private const val GET_ERROR_CODES = "get_error_codes"

    private fun getBoolean(soapObject: SoapObject, name: String): Boolean {
        // Only the exact text "true" gives true; a missing property falls back to "false" and so
        // gives false.
        return soapObject.getPropertySafelyAsString(name, "false") == "true"
    }

    private fun call(methodName: String, data: Map<String, Any?>): SoapObject? {
        val request = SoapObject(NAMESPACE, methodName)
        data.entries.forEach {
            val value = it.value
            // A PropertyInfo is added as it is, so its own name goes on the wire and the map key
            // is ignored; saveWayBill relies on the key and the name both being "waybill".
            if (value is PropertyInfo) request.addProperty(value) else request.addProperty(it.key, value)
        }
        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        envelope.outputSoapObject = request
        // This makes ksoap2 serialize parameters in the .NET style that an .asmx service expects.
        envelope.dotNet = true

        val transport = HttpTransportSE(URL)
        // This must be set before transport.call, because ksoap2 only captures requestDump and
        // responseDump when debug is on.
        transport.debug = isDebug
        try {
            transport.call(NAMESPACE + methodName, envelope)
            if (isDebug) {
                // the password is masked before the request is logged
                val requestDump = transport.requestDump.replace(Regex("(<sp\\b[^>]*>)[^<]*(</sp>)"), "\$1***\$2")
                Logger.debug(tag, "RS.GE $methodName REQUEST: ${requestDump.toXmlText()}")
                Logger.debug(
                    tag,
                    "RS.GE $methodName RESPONSE: ${transport.responseDump.toXmlText()}"
                )
            }
            // get the response
            return envelope.bodyIn as SoapObject

        } catch (e: Exception) {
            // Any exception in the call, the dump logging or the bodyIn cast ends here, and the
            // method returns null instead of throwing.
            e.printStackTrace()
        }

        return null
    }

    @JvmStatic
    var isDebug: Boolean = false

    fun checkUser(user: String, password: String): Boolean? {
        // The result has three states: null when the call failed, true for accepted credentials
        // and false otherwise.
        return call(CHECK_USER, mapOf("su" to user, "sp" to password))?.let {
            if (getBoolean(it, CHECK_USER + "Result")) {
                val unId = it.getPropertySafelyAsString("un_id","")
                val sUserId = it.getPropertySafelyAsString("s_user_id","")
                // The ids are stored only on success; packInvoice later sends WayBill.un_id and
                // WayBill.s_user_id, so a user check is expected to come before packing.
                WayBill.saveUserId(unId,sUserId)
                return true
            } else {
                return false
            }
        }
    }

    // Возвращает статус результата, ID и номер накладной
    fun saveWayBill(user: WayBill.UserInfo, wayBill: PropertyInfo): SaveWaybillResult? {
        return call(
            SAVE_WAYBILL,
            mapOf("su" to user.login, "sp" to user.password, "waybill" to wayBill)
        )?.let {
            // The fields sit two levels down: in the first property of the first property of the
            // body.
            val response = (it.getProperty(0) as SoapObject).getProperty(0) as SoapObject
            val status = response.getPrimitivePropertySafelyAsString("STATUS").toInt()
            // For example, a STATUS of "-1" gives SaveWaybillResult(-1, "", "") and skips reading
            // ID and WAYBILL_NUMBER.
            return if (status != 0) {
                SaveWaybillResult(status)
            } else {
                val id = response.getPropertySafelyAsString("ID", "")
                val number = response.getPropertySafelyAsString("WAYBILL_NUMBER", "")
                SaveWaybillResult(status, id, number)
            }
        }
    }

    fun getErrors(user: WayBill.UserInfo): SparseArray<String>? {
        return call(
            GET_ERROR_CODES,
            mapOf("su" to user.login, "sp" to user.password)
        )?.let {
            val result = SparseArray<String>()
            val response = (it.getProperty(0) as SoapObject).getProperty(0) as SoapObject
            // Children that are not SoapObjects, or that lack ID or TEXT, are skipped. A repeated
            // ID overwrites the earlier text, because SparseArray.put replaces values.
            for (i in 0 until response.propertyCount) {
                (response.getProperty(i) as? SoapObject)?.let { errorItem ->
                    errorItem.getPropertySafelyAsString("ID", null)?.toInt()?.let { id ->
                        errorItem.getPropertySafelyAsString("TEXT", null)?.let { message ->
                            result.put(
                                id,
                                message
                            )
                        }
                    }
                }
            }
            // An empty map means the call succeeded but no usable entries came back, which is
            // different from null, meaning the call failed.
            return result
        }
    }

    // Собирает структуру накладной (WAYBILL с GOODS_LIST) по документу
    fun packInvoice(user: WayBill.UserInfo, invoice: ItemsDocument): PropertyInfo {
        val invoiceItems = invoice.items
        val ids = invoiceItems.map { it.itemId }
        // The query fills map with one entry per item id found in the database. Items that are not
        // found get an empty W_NAME and BAR_CODE below.
        val info = ItemsInfoMapper(ids).apply {
            PersistentFacade.getInstance().execQuery(this)
        }.map

        val waybillProperty = PropertyInfo().apply {
            name = "waybill"
        }
        // The WAYBILL element is wrapped in a root object with no name, and that root becomes the
        // value of the "waybill" parameter.
        val waybillRoot = SoapObject("", "")

        val waybill = SoapObject("", "WAYBILL").also { waybill ->

            val itemsList = SoapObject("", "GOODS_LIST").also { items ->
                invoiceItems.forEach { invoiceItem ->
                    items.addSoapObject(SoapObject("", "GOODS").also { item ->
                        item.addProperty("ID", 0)
                        item.addProperty("W_NAME", info[invoiceItem.itemId]?.name ?: "")
                        item.addProperty("UNIT_ID", 1)
                        item.addProperty("UNIT_TXT", "\u10ea\u10d0\u10da\u10d8")
                        // Numbers are sent as their Kotlin string forms; for example, an amount of
                        // 2.5 becomes "2.5".
                        item.addProperty("QUANTITY", "${invoiceItem.amount}")
                        item.addProperty("PRICE", "${invoiceItem.costRoubles}")
                        item.addProperty("STATUS", 1)
                        item.addProperty("AMOUNT", "${invoiceItem.sumRoubles}")
                        item.addProperty("BAR_CODE", info[invoiceItem.itemId]?.barcode ?: "")
                        item.addProperty("A_ID", 0)
                        item.addProperty("VAT_TYPE", 0)
                    })
                }
            }
            // GOODS_LIST is added before the scalar fields, so it is serialized first inside
            // WAYBILL.
            waybill.addSoapObject(itemsList)

            waybill.addProperty("ID", 0)
            waybill.addProperty("TYPE", 6)
            // A client without an account sends an empty BUYER_TIN.
            waybill.addProperty("BUYER_TIN", invoice.client.account?.inn ?: "")
            waybill.addProperty("CHEK_BUYER_TIN", 1)
            waybill.addProperty("BUYER_NAME", invoice.client.fullName)
            // The start address is always the agent's van warehouse, whatever the document says.
            waybill.addProperty("START_ADDRESS", Persons.getAgentVanWarehouse().address)
            waybill.addProperty("END_ADDRESS", invoice.client.address)
            waybill.addProperty("DRIVER_TIN", "")
            waybill.addProperty("CHEK_DRIVER_TIN", 1)
            waybill.addProperty("DRIVER_NAME", "")
            waybill.addProperty("TRANSPORT_COAST", 0)
            waybill.addProperty("RECEPTION_INFO", "")
            waybill.addProperty("RECEIVER_INFO", "")
            waybill.addProperty("STATUS", 1)
            waybill.addProperty("SELER_UN_ID", WayBill.un_id)
            waybill.addProperty("PAR_ID", user.parId)
            waybill.addProperty("CAR_NUMBER", user.carNumber)
            waybill.addProperty("WAYBILL_NUMBER", "")
            waybill.addProperty("S_USER_ID", WayBill.s_user_id)
            waybill.addProperty("BEGIN_DATE", "0001-01-01T0:00:00")
            waybill.addProperty("TRAN_COST_PAYER", 2)
            waybill.addProperty("TRANS_ID", 1)
            waybill.addProperty("TRANS_TXT", "")
            waybill.addProperty("COMMENT", "")
            waybill.addProperty("CATEGORY", 0)
        }

        waybillRoot.addSoapObject(waybill)
        waybillProperty.value = waybillRoot
        return waybillProperty
    }

    /**
     * Only angle brackets are escaped, so that a dump can be logged as text; ampersands are left
     * unchanged.
     */
    private fun String.toXmlText(): String {
        return this
            .replace("<", "&lt;")
            .replace(">", "&gt;")
    }

    /**
     * Looks up name, barcode and nds for a list of item ids, keyed by id.
     */
    class ItemsInfoMapper(itemIds: List<Int>) : QueryMapper() {
        data class Info(val name: String, val barcode: String, val nds: Double)

        /**
         * The operation is built once, from the ids given at construction, and getQuery returns
         * that same instance.
         */
        private val dbo = DbOperations.getWayBillItemsInfo(itemIds)
        val map = HashMap<Int, Info>()

        override fun getQuery(): DbOperation {
            return dbo
        }

        override fun handleRecord(c: Cursor?, db: SQLiteDatabase?): Boolean {
            c ?: return false
            // Columns are read by position: 0 is the id, 1 the name, 2 the barcode and 3 nds. A
            // repeated id replaces the earlier entry.
            map[c.getInt(0)] = Info(
                c.getString(1),
                c.getString(2),
                c.getDouble(3)
            )
            return true
        }
    }
}
