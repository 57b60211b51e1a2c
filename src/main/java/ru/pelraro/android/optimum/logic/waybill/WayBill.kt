/*
 * Reads the waybill login, password, waybill id and car number from inventory attributes through
 * InventoryMapper. It turns them into a UserInfo, or into a list of attribute names whose values
 * are empty. isCheck decides whether the check applies at all. checkInventory has to run first,
 * because getUserInfo and checkErrors both consume the map it returns. Error texts come from a
 * SOAP request that is retried and then kept in a shared cache.
 */
package ru.pelraro.android.optimum.logic.waybill

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.SparseArray

import kotlinx.coroutines.delay

import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.QueryMapper
import ru.pelraro.android.optimum.logic.DocumentType
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.scripts.Script
import ru.pelraro.android.optimum.logic.waybill.soap.WayBillSoapRequest

object WayBill {
    const val EXID_LOGIN = "RS_GE_SU"
    const val EXID_PASSWORD = "RS_GE_SP"
    const val EXID_WAYBILL_ID = "RS_GE_WAYBILL_ID"
    const val EXID_CAR_NUMBER = "RS_GE_CAR_NUMBER"

    const val RETRY_TIMES = 3
    const val RETRY_DELAY = 10000L

    /**
     * Cache of error texts keyed by code, where key -1 acts as the fallback text; getError
     * replaces the whole array only when a fetch returns non-null.
     */
    private var errors = SparseArray<String>()

    var un_id: String = ""
        private set
    var s_user_id: String = ""
        private set

    data class InventoryAttributeValue(val id: Int, val name: String, val value: String?) {
        fun isEmpty(): Boolean = value == null || value.isEmpty()
    }

    /**
     * The query is built once from exids in init; handleRecord fills map, and a later row with the
     * same exid overwrites an earlier one.
     */
    class InventoryMapper(exids: List<String>) : QueryMapper() {
        private val dbo: DbOperation
        val map = HashMap<String, InventoryAttributeValue>()

        init {
            dbo = DbOperations.getInventoryWayBill(exids)
        }

        override fun getQuery(): DbOperation {
            return dbo
        }

        /**
         * Returns false only when the cursor is null.
         */
        override fun handleRecord(c: Cursor?, database: SQLiteDatabase?): Boolean {
            c?.let { cursor ->
                val exid = if (cursor.getInt(1) == 366) { EXID_CAR_NUMBER } else { cursor.getString(0) }
                val id = cursor.getInt(1)
                val name = cursor.getString(2)
                val value = cursor.getString(3)
                map[exid] = InventoryAttributeValue(id, name, value)
            } ?: return false

            return true
        }

    }

    data class UserInfo(val login: String, val password: String, val parId: String, val carNumber: String = "")

    @JvmStatic
    @JvmOverloads
    fun isCheck(type: DocumentType?, script: Script? = null): Boolean {
        return (when {
            script != null && script.actions().none { action -> action.id() == 1 } -> false
            type != null && type.id() != 1 -> false
            else -> true
        }) && Persons.getAgentAttributeBoolean(16000456)
    }

    /**
     * Exids with no matching row are simply absent from the returned map.
     */
    fun checkInventory(): HashMap<String, InventoryAttributeValue> {
        val exids = listOf(EXID_LOGIN, EXID_PASSWORD, EXID_WAYBILL_ID, EXID_CAR_NUMBER)
        val mapper = InventoryMapper(exids)
        PersistentFacade.getInstance().execQuery(mapper)
        return mapper.map
    }

    fun getUserInfo(inventoryMap: HashMap<String, InventoryAttributeValue>): UserInfo? {
        // An empty-string value passes here; only a missing key or a null value yields null.
        val login = inventoryMap[EXID_LOGIN]?.value ?: return null
        val password = inventoryMap[EXID_PASSWORD]?.value ?: return null
        val parId = inventoryMap[EXID_WAYBILL_ID]?.value ?: return null
        val carNumber = inventoryMap[EXID_CAR_NUMBER]?.value ?: ""
        return UserInfo(login, password, parId, carNumber)
    }

    /**
     * Reports the names of entries whose value is null or empty; null entries and absent keys are
     * not reported.
     */
    fun checkErrors(map: Map<String, InventoryAttributeValue?>): List<String> {
        return map.values
            .filter { it.isNotNullAndEmpty() }
            .map { it!!.name }
    }

    /**
     * True only for a non-null attribute whose value is null or empty.
     */
    private fun InventoryAttributeValue?.isNotNullAndEmpty() = this?.isEmpty() ?: false

    fun saveUserId(un_id: String, s_user_id: String) {
        this.un_id = un_id
        this.s_user_id = s_user_id
    }

    /**
     * Example: code 5 is missing from the cache and the fetch returns {-1: "x"}, so "x" is
     * returned.
     */
    suspend fun getError(user: UserInfo?, code: Int): String? {
        // берем из кэша
        var message = errors[code]
        if (message != null) {
            return message
        }

        // запрашиваем и кэшируем
        errors = getErrorSoap(user) ?: errors

        // берем из кэша по коду
        message = errors[code]
        if (message != null) {
            return message
        }

        // берем из кэша по коду -1
        message = errors[-1]
        if (message != null) {
            return message
        }

        return null
    }

    private suspend fun getErrorSoap(
        user: UserInfo?
    ): SparseArray<String>? {
        var result: SparseArray<String>?
        var index = 1

        do {
            result = user?.let { WayBillSoapRequest.getErrors(it) }
            // Trace: index 1 fails, delay, index becomes 2; index 2 fails, delay, index becomes 3;
            // index 3 fails, no delay, exit. That gives three attempts and two 10 s waits, and a
            // null user fails all three.
            if (index < RETRY_TIMES && result == null) {
                delay(RETRY_DELAY)
            }
        } while (result == null && index++ < RETRY_TIMES)

        return result
    }
}
