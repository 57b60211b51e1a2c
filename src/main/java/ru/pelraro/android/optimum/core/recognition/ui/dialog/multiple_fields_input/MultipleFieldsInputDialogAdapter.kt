/*
 * Builds the rows of a dialog that edits several document fields at once, choosing a layout per
 * entry of data.fields. Enumerable columns get a nested list whose adapter is single-choice when
 * attr.max() is 1 and multi-choice otherwise; both write into data.currentValues. Attachment and
 * Boolean columns get an editor from DocumentEditorFactory, kept in the row's editors container
 * and reused while the factory accepts its type for the column. Every other column type is shown
 * through a MultiInputDialogAdapter filled with the names of the current values.
 */
package ru.pelraro.android.optimum.core.recognition.ui.dialog.multiple_fields_input

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import ru.pelraro.android.optimum.baseui.dialog.MultiInputDialogFragment
import ru.pelraro.android.optimum.baseui.dialog.MultiInputDialogFragment.MultiInputDialogAdapter
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.databinding.ItemMultipleFieldsEnumBinding
import ru.pelraro.android.optimum.core.databinding.ItemMultipleFieldsInputBinding
import ru.pelraro.android.optimum.core.doceditor.AbstractEditor
import ru.pelraro.android.optimum.core.doceditor.DocumentEditorFactory
import ru.pelraro.android.optimum.logic.Attribute
import ru.pelraro.android.optimum.logic.document.IColumn
import ru.pelraro.android.optimum.logic.document.IField

internal class MultipleFieldsInputDialogAdapter(
    private val context: Context,
    private val layoutInflater: LayoutInflater,
    private val imm: InputMethodManager,
    private val data: MultipleFieldsInputDialogData,
    private val editorFactory: DocumentEditorFactory,
    private val listener: MultiInputDialogAdapter.Listener
) : RecyclerView.Adapter<MultipleFieldsInputDialogAdapter.AbstractViewHolder>() {

    /**
     * View types from getItemViewType: TYPE_ENUM for Enumerable columns, TYPE_EDITOR for every
     * other type.
     */
    companion object {
        private const val TYPE_ENUM = 0
        private const val TYPE_EDITOR = 1
    }

    private inner class FieldViewHolder(private val binding: ItemMultipleFieldsInputBinding) :
        AbstractViewHolder(binding.root) {
        /**
         * The nested adapter is created once per holder and refilled on every bind, so a recycled
         * row reuses it.
         */
        private val fieldsAdapter: MultiInputDialogAdapter = MultiInputDialogAdapter(imm, listener).apply {
            setDeleteOnLeft(true)
            setFocusByDefault(false)
        }

        override fun bind(field: IField) {
            val column = field.column()
            binding.name.text = column.name()

            // If the column id yields no Attribute, only the name is set and nothing else in the
            // row is touched.
            val attr = Attribute.create(column.id()) ?: return
            val type = column.type()

            if (type !== IColumn.Type.Attachment && type !== IColumn.Type.Boolean) {
                fieldsAdapter.apply {
                    // Removal of the old rows is announced before setData replaces them, and
                    // insertion of the new ones after, so the nested list redraws from the new
                    // data.
                    notifyItemRangeRemoved(0, itemCount)
                    setMaxCount(attr.max())
                    val attrType: Int =
                        if (column.type() === IColumn.Type.Money) 8 else attr.getType()
                    // Only the names of the stored values are passed on; an absent set gives an
                    // empty list.
                    val set = data.currentValues[attr.id()]
                    setData(
                        attr.id(),
                        attrType,
                        set?.map { MultiInputDialogFragment.Value(it.name()) }.orEmpty()
                    )
                    notifyItemRangeInserted(0, itemCount)
                }
                binding.recycler.apply {
                    adapter = fieldsAdapter
                    visibility = View.VISIBLE
                }
                binding.editors.visibility = View.GONE
                // Drops any click listener left from an earlier editor bind of this recycled row.
                binding.root.setOnClickListener(null)
            } else {
                var editorView = binding.editors.getChildAt(0)
                // The editor view's tag holds its AbstractEditor; if the factory rejects it for
                // this column, the view is removed and a new editor is built below.
                if (editorView != null && !editorFactory.checkTypeForColumn(column, editorView.tag)) {
                    binding.editors.removeViewAt(0)
                    editorView = null
                }
                val currEditor: AbstractEditor
                if (editorView == null) {
                    currEditor = editorFactory.create(
                        field,
                        data.contentInfo,
                        data.documentContentManager.isFieldReadOnly(attr.id())
                    )
                    currEditor.setAuto(data.contentInfo.isAutosubstituted())
                    editorView = currEditor.getView(layoutInflater, binding.editors)
                    binding.editors.addView(editorView)
                } else {
                    // A reused editor is refreshed in place: its read-only state, auto flag and
                    // content are set again for the new field.
                    currEditor = editorView.tag as AbstractEditor
                    currEditor.setReadOnly(data.documentContentManager.isFieldReadOnly(attr.id()))
                    currEditor.setAuto(data.contentInfo.isAutosubstituted())
                    currEditor.updateView(data.contentInfo, field)
                }
                if (column.type() === IColumn.Type.Boolean) {
                    // Boolean editors are given a minimum width of the minSizeClickableElement
                    // dimension.
                    editorView.minimumWidth = context.resources.getDimensionPixelSize(R.dimen.minSizeClickableElement)
                }

                // Storing the editor in the tag lets the next bind of this row find it and reuse
                // it.
                editorView.tag = currEditor
                binding.recycler.visibility = View.GONE
                binding.editors.visibility = View.VISIBLE
                // A tap anywhere on the row goes to the factory's listener together with the
                // content info and the field.
                binding.root.setOnClickListener {
                    editorFactory.listener.onEditorClick(
                        data.contentInfo,
                        field
                    )
                }
            }

        }
    }

    private inner class EnumberableViewHolder(
        private val binding: ItemMultipleFieldsEnumBinding
    ) : AbstractViewHolder(binding.root) {

        override fun bind(field: IField) {
            binding.name.text = field.column().name()

            val attr = Attribute.create(field.column().id()) ?: return

            // The attribute's values are first narrowed by the merchandising filter for the item's
            // objectId.
            val values = data.merchandising.merchEnumerableValuesManager
                .filter(attr.id(), attr.values(), data.contentInfo.item.objectId())
            binding.recycler.apply {
                // A limit of exactly one gives a single-choice list; any other limit gives
                // checkboxes capped at attr.max().
                adapter = if (attr.max() == 1) {
                    EnumerableSingleChoiceAdapter(
                        this@MultipleFieldsInputDialogAdapter.context,
                        layoutInflater,
                        field.column().id(),
                        data.currentValues,
                        values
                    )
                } else {
                    EnumerableMultiChoiceAdapter(layoutInflater, data.currentValues, attr, values)
                }
                addItemDecoration(
                    DividerItemDecoration(this@MultipleFieldsInputDialogAdapter.context, DividerItemDecoration.VERTICAL)
                )
            }
        }
    }

    abstract inner class AbstractViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(field: IField)
    }

    override fun getItemViewType(position: Int): Int =
        if (data.fields[position].column().type() === IColumn.Type.Enumerable) {
            TYPE_ENUM
        } else {
            TYPE_EDITOR
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder =
        if (viewType == TYPE_EDITOR) {
            val binding = ItemMultipleFieldsInputBinding.inflate(layoutInflater, parent, false)
            FieldViewHolder(binding)
        } else {
            val binding = ItemMultipleFieldsEnumBinding.inflate(layoutInflater, parent, false)
            EnumberableViewHolder(binding)
        }

    override fun getItemCount(): Int = data.fields.size

    override fun onBindViewHolder(holder: AbstractViewHolder, position: Int) {
        val field = data.fields[position]
        holder.bind(field)
    }

}
