/*
 * Runs the dialog over two view models: its own data, stored with the fragment itself as owner,
 * and document-content data kept in the activity's store. createCustomView loads the data from the
 * arguments and the shared data, then lists the fields in a RecyclerView; boolean editor clicks
 * and changed value lists are written back into the data. sendResult saves or cancels the data
 * before the base class sends the result.
 */
package ru.pelraro.android.optimum.core.recognition.ui.dialog.multiple_fields_input

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.android.optimum.baseui.dialog.MultiInputDialogFragment
import ru.pelraro.android.optimum.baseui.dialog.TwoButtonDialogFragment
import ru.pelraro.android.optimum.core.doceditor.AbstractEditor
import ru.pelraro.android.optimum.core.doceditor.DocumentEditorFactory
import ru.pelraro.android.optimum.logic.document.IColumn
import ru.pelraro.android.optimum.logic.document.IField
import ru.pelraro.android.optimum.logic.document.ProductContentInfo
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem

/**
 * Dialog to fill the required fields of one product at once. OK returns, under "KEY_BUNDLE", the
 * arguments with the product, RESULT_ATTRIBUTES and a RESULT_ATTR bundle per attribute; cancel
 * reverts the attachments changed in the dialog.
 */
class MultipleFieldsInputDialogFragment : TwoButtonDialogFragment() {

    /**
     * Resolves to the fragment itself on first read; both the store and the factory for data come
     * from it.
     */
    private val ownerLazy: Lazy<ViewModelStoreOwner> = lazy(LazyThreadSafetyMode.NONE,
        ViewModelStoreOwnerProducer(
            FragmentOwnerProducer(this)))

    private val data: MultipleFieldsInputDialogData by createViewModelLazy(
        MultipleFieldsInputDialogData::class,
        OwnerViewModelStoreProducer(ownerLazy),
        OwnerViewModelFactoryProducer(this, ownerLazy)
    )

    /**
     * Kept in the activity's view-model store, so every requester of this class in the same
     * activity gets the same instance.
     */
    private val sharedData: DocumentContentSharedData by createViewModelLazy(
        DocumentContentSharedData::class,
        { requireActivity().viewModelStore },
        ActivityViewModelFactoryProducer(this)
    )

    private var adapter: MultipleFieldsInputDialogAdapter? = null

    private val editorListener = AbstractEditor.EditorClickListener { _: ProductContentInfo?, field: IField? ->
        // Boolean fields are toggled in place; the other editors of the dialog edit inline.
        if (field != null && field.column().type() == IColumn.Type.Boolean) {
            data.toggleBoolean(field)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Copies the current value list of a multi-value attribute into the data each time the values
     * adapter reports a change.
     */
    private val valuesListener = MultiInputDialogFragment.MultiInputDialogAdapter.Listener { attrId, valuesAdapter ->
        data.refreshCurrentValues(attrId, valuesAdapter.values)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The static flag is set on creation and cleared on destruction, so isShowing is true from
        // onCreate to onDestroy of an instance.
        showing = true
    }

    override fun onDestroy() {
        showing = false
        super.onDestroy()
    }

    override fun onCancel(dialog: DialogInterface) {
        // Cancelling by back press or touch outside reverts the dialog's changes before the base
        // class handles the cancel.
        data.cancel()
        super.onCancel(dialog)
    }

    override fun createCustomView(inflater: LayoutInflater): View? {
        val args = arguments ?: return null
        // A failed load dismisses the dialog without a view; dismissAllowingStateLoss does not
        // throw if the fragment state has already been saved.
        if (!data.load(args, sharedData)) {
            dismissAllowingStateLoss()
            return null
        }
        val context = requireContext()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val editorFactory = DocumentEditorFactory(context, editorListener)
        adapter = MultipleFieldsInputDialogAdapter(context, inflater, imm, data, editorFactory, valuesListener)
        return RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            // The qualified this names the fragment's adapter field, not the RecyclerView's own
            // adapter property being set inside apply.
            adapter = this@MultipleFieldsInputDialogFragment.adapter
        }
    }

    override fun sendResult(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {
            // Saving precedes super.sendResult so the values written into the arguments are in
            // place when the result is sent.
            data.save(arguments)
        } else {
            // Every result other than OK, the cancel button included, reverts the changes.
            data.cancel()
        }
        super.sendResult(resultCode)
    }

    companion object {
        private const val TAG = "MultipleFieldsInputDialogFragment"

        @Volatile
        private var showing = false

        @JvmStatic
        fun isShowing(): Boolean = showing

        @JvmStatic
        fun show(fragment: Fragment, requestCode: Int, item: ProductTreeItem) {
            val dialog = MultipleFieldsInputDialogFragment()
            // The title comes from the item's name; the item itself is serialized under the data
            // class's extra key.
            dialog.arguments = Bundle().apply {
                putString("title", item.name())
                putSerializable(MultipleFieldsInputDialogData.EXTRA_PRODUCT_TREE_ITEM, item)
            }
            // The result goes back to the calling fragment with requestCode, and the dialog is
            // shown by that fragment's parent fragment manager.
            dialog.setTargetFragment(fragment, requestCode)
            dialog.show(fragment.parentFragmentManager, TAG)
        }
    }
}
