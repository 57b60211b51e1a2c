/*
 * Builds merchandising display hints for a document's product rows: which color templates apply,
 * what color each attribute cell value gets, where product images are, and which required columns
 * are still empty. The constructor loads the templates, parses color rules from the editable
 * attribute columns and loads image paths. It then fetches product attributes only for the ids
 * that templates and rules refer to. After that, the public methods read these preloaded maps, and
 * template matches are cached per product on first request.
 */
package ru.pelraro.android.optimum.core.logic

import android.graphics.Color
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.EntityAttributesCollection
import ru.pelraro.android.optimum.logic.MerchAttrTemplate
import ru.pelraro.android.optimum.logic.MerchColorTemplate
import ru.pelraro.android.optimum.logic.ObjectsImages
import ru.pelraro.android.optimum.logic.docs.ComplexDocument
import ru.pelraro.android.optimum.logic.docs.checkers.RequiredColumnChecker
import ru.pelraro.android.optimum.logic.document.AttributeColumn
import ru.pelraro.android.optimum.logic.document.IEditableColumn
import ru.pelraro.android.optimum.logic.document.IField
import ru.pelraro.android.optimum.logic.document.ProductContentInfo
import ru.pelraro.android.optimum.logic.merch.ColorRule
import ru.pelraro.android.optimum.logic.merch.ColorRuleParser
import ru.pelraro.android.optimum.logic.persistent.mappers.ProductHierarchyMapper
import ru.pelraro.android.optimum.logic.prefs.PathManager

class MerchViewTemplateManager(val document: ComplexDocument<*>,
                               editableColumns: Array<IEditableColumn>,
                               readOnlyFields: ArrayList<Int>) {
    private var _templates: ArrayList<MerchColorTemplate> = MerchColorTemplate.getTemplates()
    private var _attributeTemplates: ArrayList<MerchAttrTemplate> = MerchAttrTemplate.getAttrTemplates()
    private var _colorRules = loadColorRules(editableColumns)
    private var _productImages = loadProductImages()
    /**
     * Must stay after _attributeTemplates and _colorRules, because the id list is built from both;
     * declared earlier, it would read fields not yet initialized.
     */
    private val _productAttributesCache = getProductsAttributesPortion(getAttrIdsToLoadProductAttributes())
    private val _requiredColumnsChecker = RequiredColumnChecker(document, editableColumns, readOnlyFields)

    private fun loadProductImages():HashMap<ObjId, String> {
        val getImages = ObjectsImages.ObjectsImagesCache()
        PersistentFacade.getInstance().execQuery(getImages)
        return getImages.imageCache
    }

    /**
     * Collects attribute ids from templates and from rule conditions. For example, template ids
     * [5] and rule ids [5, 7] give [5, 5, 7], which distinct() reduces to [5, 7].
     */
    private fun getAttrIdsToLoadProductAttributes(): List<Int> {
        val attrIds = ArrayList<Int>()
        attrIds.addAll(_attributeTemplates.map { it.attrId })

        // Получение списка используемых атрибутов продукта в правилах цветофильтров
        val rulesUsedAttr = ArrayList<Int>()
        _colorRules.entries.forEach {
            val columnUsedAttr = ArrayList<Int>()
            it.value.forEach {
                columnUsedAttr.addAll(it.pullOutUsedAttributes())
            }
            rulesUsedAttr.addAll(columnUsedAttr)
        }
        attrIds.addAll(rulesUsedAttr)

        // Удаление дублирующих атрибутов
        return attrIds.distinct()
    }

    /**
     * The row counts as complete when the checker accepts the product's object id together with
     * the row's fields.
     */
    fun isRequiredColumnsFull(info: ProductContentInfo) : Boolean {
        return _requiredColumnsChecker.isProductCompleted(info.item.objectId(), info.fields)
    }

    /**
     * Skips the checker's scan for a complete row and returns an empty list.
     */
    fun getEmptyColumns(info: ProductContentInfo) : List<IField> {
        return if (isRequiredColumnsFull(info)) {
            // все обязательные поля заполнены
            listOf()
        } else {
            // возвращаем незаполненные обязательные поля
            _requiredColumnsChecker.getEmptyColumns(info)
        }
    }

    /**
     * Per-product cache of matched template ids, keyed by object id; it is filled lazily and never
     * cleared, so a set computed once is returned unchanged afterwards.
     */
    private val _productTemplates = HashMap<ObjId, Set<Int>>()
    /**
     * Keeps the order of the loaded template list and drops templates whose id was not matched for
     * this product.
     */
    fun getColorTemplates(info: ProductContentInfo) : List<MerchColorTemplate> {
        val templateIds = getProductTemplates(info)
        return _templates.filter {
            templateIds.contains(it.id())
        }
    }

    private fun getProductTemplates(info: ProductContentInfo) : Set<Int> {
        val productId = info.item.objectId()
        var res = _productTemplates[productId]
        if (res == null) {
            // A template matches when its check passes against the row's preloaded attributes and
            // the document's client; the attribute lookup uses info.id, while the cache key is the
            // object id.
            res = _attributeTemplates
                .filter { it.check(_productAttributesCache[info.id], document.client) }
                .map { it.templateId }
                .toSet()
            _productTemplates[productId] = res
        }
        return res
    }

    /**
     * Returns null when the product has no entry or its stored path is null or blank; otherwise
     * resolves the stored path through PathManager.
     */
    fun getImage(objId: ObjId) : File? {
        return if (_productImages.containsKey(objId) && !_productImages[objId].isNullOrBlank())
            File(PathManager.getFullPath(_productImages[objId]))
        else
            null
    }

    /**
     * Maps each column id to every rule parsed from that column's attribute values; values that
     * parse to no rules add nothing, so such columns get no entry.
     */
    private fun loadColorRules(editableColumns: Array<IEditableColumn>) : HashMap<Int, ArrayList<ColorRule>>{
        val colorRules = HashMap<Int, ArrayList<ColorRule>>()
        val parser = ColorRuleParser()
        editableColumns.filterIsInstance<AttributeColumn>().forEach { column ->
            // атрибут с условиями раскраски колонки мерчандайзинга
            column.attribute().attributes().valuesOf(16000327).forEach { value ->
                val rules = parser.parse(value.text)
                if (rules.isNotEmpty()) {
                    if (!colorRules.containsKey(column.id())) {
                        colorRules[column.id()] = ArrayList()
                    }
                    colorRules[column.id()]?.addAll(rules)
                }
            }
        }
        return colorRules
    }

    /**
     * The field's column must be an AttributeColumn, or the cast throws. Rules are tried in stored
     * order and the first match's color wins; with no rules or no match the value is black.
     */
    fun getValueColor(item: ProductContentInfo, field:IField) : Int {
        val attributeColumn = field.column() as AttributeColumn
        val rules = _colorRules[attributeColumn.id()] ?: emptyList()
        rules.forEach {
            if (it.check(item.item.node(), document, attributeColumn, _productAttributesCache[item.id]))
                return it.color
        }
        return Color.BLACK
    }

    // Возвращает коллекцию значений атрибутов продуктов из списка.
    private fun getProductsAttributesPortion(attrIds: List<Int>): HashMap<Int, EntityAttributesCollection> {
        val getPortionQuery = ProductHierarchyMapper.ProductsAttributesPortion(attrIds)
        PersistentFacade.getInstance().execQuery(getPortionQuery)
        val portion = getPortionQuery.attributes
        return document.clientProductsAttributes.combine(portion)
    }

}
