/*
 * Merges recognized attribute values into a merchandising document's items, deciding per product
 * and per attribute whether a value may be written and counting each outcome. Construction fixes
 * two product sets: ignored product keys loaded from the database, and the products the document's
 * filters keep in the product tree. Callers check a product with canEdit, then call setValue for
 * each attribute key. setValue converts the incoming value by attribute type, applies the update
 * mode, and then adds, replaces or removes entries. The counters feed logResults and
 * getCountersText, and can be cleared with reset or resetCounters between runs.
 */
package ru.pelraro.android.optimum.logic.recognition.merge

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import java.util.HashSet
import java.util.Locale

import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.QueryMapper
import ru.pelraro.android.optimum.logic.Attribute
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.MerchFieldsAccess
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection
import ru.pelraro.android.optimum.logic.ObjAttributeKey
import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.docs.Merchandising
import ru.pelraro.android.optimum.logic.filters.ProductList
import ru.pelraro.android.optimum.logic.log.Logger
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem
import ru.pelraro.android.optimum.logic.producttree.ProductsTree
import ru.pelraro.android.optimum.logic.producttree.TreePath
import ru.pelraro.android.optimum.logic.recognition.RecognitionDbOperations
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper
import ru.pelraro.android.optimum.logic.tree.INode

class RecognitionMergeAssignValue(
    val follower: Merchandising,
    tree: ProductsTree,
    private val updateMode: Int = UPDATE_MODE_ALWAYS,
    loadIgnoreProducts: Boolean = true
) {
    /**
     * Counts values written or removed by setValue; only reset clears it, resetCounters does not.
     */
    var changed: Int = 0
        private set
    private var notEditable: Int = 0
    private var notInList: Int = 0
    private var removed: Int = 0
    private var skipped: Int = 0

    private val merchFieldsAccess: MerchFieldsAccess = follower.merchFieldsAccess

    /** Список исключений по продуктам для текущего типа документа.  */
    private var ignoreProducts: HashSet<Long>

    /** Список продуктов для указанной подгруппы.  */
    private var productsSet: HashSet<ObjId>

    /**
     * Unlike the primary constructor, whose default loads ignored products, both secondary
     * constructors pass false, so they start with an empty ignore set.
     */
    constructor(follower: Merchandising, tree: ProductsTree, updateMode: Int) : this(
        follower,
        tree,
        updateMode,
        false
    )

    constructor(follower: Merchandising, tree: ProductsTree) : this(
        follower,
        tree,
        UPDATE_MODE_ALWAYS,
        false
    )

    init {
        follower.merchEnumerableValuesManager

        // Ignored products are stored as packed longs from makeLongFromObjID, so canEdit must pack
        // the same way to find them.
        if (loadIgnoreProducts) {
            val mapper = IgnoreProductsMapper(follower)
            PersistentFacade.getInstance().execQuery(mapper)
            ignoreProducts = mapper.ignoreProductsSet
            Logger.debug(TAG, "Ignored products for " + follower.type + ": " + mapper.ignoreProductsSet.size)
        } else {
            ignoreProducts = HashSet()
        }

        val filters = RecognitionHelper.getDocumentFilters(follower)

        val root = tree.rootElement

        // Lists the products under the tree root that pass the document's filters; only their ids
        // are kept, for constant-time lookups in canEdit.
        val list: List<ProductTreeItem> = ProductList(
            follower,
            root,
            TreePath(root, root),
            filters,
            null
        )
            .getProducts()

        val set = HashSet<ObjId>()

        for (item in list) {
            set.add(item.objectId())
        }

        productsSet = set
    }

    fun canEdit(objId: ObjId): Boolean {
        // The ignore list is checked before the product set, so a product in both is counted as
        // skipped, not as notInList.
        if (ignoreProducts.contains(makeLongFromObjID(objId.dictId, objId.id))) {
            skipped++
            return false
        }

        if (!productsSet.contains(objId)){
            notInList++
            return false
        }

        return true
    }

    fun isProductListContains(objId: ObjId): Boolean {
        if (productsSet.contains(objId)) {
            skipped++
            return true
        }
        return false
    }

    fun setValue(
        followerItems: MerchendisingItemsCollection,
        key: ObjAttributeKey,
        newValue: AttributeValue,
        add: Boolean
    ): Boolean {
        // The field-access check comes first, so a non-editable field is counted as notEditable
        // even if the value would be dropped later.
        if (!merchFieldsAccess.canEditMerchField(key.objId, key.attrId)) {
            notEditable++
            return false
        }

        val attr = Attribute.create(key.attrId) ?: return false

        var value: AttributeValue? = null

        // An empty incoming value leaves value null, which below means removing the key, or doing
        // nothing when adding.
        if (!newValue.isEmpty) {
            value = when (attr.type) {
                2 -> {
                    // The text is parsed as a double and truncated, so "3.7" gives 3 and "0.4"
                    // gives 0, which is dropped unless the attribute can be zero.
                    val res = newValue.text.toDouble().toInt()
                    if (res != 0 || attr.canBeZero()) {
                        AttributeValue(res)
                    } else {
                        null
                    }
                }
                // A value is accepted only if it matches one of the attribute's values, ignoring
                // case; if none matches, value stays null.
                1 -> {
                    // Pick the attribute's own value with the same text
                    for (dictValue in attr.values()) {
                        if (dictValue.text.equals(newValue.text, ignoreCase = true)) {
                            value = dictValue
                            break
                        }
                    }
                    value
                }
                8 -> {
                    if (newValue.double == 0.0 && !attr.canBeZero()) {
                        null
                    } else newValue
                }
                3 -> {
                    // Any text other than exactly "0" becomes AttributeValue(true); "0" becomes
                    // null.
                    if ("0" != newValue.text) {
                        AttributeValue(true)
                    } else null
                }
                else -> {
                    newValue
                }
            }
        }

        value?.type = attr.type

        // Mode 2 always writes. Mode 1 writes only when the existing entry is auto-changed or
        // absent. Any other mode never replaces; it adds only when canSave allows. For example, in
        // mode 1 with a manually set entry, canSave is false, so nothing is written.
        val cantSave = when (updateMode) {
            UPDATE_MODE_ALWAYS -> false
            UPDATE_MODE_REPLACE_ONLY_AUTO -> !canSave(followerItems, key)
            else -> if (add) !canSave(followerItems, key) else true
        }

        if (cantSave) {
            // A blocked add is not counted; only a blocked replace increases skipped.
            if (!add) {
                skipped++
            }
            return false
        }

        if (value != null) {
            changed++

            if (add) {
                // Multi-valued attributes keep each value under its own key id.
                if (attr.max() > 1) {
                    val attrValues = followerItems.getValues(
                        key.attrId,
                        key.objId
                    )
                    if (attrValues.size >= attr.max()) {
                        return false
                    }

                    var isContains = false
                    for (attrValue in attrValues) {
                        if (attrValue.text == value.text) {
                            isContains = true
                            break
                        }
                    }

                    if (isContains) {
                        return false
                    }

                    // The new key's id is one above the highest existing id for this attribute and
                    // product; with no entries, max stays -1, so the first id is 0.
                    var max = -1
                    for (entry in followerItems.entries()) {
                        if (entry.key().attrId == key.attrId &&
                            entry.key().objId == key.objId
                        ) {
                            max = Math.max(max, entry.key().id)
                        }
                    }

                    followerItems.setValue(
                        ObjAttributeKey(
                            key.attrId, key.objId, key.ownerDistId,
                            max + 1, key.isAutoChange
                        ),
                        value
                    )
                    return true
                }

                // For a single-valued attribute, an empty or missing entry is overwritten;
                // otherwise the value is appended to the existing one.
                val av = followerItems.getValue(key)
                if (av == null || av.isEmpty) {
                    followerItems.setValue(key, value)
                } else {
                    av.add(value)
                }
            } else {
                if (attr.max() > 1) {
                    // Keys are collected first and removed afterwards, so the collection is not
                    // changed while its entries are being iterated.
                    val dirtyMatches = ArrayList<ObjAttributeKey>()

                    for (entry in followerItems.entries()) {
                        if (entry.key().attrId == key.attrId &&
                            entry.key().objId == key.objId
                        ) {
                            dirtyMatches.add(entry.key())
                        }
                    }

                    for (dirty in dirtyMatches) {
                        followerItems.remove(dirty)
                    }
                }
                followerItems.setValue(key, value)
            }

        } else {
            // A null value never removes anything in add mode; in replace mode it deletes the key
            // and counts as both changed and removed.
            if (add) {
                return false
            }
            changed++
            removed++
            followerItems.remove(key)
        }
        return true
    }

    private fun canSave(
        followerItems: MerchendisingItemsCollection,
        key: ObjAttributeKey
    ): Boolean {

        // Only the first entry with the same product and attribute decides; when there is no such
        // entry, saving is allowed.
        for (entry in followerItems.entries()) {
            val key1 = entry.key()
            if (key1.objId == key.objId &&
                key1.attrId == key.attrId
            ) {
                return key1.isAutoChange
            }
        }
        return true
    }

    fun logResults(prefix: String): String {
        // No Locale is passed here, so the format uses the default locale, as getCountersText does
        // explicitly.
        val resultText = String.format(
            prefix + " %d values (including %d removed) to follower doc (%s, type=%d). %s ",
            changed,
            removed,
            follower.id,
            follower.type,
            getCountersText()
        )
        return resultText
    }

    fun getCountersText(): String {
        return String.format(
            Locale.getDefault(),
            "Not in product list: %d, not editable: %d, skipped: %d.",
            notInList, notEditable,
            skipped
        )
    }

    fun reset() {
        // Clears every counter; resetCounters below keeps changed.
        changed = 0
        resetCounters()
    }

    fun resetCounters() {
        notEditable = 0
        notInList = 0
        skipped = 0
        removed = 0
    }

    private fun makeLongFromObjID(dictID: Int, id: Int): Long {
        // dictID fills the high 32 bits and id the low 32, so dictID 1 and id 5 give 4294967301.
        return (dictID.toLong() shl 32) or id.toLong()
    }

    /**
     * Inner class, so it can reuse the outer makeLongFromObjID to pack each row in the same way
     * canEdit does.
     */
    inner class IgnoreProductsMapper(follower: Document) : QueryMapper() {
        private val dbo: DbOperation = RecognitionDbOperations.getIgnoredProducts(follower.type)
        val ignoreProductsSet: HashSet<Long> = HashSet()

        override fun getQuery(): DbOperation {
            return dbo
        }

        override fun handleRecord(c: Cursor, db: SQLiteDatabase): Boolean {
            // Column 0 is read as the dictionary id and column 1 as the object id; false is
            // returned for every row.
            ignoreProductsSet.add(makeLongFromObjID(c.getInt(0), c.getInt(1)))
            return false
        }
    }

    companion object {
        private const val TAG = "RecognitionDocsMerger"

        /**
         * Mode values match the cases in setValue; any other int falls to the add-only branch
         * there.
         */
        private const val UPDATE_MODE_REPLACE_ONLY_AUTO = 1
        private const val UPDATE_MODE_ALWAYS = 2
    }
}
