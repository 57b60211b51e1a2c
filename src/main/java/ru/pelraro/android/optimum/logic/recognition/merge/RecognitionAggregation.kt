/*
 * Builds and runs SQL that folds recognition results from a caller-supplied inner query into
 * attribute values of a follower document, written through RecognitionMergeAssignValue. Both entry
 * points first read the follower type's aggregation list, which is comma-separated attribute ids,
 * and return early when it is missing or empty. processAggregation groups inner rows by the value
 * ids of those attributes and writes one value per document object and attribute.
 * processAggregationPacked groups by part and pack instead and hands its rows to
 * AggregationPackMapper. That mapper merges each row into the follower's item collection with MAX,
 * MIN or AVG, and adds to the stored value otherwise. The values of attribute 16000060 choose the
 * SQL function applied per attribute.
 */
package ru.pelraro.android.optimum.logic.recognition.merge

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.util.HashSet
import kotlin.jvm.JvmStatic
import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.QueryMapper
import ru.pelraro.android.optimum.logic.Attribute
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection
import ru.pelraro.android.optimum.logic.ObjAttributeKey
import ru.pelraro.android.optimum.logic.log.Logger
import ru.pelraro.android.optimum.logic.recognition.RecognitionDbOperations
import ru.pelraro.android.optimum.logic.util.DebugHelper
import ru.pelraro.android.optimum.logic.common.Attributes

object RecognitionAggregation {
    private const val TAG = "RecognitionAggregation"

    /**
     * The sql argument becomes the derived table doc, so its rows must expose ID, dictid, AttrID
     * and attrtext; attrtext is cast to FLOAT and aggregated.
     */
    @JvmStatic
    fun processAggregation(valueKeeper: RecognitionMergeAssignValue, sql: String) {
        val follower = valueKeeper.follower
        // список полей агрегации
        val aggregationFields = follower.type().attributes().getFirstValue(
            Attributes.ID.ATTR_RECOGNITION_RESULTS_AGGREGATION_ATTR_LIST
        )?.text?.takeIf { it.isNotEmpty() }?.let { stringText ->
            val concat = stringText.replace("\\s".toRegex(), "")
            // All whitespace is stripped before splitting, so " 101, 102" becomes ["101", "102"];
            // each entry is pasted into the SQL text as an attribute id and as part of alias
            // names.
            ArrayList(concat.split(","))
        }

        if (aggregationFields.isNullOrEmpty()) {
            Logger.info(
                TAG,
                "No aggregation required for follower type ${follower.type}"
            )
            return
        }

        var aggregation = 0
        val aggrSql = StringBuilder(
            "SELECT doc.dictid, doc.id, res.AttrId, sum(res.sumres) FROM DS_MerObjects doc " // начало

        )
        // если есть доп атрибут с флагом отсутствия агрегации - добавляем его в запрос
        val oIsNeedAggrType = PersistentFacade.getInstance().getSingle(
            Int::class.javaObjectType,
            RecognitionDbOperations.isUseAggregationRestriction(follower.type)
        )
        // A non-null result from the restriction query adds a join that keeps only documents
        // carrying attribute 16000234 with text '1'.
        if (oIsNeedAggrType != null) {
            aggrSql.append("INNER JOIN ds_objectsattributes NeedAgg ON NeedAgg.dictid = doc.dictid AND NeedAgg.id = doc.id AND NeedAgg.attrid = 16000234 AND NeedAgg.attrtext='1' ")
        }

        // подключить к 10 объекту все его ds_objectsattributes с типом напр.дел.
        val sbTemp = StringBuilder()
        // Each field adds an inner join on the document's own attribute row, so documents missing
        // any listed attribute drop out; rjoinstring is reused below inside the subquery against
        // the inner rows.
        for (s in aggregationFields) {
            sbTemp.append("INNER JOIN ds_objectsattributes as A$s ON A$s.Attrid =$s AND A$s.ID = Doc.ID AND A$s.dictid = Doc.dictid ")
        }
        val rjoinstring = sbTemp.toString()
        sbTemp.setLength(0)

        aggrSql.append(rjoinstring)

        // К aggregation-строке дописывается результат запроса к AggregateFields
        aggrSql.append("JOIN ( SELECT ")
        // The subquery res exposes each field's attrvalueid as A<id>valueid, which is the name the
        // ON clause matches against further down.
        for (s in aggregationFields) {
            aggrSql.append("A$s.attrvalueid as A" + s + "valueid, ")
        }
        aggrSql.append("doc.AttrID, ")

        // One WHEN branch is built per value of attribute 16000060, with its exId used both as the
        // matched text and as the SQL function name; exId MAX gives "WHEN 'MAX' THEN
        // MAX(cast(Doc.attrtext as FLOAT))". Unmatched types fall to ELSE sum.
        val sbAggrType = StringBuilder()
        val attrAggrType =
            PersistentFacade.getInstance().get(Attribute::class.java, 16000060)
        if (attrAggrType != null) {
            val values = attrAggrType.values()
            val sizeAggrType = values.size
            if (sizeAggrType > 0) {
                sbAggrType.append("CASE aggrTypeExid.ExID ")
                for (s in values) {
                    val aggrTypeExId = s.exId()
                    sbAggrType.append("WHEN '$aggrTypeExId' THEN $aggrTypeExId(cast(Doc.attrtext as FLOAT)) ")
                }
                sbAggrType.append("ELSE ")
            }
        }
        aggrSql.append(sbAggrType.toString())
        aggrSql.append("sum(cast(Doc.attrtext as FLOAT)) ")
        // END is added only when a CASE was opened; without attribute values the expression is a
        // plain sum.
        if (sbAggrType.isNotEmpty()) {
            aggrSql.append("END ")
        }
        aggrSql.append("AS sumres\n FROM ($sql) doc ") // тут просто выборка нашей сетки

        aggrSql.append(rjoinstring)
        // Both lookups are left joins, so an AttrId that has no aggregation type still produces a
        // row and takes the ELSE sum branch.
        aggrSql.append("left join DS_ObjectsAttributes aggrType ON aggrType.AttrID = 16000060 AND aggrType.DictID = 10 AND aggrType.ID = doc.AttrId ")
        aggrSql.append(" LEFT JOIN DS_AttributesValues aggrTypeExid ON aggrTypeExid.AttrId = aggrType.AttrId AND aggrTypeExid.AttrValueId = aggrType.AttrValueId ")
        // конец aggregationFields

        aggrSql.append("GROUP BY ")
        for (s in aggregationFields) {
            aggrSql.append("A$s.attrvalueid,")
        }
        // The loop ANDs one equality per field; fields [101, 102] give "res.A101valueid =
        // A101.attrvalueid AND res.A102valueid = A102.attrvalueid".
        aggrSql.append("doc.AttrID ) as res ON ")
        var i = 0
        val heep = aggregationFields.size
        while (i < heep) {
            val s = aggregationFields[i]
            aggrSql.append("res.A" + s + "valueid = " + "A$s.attrvalueid ")
            if (i < heep - 1) {
                aggrSql.append("AND ")
            }
            i++
        }

        // Only documents of the follower's type are kept, and the outer sum yields one row per
        // document object and AttrId.
        aggrSql.append("WHERE doc.mertypeid = ${follower.type} ")
        aggrSql.append("GROUP BY doc.dictid, doc.id, res.AttrId")

        // The full SQL is logged only when noisy logs are enabled.
        if (DebugHelper.showNoisyLogs()) {
            Logger.debug(
                TAG,
                "Aggregation: $aggrSql"
            )
        }

        // The collection and the owner distributor id are taken once, so every row is written into
        // the follower's merch under the follower's owner.
        val follUId = follower.merch
        val ownerDistId = follower.id.ownerDistId()
        PersistentFacade.getInstance().execQuery(object : QueryMapper() {
            override fun getQuery(): DbOperation {
                return DbOperation(aggrSql.toString())
            }

            // Columns are 0 dictid, 1 id, 2 AttrId, 3 summed value. Objects that valueKeeper
            // refuses to edit are skipped, and aggregation grows only when setValue reports true.
            override fun handleRecord(c: Cursor, db: SQLiteDatabase): Boolean {
                val id = ObjId(c.getInt(0),  // dict id
                    c.getInt(1) // object id
                    )
                if (!valueKeeper.canEdit(id)) {
                    return true
                }

                val key = ObjAttributeKey(
                    c.getInt(2),
                    // attributeId
                    id,
                    ownerDistId,
                    true
                )
                val value = AttributeValue(
                    c.getDouble(3) // sum value
                )
                if (valueKeeper.setValue(follUId, key, value, false)) {
                    aggregation++
                }
                return true
            }
        })

        Logger.debug(
            TAG,
            "Aggregated %d values to follower doc (%s, type=%d)",
            aggregation,
            follower.id,
            follower.type
        )
    }

    /**
     * Unlike processAggregation, the inner sql here must also expose PackID and matrixsort. Values
     * are read from the pack object and are kept only for inner rows whose own object has none of
     * the listed attributes.
     */
    @JvmStatic
    fun processAggregationPacked(valueKeeper: RecognitionMergeAssignValue, sql: String) {
        val follower = valueKeeper.follower

        // Составляем список полей агрегации...
        val aggregationFields = follower.type().attributes().getFirstValue(
            Attributes.ID.ATTR_RECOGNITION_RESULTS_AGGREGATION_ATTR_LIST
        )?.text?.takeIf { it.isNotEmpty() }?.let { stringText ->
            val concat = stringText.replace("\\s".toRegex(), "")
            // The list is parsed the same way as in processAggregation; for example "101, 102"
            // becomes ["101", "102"].
            ArrayList(concat.split(","))
        }

        // Дальнейшие исполнения бессмысленны, если список полей агрегации пуст
        if (aggregationFields.isNullOrEmpty()) {
            Logger.info(
                TAG,
                "No Packs aggregation required for follower type " + follower.type
            )
            return
        }

        // Задаем шаблон агрегации
        val aggrSql = StringBuilder("SELECT\n" +
                "  doc.dictid\n" +
                ", doc.id\n" +
                ", res.id as PartID --код бутылочки\n" +
                ", res.PackID as PackID --код упаковки\n" +
                ", res.AttrId\n" +
                ", res.AggrType\n" +
                ", SUM(res.sumres)\n" +
                "FROM DS_MerObjects doc ")

        // если есть доп атрибут с флагом отсутствия агрегации - добавляем его в запрос
        val oIsNeedAggrType = PersistentFacade.getInstance().getSingle(Int::class.javaObjectType, RecognitionDbOperations.isUseAggregationRestriction(follower.type))
        // This is the same 16000234 restriction as in processAggregation, built by chained
        // appends.
        if (oIsNeedAggrType != null) {
            aggrSql.append("INNER JOIN ds_objectsattributes NeedAgg ON NeedAgg.dictid = doc.dictid and NeedAgg.id = doc.id and NeedAgg.attrid = ")
                    .append(16000234)
                    .append(" and NeedAgg.attrtext='1' ")
        }

        // Подключаем к 10 объекту все его ds_objectsattributes с типом напр.дел.
        val sbTemp = StringBuilder()
        for (s in aggregationFields) {
            sbTemp.append("inner join ds_objectsattributes as A").append(s).append(" on A").append(s).append(".Attrid = ").append(s).append(" and A").append(s).append(".ID = Doc.ID and A").append(s).append(".dictid = Doc.dictid ")
        }
        val rjoinstring = sbTemp.toString()
        sbTemp.setLength(0)

        // These joins hang off the outer DS_MerObjects document; they are not the pack joins used
        // inside the subquery.
        aggrSql.append(rjoinstring) //->->->-> добавляем джоины для связи Doc'а и бутылочек-частей упаковок


        // К aggregation-строке дописывается результат запроса к AggregateFields
        aggrSql.append("join ( select ")
        // Grouping also uses doc.Id and doc.PackID, and ExID is exposed as AggrType so the mapper
        // can combine values per row in Kotlin.
        for (s in aggregationFields) {
            aggrSql.append("A").append(s).append(".attrvalueid as A").append(s).append("valueid, ")
        }
        //--поля, по которым группируем упаковки (первичный ключ строки же)
        aggrSql.append("doc.Id, doc.PackID, doc.AttrID, ") //->->->-> добавляем поля, по которым вычисляем результирующую строку
                .append("aggrTypeExid.ExID AS AggrType, ")

        // Выбираем все типы агрегаций
        val sbAggrType = StringBuilder()
        val attrAggrType = PersistentFacade.getInstance().get(Attribute::class.java, 16000060)
        if (attrAggrType != null) {
            val values = attrAggrType.values()
            val sizeAggrType = values.size
            if (sizeAggrType > 0) {
                sbAggrType.append("CASE aggrTypeExid.ExID ")
                // Each exId becomes both a WHEN literal and a function name, as in
                // processAggregation.
                val iterator = values.iterator()
                while (iterator.hasNext()) {
                    val attrVal = iterator.next()
                    val aggrTypeExId = attrVal.exId()
                    sbAggrType.append("WHEN '").append(aggrTypeExId).append("' THEN ")
                            .append(aggrTypeExId).append("(cast(Doc.attrtext as FLOAT)) ")
                }
                sbAggrType.append("ELSE ")
            }
        }
        aggrSql.append(sbAggrType.toString())
        aggrSql.append("sum(cast(Doc.attrtext as FLOAT)) ") //Требуемая сумма
        if (sbAggrType.isNotEmpty()) {aggrSql.append("END ")}
        // matrixsort is carried out of the subquery only to order the outer rows.
        aggrSql.append("AS sumres\n, doc.matrixsort")
        // The inner query is wrapped as doc and supplies the part rows.
        aggrSql.append("\n FROM (\n").append(sql).append("\n) doc ") //Выбираем из частей упаковки из результата внутреннего запроса представления
        // ^^^ local recognition sql objects сюда залетает

        //Подключаем к доку, бутылкам и упаковкам всю доп.инфу
        for (s in aggregationFields) {
            // For each field, an inner join requires the pack object (dictid 1, ID = Doc.PackID)
            // to carry the attribute. A left join looks for the same attribute on the row's own
            // object; sbTemp is empty again at this point because of the earlier setLength(0).
            sbTemp.append("INNER JOIN ds_objectsattributes AS A")
                    .append(s).append(" ON A").append(s).append(".Attrid = ")
                    .append(s).append("\n  AND A").append(s).append(".ID = Doc.PackID\n  AND A").append(s).append(".dictid = 1\n")
                    .append("LEFT JOIN ds_objectsattributes AS Aid").append(s).append(" ON Aid").append(s)
                    .append(".Attrid = ").append(s).append("\n  AND Aid").append(s)
                    .append(".ID = Doc.ID\n  AND Aid").append(s).append(".dictid = Doc.dictid\n")
        }
        aggrSql.append(sbTemp)
        sbTemp.setLength(0)

        aggrSql.append("left join DS_ObjectsAttributes aggrType ON aggrType.AttrID = ")
                .append(16000060)
                .append(" AND aggrType.DictID = 10 AND aggrType.ID = doc.AttrId ")
        // The aggregation type lookup is the same left-join pair as in processAggregation.
        aggrSql.append(" LEFT JOIN DS_AttributesValues aggrTypeExid ON aggrTypeExid.AttrId = aggrType.AttrId AND aggrTypeExid.AttrValueId = aggrType.AttrValueId\n")

        // Выборка результирующей строки предусматривает сбор упаковок по наличию отсутствующих упаковочных атрибутов...
        if (!aggregationFields.isEmpty()) {aggrSql.append("WHERE Aid").append(aggregationFields.first()).append(".ID is null ")}
        // Together with the first condition this builds a chain of IS NULL tests; fields [101,
        // 102] give "WHERE Aid101.ID is null AND Aid102.ID is null", keeping only rows whose own
        // object has none of the fields.
        for (i in 1 until aggregationFields.size) {
            val s = aggregationFields[i]
            aggrSql.append("AND Aid").append(s).append(".ID is null ")
        }

        // Собственно начало группировки и агрегирования по документу в целом
        aggrSql.append("GROUP BY ")
        for (s in aggregationFields) {
            aggrSql.append("A").append(s).append(".attrvalueid,")
        }
        aggrSql.append("doc.Id, doc.PackID, doc.AttrID")
        aggrSql.append(") AS res ON ")
        // The field value ids are matched to the outer document's attributes, joined with AND.
        for (i in 0 until aggregationFields.size) {
            val s = aggregationFields[i]
            aggrSql.append("res.A").append(s).append("valueid = ").append("A").append(s).append(".attrvalueid ")
            if (i < aggregationFields.size - 1) {
                aggrSql.append("AND ")
            }
        }

        // Собрали! Обвяжем уже получившуюся матрицу в доке...
        aggrSql.append("WHERE doc.mertypeid = ").append(follower.type).append("\n")
        // The outer rows are grouped per document, part, pack and attribute. The ORDER BY fixes
        // the order in which rows reach handleRecord, which matters because only the first row per
        // document and attribute is stored.
        aggrSql.append("GROUP BY doc.dictid, doc.id, res.id, res.PackId, res.AttrId\n")
        aggrSql.append("ORDER BY doc.dictid, doc.id, res.matrixsort, res.id, res.PackId ")

        DebugHelper.isDebug()

        // И только теперь проводим агрегацию
        val aggPack = AggregationPackMapper(valueKeeper, aggrSql.toString())
        // The query has already run inside the constructor, so aggregatedPacks is final when it is
        // read here.
        Logger.debug(TAG, "Aggregated %d Pack values to follower doc (%s, type=%d)", aggPack.aggregatedPacks, follower.id, follower.type)
    }

    /**
     * Runs its query from init and merges each result row into the follower's item collection.
     * savedProductKeys holds a key built with owner 0 for each document and attribute already
     * handled.
     */
    private class AggregationPackMapper(
        /**Сохраняем ссылку на обработчика результатов запроса*/
        private val valueKeeper: RecognitionMergeAssignValue,
        qLocalSql: String?
    ) : QueryMapper() {
        /** Количество агрегированных данных*/
        var aggregatedPacks = 0
            /**
             * The count is incremented only when storeAggregatedValue reports a successful write.
             */
            private set
        /** Сохраняем ссылку на коллекцию, содержащую результаты сканирования сетки товара*/
        private val items: MerchendisingItemsCollection = valueKeeper.follower.merch
        /** Хранилище запроса*/
        private val _dbo = DbOperation(qLocalSql)
        /**Код дистрибьютера, который сопоставляется агрегируемым данным*/
        private val ownerDistId = valueKeeper.follower.id.ownerDistId()
        /** Множество, содержащее ключи всех уже обработанных данных*/
        private val savedProductKeys = HashSet<ObjAttributeKey>()

        /**
         * Kotlin runs property initializers and init blocks in textual order, so _dbo, items and
         * savedProductKeys are set before execQuery calls back into getQuery and handleRecord;
         * moving this block above them would break that.
         */
        init {
            // запрос выполняется сразу при создании
            PersistentFacade.getInstance().execQuery(this)
        }

        override fun getQuery(): DbOperation {
            return _dbo
        }

        /**Возвращает строковое значение полученное из курсора
         *
         * @param c курсор запроса
         * @param colIndex индекс обрабатываемой колонки курсора
         * @return строка, содержащаяся в курсоре под индексом colIndex, иначе пустая строка
         */
        private fun getStringSafe(c: Cursor, colIndex: Int): String {
            if (c.isNull(colIndex)) {return ""}
            return c.getString(colIndex)
        }

        /**Возвращает целочисленное значение, полученное из курсора
         *
         * @param c курсор запроса
         * @param colIndex индекс обрабатываемой колонки курсора
         * @return целочисленное значение, содержащееся в обрабатываемой колонке, иначе -1
         */
        private fun getIntOrInvalid(c: Cursor, colIndex: Int): Int {
            if (c.isNull(colIndex)) {return -1}
            return c.getInt(colIndex)
        }

        /**
         * Columns are 0 dictid, 1 doc id, 2 PartID, 3 PackID, 4 AttrId, 5 AggrType, 6 sum; PackID
         * is not read here.
         */
        override fun handleRecord(c: Cursor, db: SQLiteDatabase): Boolean {
            val objId = ObjId(c.getInt(0),  // dict id
                    c.getInt(1) // doc id
            )
            val attrId = c.getInt(4)
            val key = ObjAttributeKey(attrId, objId, 0, true)
            // A later row for the same document and attribute is ignored, even when its part or
            // pack differs.
            if (savedProductKeys.contains(key)) {
                return true
            }
            if (!valueKeeper.canEdit(objId)) {return true}

            // A null PartID becomes -1, so the target key then points at ObjId(1, -1).
            val yet_unknown_partId = getIntOrInvalid(c, 2)
            // A null AggrType becomes an empty string and takes the summing branch in
            // storeAggregatedValue.
            val aggrType = getStringSafe(c, 5).uppercase()
            val value = c.getDouble(6)
            // The value is stored on the part object in dictionary 1 under the follower's owner,
            // not on the document object itself.
            val key_part = ObjAttributeKey(
                    attrId,
                    ObjId(1, yet_unknown_partId),
                    ownerDistId, true)
            if (storeAggregatedValue(key_part, value, aggrType)) {
                ++aggregatedPacks
            }
            // The key is recorded whether or not the store succeeded, as long as canEdit passed.
            savedProductKeys.add(key)

            return true
        }

        /** Осуществляем (агрегируем) хранение значений (sumres)
         * с частей упаковки (по результатам сворачивания частей упаковки)
         *
         * @param key ключ сохраняемых/агрегируемых значений
         * @param value значение сохраняемое/агрегируемое
         * @param aggrType тип агрегации сохраняемых значений
         * @return true, если хранение/агрегирование проведено успешно, иначе false
         */
        private fun storeAggregatedValue(key: ObjAttributeKey, value: Double, aggrType: String): Boolean {
            // With no stored value, the new one is written as is. MAX and MIN replace the stored
            // value only on a strictly larger or smaller value, and an equal value returns false
            // without writing.
            var av = items.getValue(key)
            if (av == null) {
                av = AttributeValue(value)
                return valueKeeper.setValue(items, key, av, false)
            }

            return when (aggrType) {
                "MAX" ->
                    if (value > av.double) {
                        av = AttributeValue(value)
                        valueKeeper.setValue(items, key, av, false)
                    } else {
                        false
                    }

                "MIN" ->
                    if (value < av.double) {
                        av = AttributeValue(value)
                        valueKeeper.setValue(items, key, av, false)
                    } else {
                        false
                    }

                "AVG" -> {
                    // Averages the stored value with the new one in pairs: stored 4 and new 8 give
                    // 6, and a further 2 then gives 4.
                    av = AttributeValue((av.double + value) / 2.0)
                    valueKeeper.setValue(items, key, av, false)
                }

                else -> {
                    // Any other type, the empty string included, adds the values: stored 4 and new
                    // 8 give 12.
                    av = AttributeValue(av.double + value)
                    valueKeeper.setValue(items, key, av, false)
                }
            }
        }
    }
}
