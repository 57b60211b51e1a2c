/*
 * Builds the filter controls for a document view and later turns the values chosen in them back
 * into product checkers. The constructor loads the document type's dynamic filters, the merch
 * attribute templates and the quick-filter items, then loads product attributes for every
 * attribute those formulas and templates use. The create methods register filters into a
 * CompositeFilter under keys from DocumentViewFilter. getFiltersCheckers reads a Bundle with the
 * same key functions, so both sides must build keys the same way.
 */
package ru.pelraro.android.optimum.core.filters.creator

import android.content.Context
import android.os.Bundle

import java.util.Objects

import java.text.ParseException

import ru.pelraro.android.optimum.baseui.filters.base.CompositeFilter
import ru.pelraro.android.optimum.baseui.filters.base.Filter
import ru.pelraro.android.optimum.baseui.filters.simple.BooleanFilter
import ru.pelraro.android.optimum.baseui.filters.simple.MultiEnumerableFilter
import ru.pelraro.android.optimum.common.token.IValue
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.filters.DocumentViewFilter
import ru.pelraro.android.optimum.core.filters.DynamicMultiEnumerableFilter
import ru.pelraro.android.optimum.core.filters.IValuesProvider
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.Attribute
import ru.pelraro.android.optimum.logic.EntityAttributesCollection
import ru.pelraro.android.optimum.logic.MerchAttrTemplate
import ru.pelraro.android.optimum.logic.MerchColorTemplate
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising
import ru.pelraro.android.optimum.logic.docs.ComplexDocument
import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.filters.EnumerableValue
import ru.pelraro.android.optimum.logic.merch.ExpressionParser
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.persistent.mappers.ProductHierarchyMapper
import ru.pelraro.android.optimum.logic.productfilter.DocItemsAttributesFilter
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter
import ru.pelraro.android.optimum.logic.productfilter.MerchFormulaFilter
import ru.pelraro.android.optimum.logic.productfilter.MerchTemplateFilter
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters

class DocumentFilterCreator(document: Document) {

    private val dynamicFiltersCreator = DynamicFiltersCreator(document.type)
    private val attrTemplates: ArrayList<MerchAttrTemplate> = MerchAttrTemplate.getAttrTemplates()
    private val quickFilters: ArrayList<EnumerableValue> = PersistentFacade.getInstance().getCollection(
        EnumerableValue::class.java,
        DbOperations.getQuickFilterItemForDocumentType(document.type))
    /**
     * Must stay after dynamicFiltersCreator and attrTemplates: Kotlin initializes properties in
     * declaration order, and getProductsAttributesPortion reads both of them.
     */
    private val productAttributesCache = getProductsAttributesPortion(document)


    companion object {
        private const val TAG = "DocumentFilterCreator"
    }

    /**
     * Adds one yes/no filter per dynamic filter of the document type, keyed by its id. Returns the
     * last filter added, or null when the type has none.
     */
    fun createDynamicFilters(ctx: Context, compositeFilter: CompositeFilter): Filter? {

        var filter: Filter? = null
        dynamicFiltersCreator.createDynamicFilters(ctx).forEach {
            filter = it.second
            compositeFilter.addFilter(DocumentViewFilter.getKeyDynamicFilter(it.first), filter)
        }
        return filter
    }

    /**
     * Values whose id gives no Attribute (create returns null) are skipped. Returns the last
     * filter added, or null if nothing was added.
     */
    fun createItemAttrValuesFilters(ctx: Context, compositeFilter: CompositeFilter, document: ComplexDocument<*>): Filter? {
        // document type attribute listing the item attributes to filter by
        val merchItemsAttributeValues = document.type().attributes().valuesOf(16000430)
        var filter: Filter? = null
        merchItemsAttributeValues.filterNotNull().forEach { attrValue ->
            Attribute.create(attrValue.id())?.let { attribute ->
                filter = createMerchItemAttrValuesFilter(ctx, attribute, document)
                compositeFilter.addFilter(
                    DocumentViewFilter.getKeyItemAttrValuesFilter(attribute.id()), filter)
            }
        }
        return filter
    }

    /**
     * The options are read through IValuesProvider on each access, so they follow the current
     * contents of document.merch rather than a snapshot.
     */
    private fun createMerchItemAttrValuesFilter(ctx: Context, merchItemsAttr: Attribute, document: ComplexDocument<*>): MultiEnumerableFilter =
        DynamicMultiEnumerableFilter(ctx,
            merchItemsAttr.shortName,
            false,
            object : IValuesProvider {
                // Values are deduplicated by id, split into predefined and user-entered, merged,
                // and sorted by name. The merge order therefore does not affect the result.
                override val values: List<IValue> get() = document.merch.valuesOf(merchItemsAttr.id())
                    .filterNotNull().distinctBy { it.id() }
                    .let { valuesSet ->
                        // type 1: predefined values, the rest are user-entered text
                        val predefined = valuesSet.filter { it.type == 1 }.toSet()
                        // A user-entered value gets the negated hash of (attribute id, text) as
                        // its id. Equal text under the same attribute always yields the same id,
                        // and that id is what the Bundle later carries for this value.
                        val userValues: List<IValue> = (valuesSet - predefined).map { attrValue ->
                            EnumerableValue(-Objects.hash(merchItemsAttr.id(), attrValue.text), attrValue.text)
                        }
                        userValues.plus(predefined)
                    }
                    .sortedBy { it.name() }
            }
        )

    /**
     * Only items whose attribute exists and is enumerable produce a filter. The options query uses
     * the docTypeId argument, while the item list came from the constructor's document type.
     * Returns the last filter added, or null.
     */
    fun createQuickFilters(ctx: Context, compositeFilter: CompositeFilter, docTypeId: Int): Filter? {
        var filter: Filter? = null

        quickFilters.forEach { filterItem ->
            val attribute: Attribute? = Attribute.create(filterItem.id())
            if (attribute?.isEnumerable == true) {

                val values: ArrayList<EnumerableValue> = PersistentFacade.getInstance().getCollection(
                    EnumerableValue::class.java,
                    DbOperations.getQuickFilterValuesForDocumentType(docTypeId, attribute.id())
                )

                filter = MultiEnumerableFilter(ctx, filterItem.name(), values, false)
                compositeFilter.addFilter(DocumentViewFilter.getKeyQuickFilter(filterItem.id()), filter)
            }
        }
        return filter
    }

    /**
     * Adds one yes/no filter per colour template, keyed by the template id. All start unchecked.
     * Returns the last filter added, or null.
     */
    fun createTemplateFilters(ctx: Context, compositeFilter: CompositeFilter): Filter? {
        var filter: Filter? = null

        MerchColorTemplate.getTemplates().forEach {
            filter = BooleanFilter(it.name(), false, ctx.getString(R.string.btn_yes), ctx.getString(R.string.btn_no))
            compositeFilter.addFilter(
                DocumentViewFilter.getKeyTemplateFilter(it.id()), filter)
        }

        return filter
    }

    /**
     * Collects checkers in four groups: dynamic filters set to true, attribute templates set to
     * true, quick filters with a non-empty id list, and item-attribute filters with a non-empty id
     * list. A key missing from args reads as false or null, so that filter adds nothing. For
     * example, a Bundle holding only one quick-filter key with [5, 7] yields exactly one
     * attributesFilter checker.
     */
    fun getFiltersCheckers(merch: BaseMerchandising<*>, args: Bundle): List<IProductFilter> {

        val checkers = ArrayList<IProductFilter>()

        dynamicFiltersCreator.filters.forEach { df ->
            @Suppress("DEPRECATION")
            if (args.getBoolean(DocumentViewFilter.getKeyDynamicFilter(df.id()))) {
                // A formula that fails to parse is logged and skipped, so the remaining filters
                // still produce checkers.
                try {
                    val formula = df.formula
                    val checker = MerchFormulaFilter(
                        ExpressionParser.parseCondition(formula),
                        merch,
                        productAttributesCache)
                    checkers.add(checker)
                } catch (ex: ParseException) {
                    Logger.error(TAG, "Invalid formula: %s", df)
                }
            }
        }

        attrTemplates.forEach {
            if (args.getBoolean(DocumentViewFilter.getKeyTemplateFilter(it.templateId))) {
                // Requires merch to be a Document. Otherwise the cast throws ClassCastException,
                // as do the casts in the quick-filter group.
                val checker = MerchTemplateFilter(
                    it, merch as Document, productAttributesCache)
                checkers.add(checker)
            }
        }

        quickFilters.forEach { filterItem ->
            @Suppress("DEPRECATION")
            val values = args.getIntegerArrayList(DocumentViewFilter.getKeyQuickFilter(filterItem.id()))
            if (values != null && values.isNotEmpty()) {
                val checker = ProductFilters.attributesFilter(
                    filterItem.id(),
                    values,
                    merch as Document
                )
                checkers.add(checker)
            }
        }

        // Uses the same type attribute list as createItemAttrValuesFilter, so the keys match the
        // ones registered there.
        merch.type().attributes().valuesOf(16000430).map { (it.id()) }.forEach { attrId ->
            @Suppress("DEPRECATION")
            args.getIntegerArrayList(DocumentViewFilter.getKeyItemAttrValuesFilter(attrId))?.let { values ->
                if (values.isNotEmpty()) {
                    checkers.add(
                        DocItemsAttributesFilter(
                            attrId,
                            values,
                            merch.merch)
                    )
                }
            }
        }

        return checkers
    }

    /**
     * Gathers the attribute ids that the dynamic formulas reference, plus each template's attrId.
     * The set merges duplicates, and all of them are loaded in one query. For a ComplexDocument,
     * the result is combined with its clientProductsAttributes. Otherwise, the query result is
     * returned as is.
     */
    private fun getProductsAttributesPortion(document: Document): HashMap<Int, EntityAttributesCollection> {
        val usedAttributes = mutableSetOf<Int>()
        dynamicFiltersCreator.filters.forEach { df ->
            try {
                val expression = ExpressionParser.parseCondition(df.formula)
                usedAttributes.addAll(expression.pullOutUsedAttributes())
            } catch (ex: ParseException) {
                // The attributes of this formula are simply not loaded. getFiltersCheckers will
                // fail to parse the same formula again and skip it.
                Logger.error(TAG, "Invalid formula: %s", df.formula)
            }
        }
        attrTemplates.forEach { template -> usedAttributes.add(template.attrId) }

        val query: ProductHierarchyMapper.ProductsAttributesPortion =
            ProductHierarchyMapper.ProductsAttributesPortion(usedAttributes.toList())
        PersistentFacade.getInstance().execQuery(query)
        return (document as? ComplexDocument<*>)?.clientProductsAttributes?.combine(query.attributes) ?: query.attributes
    }
}
