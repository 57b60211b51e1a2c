/*
 * ViewModel behind a dialog that edits the required, manually editable fields of one product in a
 * document at once. load takes the document manager from the shared data and the product from the
 * arguments, then updateProductContentInfo picks the fields, copies their values into
 * currentValues on the first run and sorts the fields by a stored order. The edit methods change
 * currentValues, save turns them into one result bundle per attribute, and cancel undoes
 * attachment changes against the snapshot from the first run. load must succeed first, because the
 * lateinit fields and pti are only set there.
 */
package ru.pelraro.android.optimum.core.recognition.ui.dialog.multiple_fields_input

import android.app.Application
import android.os.Bundle
import android.util.SparseArray
import androidx.lifecycle.AndroidViewModel
import java.util.Date
import ru.pelraro.android.optimum.baseui.dialog.MultiInputDialogFragment
import ru.pelraro.android.optimum.common.token.IValue
import ru.pelraro.android.optimum.core.data.DocumentContentManager
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.Attribute
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.ObjAttributeKey
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising
import ru.pelraro.android.optimum.logic.docs.checkers.RequiredColumnChecker
import ru.pelraro.android.optimum.logic.document.IColumn
import ru.pelraro.android.optimum.logic.document.IEditableColumn
import ru.pelraro.android.optimum.logic.document.IField
import ru.pelraro.android.optimum.logic.document.ProductContentInfo
import ru.pelraro.android.optimum.logic.log.Logger
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem
import ru.pelraro.android.optimum.logic.recognition.Recognition

class MultipleFieldsInputDialogData(application: Application) : AndroidViewModel(application) {
    /**
     * Set only by load, so updateProductContentInfo returns early until load has succeeded.
     */
    private var pti: ProductTreeItem? = null
    lateinit var contentInfo: ProductContentInfo
        private set
    lateinit var documentContentManager: DocumentContentManager
        private set
    /**
     * Rank of each column id in the stored field order, built once on the first run.
     */
    private lateinit var fieldsSort: Map<Int, Int>

    /**
     * Returns false when the shared manager or the argument is missing. If only the argument is
     * missing, documentContentManager is already assigned.
     */
    fun load(args: Bundle, sharedData: DocumentContentSharedData): Boolean {
        documentContentManager = sharedData.documentContentManager ?: run {
            Logger.error(
                javaClass.simpleName,
                "DocumentContentManager of the shared viewmodel cannot be null!"
            )
            return false
        }
        pti = args.getSerializable(EXTRA_PRODUCT_TREE_ITEM) as ProductTreeItem? ?: run {
            Logger.error(
                javaClass.simpleName,
                "Pass serializable ProductTreeItem EXTRA_PRODUCT_TREE_ITEM!"
            )
            return false
        }
        contentInfo = documentContentManager.getProductContentInfo(pti!!)
        val requiredColumns =
            RequiredColumnChecker.loadRequiredColumns(documentContentManager.editableColumns, true)
        // Must be set before updateProductContentInfo, whose filter keeps only fields whose column
        // id is in this list.
        requiredFields = requiredColumns
        updateProductContentInfo()
        return true
    }

    fun updateProductContentInfo() {
        val productTreeItem = pti ?: return
        contentInfo = documentContentManager.getProductContentInfo(productTreeItem)
        // A field is kept only if it is not read-only, allows manual input, is editable and is
        // required. A null field list gives an empty list.
        fields = contentInfo.fields?.filter {
            !documentContentManager.isFieldReadOnly(it.column().id()) && !it.isManualInputDisabled && it.isEditable && requiredFields.contains(it.column().id())
        } ?: emptyList()
        val merchandising = this.merchandising
        val merch = merchandising.merch
        // The snapshot is taken once, so a later reload keeps the edits in progress and the
        // attachment entries that cancel compares against.
        if (isFirstInit) {
            for (field in fields) {
                val id = field.column().id()
                // Stores a copy, so later edits change this set rather than field.values.
                currentValues.put(id, LinkedHashSet(field.values))
                fieldsHash.put(id, field)
                if (field.column().type() == IColumn.Type.Attachment) {
                    for (entry in merch.iteratorValuesOf(id)) {
                        // If several entries match the product, the last one iterated is kept.
                        if (entry.key.getObjId() == productTreeItem.objectId()) {
                            originalAttachmentValues.put(id, entry)
                        }
                    }
                }
            }
            // The query returns column ids in their stored order, and withIndex turns that into
            // ranks. For example, ids [7, 3] give {7: 0, 3: 1}.
            fieldsSort = (PersistentFacade.getInstance().getCollection(Int::class.javaObjectType,
                DbOperations.getMultiInputFieldsOrder(documentContentManager.document.type,
                    fields.map { it.column().id() }))
                    ?: emptyList())
                .withIndex().associateBy({ it.value }, { it.index })
        }
        // Fields with no rank get null, which sortedBy places first. Fields with the same rank
        // keep their order.
        fields = fields.sortedBy { field -> fieldsSort[field.column().id()] }
        isFirstInit = false
    }

    /**
     * Empties the held values for the column, so save reports the attribute with no value.
     */
    fun clearValue(column: IEditableColumn): Unit =
            currentValues[column.id()].clear()

    /**
     * Writes into the given bundle or a new one: one nested bundle per attribute in currentValues
     * under RESULT_ATTR_PREFIX plus the code, and the list of codes under RESULT_ATTRIBUTES.
     */
    fun save(data: Bundle?): Bundle {
        val result = data ?: Bundle()
        val attributeIndexes = ArrayList<Int>()
        for (index in 0 until currentValues.size()) {
            val code = currentValues.keyAt(index)
            val values = currentValues.valueAt(index)
            val attribute = Attribute.create(code)
            val bundle = Bundle()
            when (attribute.type) {
                // enumerable attribute: positions refer to the filtered value list
                1 -> {
                    val available = merchandising.merchEnumerableValuesManager.filter(
                        attribute.id(),
                        attribute.values(),
                        contentInfo.item.objectId()
                    )
                    // The position is 1-based so that 0 can mean nothing selected. With available
                    // [A, B, C] and value B, 2 is stored. No value, or a value with id -1, stores
                    // 0.
                    if (attribute.max() == 1) {
                        val value = values.firstOrNull()
                        bundle.putInt(
                            "selected_position",
                            if (value != null && value.id() != -1) available.indexOf(value) + 1 else 0
                        )
                    } else {
                        // One flag per entry of available, in the same order, true where that
                        // value is held.
                        bundle.putBooleanArray(
                            "selected_list",
                            available.map { values.contains(it) }.toBooleanArray()
                        )
                    }
                }
                // boolean attribute: checked when any value is present
                3 -> bundle.putBoolean(
                    "key_boolean",
                    values.isNotEmpty()
                )
                // Skips the attribute completely, so its code is also left out of the list.
                14 -> continue
                else -> {
                    // Single-valued attributes give one string, empty when nothing is held. Other
                    // attributes give a list of Value built from the value names.
                    if (attribute.max() == 1) bundle.putString(
                        "string_value",
                        values.firstOrNull()?.name() ?: ""
                    )
                    else bundle.putSerializable(
                        "extra_values",
                        values.map { MultiInputDialogFragment.Value(it.name()) }.toCollection(ArrayList())
                    )
                }
            }
            attributeIndexes.add(code)
            result.putBundle(RESULT_ATTR_PREFIX + code, bundle)
        }
        result.putIntegerArrayList(RESULT_ATTRIBUTES, attributeIndexes)
        return result
    }

    /**
     * Returns true only if some attachment field was reverted and the document is a Recognition.
     */
    fun cancel(): Boolean {
        val attachmentFields = fields.filter { it.column().type() == IColumn.Type.Attachment }
        var result = false
        val merch = merchandising.merch

        for (field in attachmentFields) {
            val attrId = field.column().id()
            val old = originalAttachmentValues.get(attrId)
            var current: Map.Entry<ObjAttributeKey, AttributeValue>? = null
            for (entry in merch.iteratorValuesOf(attrId)) {
                if (entry.key.getObjId() == contentInfo.item.objectId()) {
                    current = entry
                }
            }
            // An attachment value's text is a comma-separated list of ids, such as "4,9". A
            // missing entry or missing text gives an empty set.
            val oldIds = old?.value?.getText()?.split(',')?.map { it.toInt() }?.toHashSet()
                ?: hashSetOf<Int>()
            val currentIds =
                current?.value?.getText()?.split(',')?.map { it.toInt() }?.toHashSet()
                    ?: hashSetOf<Int>()
            // Ids added while the dialog was open are removed, and ids that were dropped are
            // restored. With old {4, 9} and current {9, 12}, 12 is removed and 4 is restored.
            val toDelete = currentIds.subtract(oldIds)
            for (id in toDelete) {
                // Ids with no attachment in the document are skipped.
                val attachment = merchandising.attachments[id] ?: continue
                merchandising.removeAttachment(attachment)
            }
            val toRestore = oldIds.subtract(currentIds)
            for (id in toRestore) {
                merchandising.restoreAttachment(id)
            }
            if (toDelete.isEmpty() && toRestore.isEmpty()) {
                continue
            }
            // The current entry is removed and the old one is written back. If there was no old
            // entry, the attribute is left without a value for this product.
            if (current != null) {
                merch.remove(current.key)
            }
            if (old != null) {
                merch.setValue(old.key, old.value)
            } else if (current != null) {
                merch.remove(current.key)
            }
            result = true
        }

        // Only Recognition documents are marked changed. For any other document this returns false
        // even after a revert.
        if (result && documentContentManager.document.type().isRecognition) {
            (documentContentManager.document as Recognition).isChanged = true
            return true
        }
        return false
    }

    companion object {
        const val EXTRA_PRODUCT_TREE_ITEM = "extra_product_tree_item"
        const val RESULT_ATTRIBUTES = "RESULT_ATTRIBUTES"
        const val RESULT_ATTR_PREFIX = "RESULT_ATTR"
    }

    /**
     * Column ids of the required columns found in load.
     */
    private var requiredFields = ArrayList<Int>()

    /**
     * The cast throws if the document is not a BaseMerchandising.
     */
    val merchandising get() = documentContentManager.document as BaseMerchandising

    var fields: List<IField> = listOf()
        private set


    private var fieldsHash = SparseArray<IField>()
    /**
     * Held values per attribute id, in insertion order. save iterates this.
     */
    val currentValues = SparseArray<LinkedHashSet<IValue>>()

    private val originalAttachmentValues = SparseArray<Map.Entry<ObjAttributeKey, AttributeValue>>()

    private var isFirstInit = true

    /**
     * A single-valued attribute is replaced. A multi-valued attribute returns false once it holds
     * max values. A dateLong of zero or less adds nothing but still returns true, so for a
     * single-valued attribute it clears the value.
     */
    fun setDateResult(attrId: Int, dateLong: Long): Boolean {
        val attr = Attribute.create(attrId)
        val currentValues = getCurrentValues(attrId)
        when {
            attr.max() == 1 -> {
                currentValues.clear()
            }
            currentValues.size >= attr.max() -> {
                return false
            }
        }
        if (dateLong > 0) {
            currentValues.add(AttributeValue(Date(dateLong)))
        }
        return true
    }

    /**
     * Creates and registers an empty set on first use, so callers never get null.
     */
    private fun getCurrentValues(attrId: Int): LinkedHashSet<IValue> {
        var currentValues = this.currentValues.get(attrId)
        if (currentValues == null) {
            currentValues = LinkedHashSet()
            this.currentValues.put(attrId, currentValues)
        }
        return currentValues
    }

    /**
     * Replaces all held values with text values, in the given order.
     */
    fun refreshCurrentValues(
        attrId: Int,
        values: ArrayList<MultiInputDialogFragment.Value>
    ) {
        val currentValues = getCurrentValues(attrId)
        currentValues.clear()
        currentValues.addAll(values.map { AttributeValue(it.text) })
    }

    /**
     * Also changes field.values. If nothing is held, a true value is added to both. Otherwise both
     * are cleared.
     */
    fun toggleBoolean(field: IField) {
        val currentValues = getCurrentValues(field.column().id())
        if (currentValues.isNullOrEmpty()) {
            val value = AttributeValue(true)
            field.values.add(value)
            currentValues.add(value)
        } else {
            currentValues.clear()
            field.values.clear()
        }
    }
}
