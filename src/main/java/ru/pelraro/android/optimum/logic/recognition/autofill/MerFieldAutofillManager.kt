/*
 * Fills attributes of a merchandising document automatically by turning each field's stored
 * formula into an SQL query and writing back the values that differ from the current ones. At
 * construction FieldsMapper loads the fields and their trigger events once. check keeps the fields
 * that match the event, puts the document under its session so the temp tables hold its data, then
 * handles each field in turn. For each field, parseFormula builds the query, ResultsMapper runs
 * it, and the results pass through the shared valuesKeeper, which saveResults resets after every
 * field.
 */
package ru.pelraro.android.optimum.logic.recognition.autofill

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import java.io.File
import java.util.regex.Matcher
import java.util.regex.Pattern

import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.QueryMapper
import ru.pelraro.android.optimum.logic.AgentInfo
import ru.pelraro.android.optimum.logic.Attribute
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.ObjAttributeKey
import ru.pelraro.android.optimum.logic.Products
import ru.pelraro.android.optimum.logic.docs.Merchandising
import ru.pelraro.android.optimum.logic.log.Logger
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.persistent.mappers.DocumentsMapper
import ru.pelraro.android.optimum.logic.prefs.PathManager
import ru.pelraro.android.optimum.logic.recognition.RecognitionQueue
import ru.pelraro.android.optimum.logic.recognition.merge.RecognitionMergeAssignValue
import ru.pelraro.android.optimum.logic.util.DebugHelper

class MerFieldAutofillManager(private val document: Merchandising) {
    private val fields: List<AutofillField>
    private val valuesKeeper: RecognitionMergeAssignValue

    init {

        // Fields are read only here, so formula rows changed later in the database reach a new
        // manager only.
        fields = FieldsMapper(document.type).list

        val productHierarchy = Products.getProductHierarchy()
        // One valuesKeeper serves every field and every check call, so saveResults must reset it
        // before the next field uses it.
        valuesKeeper = RecognitionMergeAssignValue(document, productHierarchy)

        // This manager uses cache for AttrEnumVal
        document.merchEnumerableValuesManager
    }

    @JvmOverloads
    fun check(event: AutofillEvent, objId: ObjId? = null) {
        val startTime = System.currentTimeMillis()
        // A field with no events matches any event, Unknown included.
        val filtered = fields.filter { it.events.isEmpty() || it.events.contains(event) }
        if (filtered.none()) return

        val limitByItem = objId !== null
        // A null key clears the merch filter, so a call without objId works on all items.
        val key = if (limitByItem) ObjAttributeKey(0, objId, 0) else null
        document.merch.setFilter(key)
        // Without a sessionID the error is logged and the loop still runs, with no fresh put of
        // the document.
        if (document.sessionID != null) {
            PersistentFacade.getInstance().put(document, document.sessionID)
        } else {
            Logger.error(TAG, "Document ${document.id} (${document.type} has null sessionID! Autofill has no temp data to calculate!")
        }

        filtered.forEach { field ->

            val formula = parseFormula(field.formula, objId, field.attribute)

            if (DebugHelper.isDebug()) {
                Logger.debug(TAG, "Query for field ${field.attrId} (${field.attribute}): $formula")
                // The stop triggers only when debugStopAttr is positive and equals this field's
                // attrId, and only in debug builds.
                debugStopAttr.takeIf { it > 0 }?.takeIf { it == field.attrId }?.let {
                    Logger.debug(TAG, "Debug Autofill Attr $it enabled - app will be killed" +
                            " with resetting recognition queue and witohut documents restore." +
                            " Make a support zip to see actual db at this moment and see ultimate logs for actual autofill query")

                    // Reset the recognition queue before killing the app
                    RecognitionQueue.clear()

                    // Remove the view agent so that documents are not restored on the next launch
                    File(PathManager.getOptimumPath(""), ".document_view_agent").apply {
                        if (exists()) delete()
                    }

                    // Kill the app
                    android.os.Process.killProcess(android.os.Process.myPid())
                    return
                }
            }

            // ResultsMapper runs the query inside its constructor, so results are ready before
            // saveResults is called.
            ResultsMapper(event, formula).saveResults(document, field.attrId, valuesKeeper)
            document.merch.setFilter(key) // Re-set filter
            // Only the merch payload is saved here, once per field, so the next field's query
            // reads the values this field just wrote.
            PersistentFacade.getInstance().put(document, DocumentsMapper.PayloadSaveOnlyMerch)

        }

        val effectiveTime = System.currentTimeMillis() - startTime
        if (DebugHelper.isDebug()) Logger.debug(TAG, "Autofill $event for document (${document.id}, type=${document.type}) took $effectiveTime ms")

    }

    /**
     * Equality and hashCode use attrId and formula only, because events is declared in the body.
     */
    data class AutofillField(val attrId: Int, val formula: String) {
        val events: HashSet<AutofillEvent> = HashSet()

        /**
         * The Attribute is created on first access and then kept for the life of the field.
         */
        val attribute: Attribute by lazy { Attribute.create(attrId) }

        fun addEvent(event: AutofillEvent) {
            events.add(event)
        }
    }

    /**
     *  For all debug testing
     */
    fun testParseFormula(formula: String, attribute: Attribute): String  = parseFormula(formula, null, attribute)

    /**
     * Every {...} is replaced by its part's value. For "{X} + 1", where X has fewer than three dot
     * parts, the result is "'X' + 1", which becomes the Value column. tempTables is keyed by
     * title, so parts that share a title add their join only once and the first one wins.
     */
    private fun parseFormula(formula: String, limitItem: ObjId?, attribute: Attribute): String {
        val pattern = Pattern.compile("\\{(.*?)\\}", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        val matcher = pattern.matcher(formula)

        val isNumericAttr = attribute.isNumeric || attribute.isBoolean
        val limitByItem = limitItem != null

        // The column order DictID, id, Value is what ResultsMapper reads as columns 0, 1 and 2.
        val out = StringBuffer("SELECT * FROM ( SELECT Item.DictID, Item.id, ")
        val tempTables = mutableMapOf<String, BaseFieldQueryPart>()

        while (matcher.find()) {
            val expr = matcher.group(1) ?: continue
            // isAttrMaxMultiple is true when attribute.max() is above 1.
            val part = evaluateFormula(document, expr, limitItem, attribute.max() > 1)
            if(!tempTables.containsKey(part.title)) tempTables[part.title] = part

            // appendReplacement treats '$' and '\' in the replacement as group references, so part
            // values are quoted before appending.
            matcher.appendReplacement(out, Matcher.quoteReplacement(part.value()))
        }
        matcher.appendTail(out)

        out.append("\n AS Value, ")
        if (isNumericAttr) {
            out.append("CAST(DocCurrent.AttrText AS FLOAT)")
        } else {
            out.append("DocCurrent.AttrText")
        }
        out.append(" AS CurValue ")

        // For an ObjId with dictId 5 and id 7, this emits "FROM (SELECT 5 AS DictID, 7 AS id)
        // Item", a single-row source. Without a limit, every DS_merObjects row is used.
        out.append(
                if (limitByItem)
                    "FROM (SELECT ${limitItem!!.dictId} AS DictID, ${limitItem.id} AS id) Item "
                else
                    "FROM DS_merObjects Item ")

        for (query in tempTables.values) {
            out.append(query.query())
        }

        // The LEFT JOIN keeps items that have no stored value yet; their CurValue is then NULL.
        out.append("LEFT JOIN temp_DS_Orders_Objects_Attributes DocCurrent ON DocCurrent.OwnerDistID = ${document.id.ownerDistId()} AND DocCurrent.MasterFid = ${document.id.agentId()} " +
                "AND DocCurrent.Orid = ${document.id.id()} AND DocCurrent.Dictid = Item.DictID AND DocCurrent.id = Item.Id " +
                "AND DocCurrent.attrid = ${attribute.id()} ")

        // The type filter and the grouping apply only when no single item was given.
        if (!limitByItem) {
            out.append("WHERE Item.MerTypeID = ${document.type} GROUP BY Item.DictID, Item.id ")
        }

        val defaultValue = if (isNumericAttr) "0.0" else "''"
        // Only changed rows are returned, and NULL on either side is compared as 0.0 or ''. For
        // example, a numeric Value of NULL against a CurValue of 0 counts as equal and yields no
        // row.
        out.append(") AS a WHERE IFNULL(a.Value, $defaultValue) <> IFNULL(a.CurValue, $defaultValue) ")

        return out.toString()
    }

    private fun evaluateFormula(document: Merchandising, form: String, limitItem: ObjId?, isAttrMaxMultiple: Boolean): BaseFieldQueryPart {
        // The split is on a literal dot. "A.B.C" gives collection A, name B and value type C, and
        // any parts after the third are ignored.
        val parts = form.split(Regex("\\."))

        //If no select from a collection, were are expecting simple expression
        if (parts.size < 3) {
            // With fewer than three parts, the whole expression becomes a quoted text literal.
            return SimpleFieldPart(form)
        }

        // An unknown value type or collection, or a collection that evaluates to null, falls back
        // to the default SimpleFieldPart.
        val valueType = BaseAttributeFieldQueryPart.ValueType.find(parts[2]) ?: return SimpleFieldPart()
        val collection = Fields.find(parts[0]) ?: return SimpleFieldPart()

        return collection.evaluate(FieldData(document, parts[1], valueType, limitItem, isAttrMaxMultiple)) ?: SimpleFieldPart()
    }

    enum class AutofillEvent(val attrValueId: Int) {
        Unknown(-1),
        OnDocumentCreate(16000150),
        OnFieldChanged(16000151),
        OnDocumentSave(16000152);

        companion object {
            fun find(attrValueId: Int): AutofillEvent {
                // Ids with no matching constant map to Unknown, which still counts as an event in
                // the field's set.
                return values().firstOrNull { it.attrValueId == attrValueId } ?: Unknown
            }
        }
    }

    /**
     * The query runs in init. Each row holds attrId in column 0, the formula in column 1 and an
     * event id or NULL in column 2.
     */
    private class FieldsMapper(docTypeId: Int) : QueryMapper() {
        private val dbo: DbOperation = DbOperations.getMerFieldAutofillFormulas(docTypeId)

        private val map = LinkedHashMap<Int, AutofillField>()

        init {
            PersistentFacade.getInstance().execQuery(this)
        }

        val list: List<AutofillField> get() = map.values.toList()

        override fun getQuery() = dbo

        override fun handleRecord(c: Cursor, db: SQLiteDatabase): Boolean {
            val attrId = c.getInt(0)
            // Several rows for one attrId merge their events into one field, and the formula from
            // the first row is kept.
            var field = map[attrId]
            if (field == null) {
                field = AutofillField(attrId, c.getString(1))
                map[attrId] = field
            }
            if (!c.isNull(2)) {
                field.addEvent(AutofillEvent.find(c.getInt(2)))
            }
            return true
        }
    }

    private class ResultsMapper(private val event: AutofillEvent, query: String) : QueryMapper() {
        private val dbo = DbOperation(query)

        private val results = LinkedHashMap<ObjId, String>()

        /**
         * A failing query is logged and swallowed, so results stay empty. saveResults then writes
         * nothing but still logs and resets.
         */
        init {
            try {
                PersistentFacade.getInstance().execQuery(this)
            }catch (e: Exception){
                Logger.error(TAG, "Error executing autofill query: ${dbo.toStringQuery()}", )
            }
        }

        override fun getQuery() = dbo

        override fun handleRecord(c: Cursor, db: SQLiteDatabase): Boolean {
            // A row with a NULL DictID is skipped, and a NULL Value is stored as an empty string.
            if (c.isNull(0)) return true // No result

            val key = ObjId(c.getInt(0), c.getInt(1))
            // Results are keyed by item, so a repeated DictID and id keeps the last row's value.
            results[key] = if (!c.isNull(2)) c.getString(2) else ""
            return true
        }

        fun saveResults(document: Merchandising, attrId: Int, valuesKeeper: RecognitionMergeAssignValue) {
            val startTime = System.currentTimeMillis()

            val ownerDistId = document.id.ownerDistId()
            val merch = document.merch
            for ((key, value) in results) {
                val target = ObjAttributeKey(attrId, key, ownerDistId, true)
                // Each item's value goes through valuesKeeper, which also gathers what logResults
                // reports.
                valuesKeeper.setValue(merch, target, AttributeValue(value), false)
            }

            Logger.info(TAG,
                    valuesKeeper.logResults(
                            "Autofill $event:$attrId completed (took ${System.currentTimeMillis() - startTime} ms): ")
            )

            valuesKeeper.reset()
        }
    }

    companion object {
        const val TAG = "MerFieldAutofillManager"

        /**
         * 0 means no debug stop is set.
         */
        var debugStopAttr = 0
            private set

        fun debugSetAttrStop(attrId: Int) {
            // The call is ignored outside debug builds.
            if (!DebugHelper.isDebug()) return
            debugStopAttr = attrId
        }

        fun debugGetAllAttributes(): ArrayList<AgentInfo> {
            val allAttrInfo = PersistentFacade.getInstance().getCollection(Attribute::class.java, DbOperations.getDebugAllAutofillAttrIds())
            // A null collection gives an empty list. Each entry is labelled "[id] name".
            allAttrInfo?.let { all ->
                return ArrayList<AgentInfo>().apply {
                    all.forEach {
                        this.add(AgentInfo(it.id(), "[${it.id()}] ${it.name()}"))
                    }
                }
            }
            return arrayListOf()
        }
    }
}
