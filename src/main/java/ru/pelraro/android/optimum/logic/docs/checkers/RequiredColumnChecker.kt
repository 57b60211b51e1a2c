/*
 * Decides whether a product row of a complex document is fully filled in. Construction reads
 * fullness conditions from a document type attribute, works out which editable attribute columns
 * are required, and loads the product attributes those conditions use. The product attributes are
 * merged with the document's client product attributes. Each query builds ParamsData for one
 * product and tests the conditions in attribute order. The init order matters, because the
 * attribute cache is built from the conditions already loaded.
 */
package ru.pelraro.android.optimum.logic.docs.checkers

import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.EntityAttributesCollection
import ru.pelraro.android.optimum.logic.docs.ComplexDocument
import ru.pelraro.android.optimum.logic.document.AttributeColumn
import ru.pelraro.android.optimum.logic.document.IColumn
import ru.pelraro.android.optimum.logic.document.IEditableColumn
import ru.pelraro.android.optimum.logic.document.IField
import ru.pelraro.android.optimum.logic.document.ProductContentInfo
import ru.pelraro.android.optimum.logic.filters.DynamicFilter
import ru.pelraro.android.optimum.logic.log.Logger
import ru.pelraro.android.optimum.logic.merch.Expression
import ru.pelraro.android.optimum.logic.merch.ExpressionParser
import ru.pelraro.android.optimum.logic.merch.ParamsData
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.persistent.mappers.ProductHierarchyMapper

class RequiredColumnChecker(
        private val doc: ComplexDocument<*>,
        private val editableColumns: Array<IEditableColumn>,
        private val readOnlyFields: ArrayList<Int>) {
    private val _conditions: List<FullnessCondition>
    private val _requiredColumns: ArrayList<Int>
    /**
     * Keyed by ObjId.id; a product missing from it gets null attributes in ParamsData.
     */
    private val _productAttributesCache: HashMap<Int, EntityAttributesCollection>

    private data class FullnessCondition(val conditionExpression: Expression,
                                         val dynamicFilter: DynamicFilter?,
                                         val filterExpression: Expression?)

    init {
        _conditions = loadFormulaCondition()
        _requiredColumns = loadRequiredColumns(editableColumns)
        _productAttributesCache = getProductsAttributesPortion()
    }

    /**
     * A matching condition with no filter expression ends the search with null. A matching
     * condition whose filter expression fails lets the search go on to the next condition. Only a
     * match on both expressions returns that condition's dynamic filter.
     */
    fun getInvalidDynamicFilter(productObjId: ObjId): DynamicFilter? {
        val data = ParamsData(doc, productObjId, _productAttributesCache[productObjId.id])
        for (condition in _conditions)
            if (condition.conditionExpression.check(data))
                condition.filterExpression?.let {
                    if (it.check(data)) {
                        return condition.dynamicFilter
                    }
                } ?: return null
        return null
    }

    /**
     * The first condition whose expression holds decides alone: the product is complete when that
     * condition has no filter expression or its filter expression fails. If the filter formula
     * holds, the result is false. Only when no condition matches are the fields checked for any
     * that is enabled, required and empty.
     */
    fun isProductCompleted(productObjId: ObjId, fields: ArrayList<IField>): Boolean {
        val data = ParamsData(doc, productObjId, _productAttributesCache[productObjId.id])
        for (condition in _conditions) {
            if (condition.conditionExpression.check(data)) {
                return condition.filterExpression?.let {
                    !it.check(data)
                } ?: true
            }
        }
        return fields.none {
            isEnabled(it) && isRequired(it) && isEmpty(it)
        }
    }

    /**
     * The required flag is ignored here, so every enabled field with no values is returned.
     */
    fun getEmptyColumns(info: ProductContentInfo): List<IField> {
        return info.fields.filter { isEnabled(it) && isEmpty(it) }
    }

    private fun isEnabled(field: IField): Boolean = field.isEditable && !readOnlyFields.contains(field.column().id())

    private fun isRequired(field: IField) = _requiredColumns.contains(field.column().id())

    private fun isEmpty(field: IField) = field.values.isEmpty()

    /**
     * The attribute text is split on ';' and each piece on ':'. A piece like "12:expr" uses
     * dynamic filter id 12, and a piece without exactly two parts is skipped silently. An unknown
     * filter id still yields a condition, with a null filter and a null filter expression.
     */
    private fun loadFormulaCondition(): List<FullnessCondition> {
        // Document type attribute holding "filterId:condition" pairs separated by ';'
        val attribute = doc.type().attributes().getFirstValue(
                16000356) ?: return emptyList()
        val dynamicFilters = PersistentFacade.getInstance().getCollection(DynamicFilter::class.java,
                DbOperations.getDynamicFilterItemForDocumentType(
                        doc.type))
        val result = ArrayList<FullnessCondition>()

        val subConditions = attribute.text.split(";")
        subConditions.forEach { types ->
            val pair = types.split(':')
            if (pair.size == 2) {
                try {
                    // A non-numeric id throws here, and the catch below skips only this piece.
                    val filterId = pair[0].trim().toInt()
                    val filter = dynamicFilters.firstOrNull {
                        it.id() == filterId
                    }
                    val filterExpression = filter?.let {
                        ExpressionParser.parseCondition(it.formula)
                    }
                    val conditionExpression = ExpressionParser.parseCondition(pair[1])
                    result.add(FullnessCondition(conditionExpression, filter, filterExpression))
                } catch (e: Exception) {
                    Logger.warn("RequiredColumnChecker",
                            "Incorrect condition for required columns: {$types}")
                    e.printStackTrace()
                }
            }
        }
        return result.toList()
    }

    /**
     * Attribute ids may repeat across expressions. They are fetched in a single query, and the
     * result is combined with the document's client product attributes.
     */
    private fun getProductsAttributesPortion(): HashMap<Int, EntityAttributesCollection> {
        val neededAttributes = ArrayList<Int>()
        for (condition in _conditions) {
            neededAttributes.addAll(condition.conditionExpression.pullOutUsedAttributes())
            neededAttributes.addAll(condition.filterExpression?.pullOutUsedAttributes() ?: emptyList())
        }

        val portion = ProductHierarchyMapper.ProductsAttributesPortion(neededAttributes.toList())
        PersistentFacade.getInstance().execQuery(portion)
        return doc.clientProductsAttributes.combine(portion.attributes)
    }

    companion object {
        /**
         * Only AttributeColumn entries are counted, and Boolean columns only when includeBoolean
         * is set. A column is required when its flag attribute is true. If no counted column is
         * flagged, all counted columns are returned, so with three unflagged text columns all
         * three ids are required.
         */
        fun loadRequiredColumns(editableColumns: Array<IEditableColumn>, includeBoolean: Boolean = false): ArrayList<Int> {
            val required = ArrayList<Int>()
            val all = ArrayList<Int>()
            editableColumns.forEach {
                if (it is AttributeColumn) {
                    if (it.type() != IColumn.Type.Boolean || includeBoolean) {
                        all.add(it.id())
                        // Column attribute flag marking the column as required
                        it.attribute().attributes().getFirstValue(16000326)?.let { attr ->
                            if (attr.boolean) required.add(it.id())
                        }
                    }
                }
            }
            if (required.isEmpty()) {
                return all
            }
            return required
        }
    }

}
