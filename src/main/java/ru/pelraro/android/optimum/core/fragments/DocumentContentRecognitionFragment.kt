/*
 * Shows a document's product rows in a RecyclerView and lets the user change amounts there, by
 * quick plus/minus taps, by an amount editor or by a multi-field "full mark" dialog. Adapter
 * callbacks write each change into `_data` (a `DocumentContentListData`) and then schedule a
 * delayed reload on a coroutine job. Scroll gestures cancel that job and restart it when scrolling
 * stops. The chosen row and column live in `_data`, and every selection change ends in
 * `updateViewsInList`, which refreshes the affected rows, the screen keyboard value and the info
 * string. The adapter and data are built in `onActivityCreated`, so most methods treat a null
 * adapter as "do nothing".
 */
package ru.pelraro.android.optimum.core.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.divider.MaterialDividerItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment
import ru.pelraro.android.optimum.core.loaders.InitableImpl
import ru.pelraro.android.optimum.baseui.view.ContextMenuRecyclerView
import ru.pelraro.android.optimum.common.util.CollectionUtil
import ru.pelraro.android.optimum.core.DocumentViewActivity
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.common.DelayedValidation
import ru.pelraro.android.optimum.core.data.DocumentContentListData
import ru.pelraro.android.optimum.core.fragments.perfect_store_results.PerfectStoreTableFragment
import ru.pelraro.android.optimum.core.listitems.DocumentContentRecognitionRecyclerAdapter
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.recognition.ui.dialog.multiple_fields_input.DocumentContentSharedData
import ru.pelraro.android.optimum.core.recognition.ui.dialog.multiple_fields_input.MultipleFieldsInputDialogFragment
import ru.pelraro.android.optimum.core.util.Toaster
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.document.IEditableColumn
import ru.pelraro.android.optimum.logic.document.IField
import ru.pelraro.android.optimum.logic.document.InputAmountException
import ru.pelraro.android.optimum.logic.document.ProductContentInfo
import ru.pelraro.android.optimum.logic.filters.IProductsList
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem

@Suppress("DeprecatedCallableAddReplaceWith")
class DocumentContentRecognitionFragment : DocumentContentFragment(),
    View.OnCreateContextMenuListener {

    /**
     * View model whose store and factory come from the two producer objects built around this
     * fragment; `initFragment` writes the document content manager into it.
     */
    private val sharedData: DocumentContentSharedData by createViewModelLazy(
        DocumentContentSharedData::class,
        RecognitionActivityViewModelStoreProducer(this),
        RecognitionActivityViewModelFactoryProducer(this)
    )
    /**
     * One Bundle reused by every quick input; only "VALUE_QUICK" is put, so each tap overwrites
     * the previous delta.
     */
    private val quickInputBundle = Bundle()
    /**
     * The pending delayed reload, if any; `reloadProductsDelayed` replaces it, and
     * `cancelReloadProductsDelayed` and `onDestroy` cancel it.
     */
    private var quickInputJob: Job? = null
    /**
     * Set to true whenever a delayed reload is scheduled; the scroll-idle handler reads it to
     * decide whether to schedule a new one.
     */
    internal var isProductsReloadDelayed = false
    /**
     * Set only when an active reload job is cancelled; a non-OK full-mark result uses it to decide
     * whether to reload.
     */
    internal var isQuickInputJobWasCancelled = false

    internal var _infoStringLoading: ProgressBar? = null
    private lateinit var _keyboardContainer: FrameLayout
    internal lateinit var _recyclerView: ContextMenuRecyclerView

    /**
     * Null until `onActivityCreated`, so calls made through `adapter?.` before then have no
     * effect.
     */
    internal var adapter: DocumentContentRecognitionRecyclerAdapter? = null

    private val _adapterCallback = object : DocumentContentRecognitionRecyclerAdapter.IContentRecognitionCallback {
        override fun onItemClicked(info: ProductContentInfo) {
            clickOnItem(info)
        }

        override fun onFullMarkClick(info: ProductContentInfo) {
            clickOnFullMark(info)
        }

        override fun scrollToPosition(position: Int) {
            _recyclerView.smoothScrollToPosition(position)
        }

        // Returns early when the row has no item or the field has no column. An
        // `InputAmountException` from `setValue` is shown in a one-button dialog, and other
        // failures are dropped. A false result from `setValue` stops here.
        override fun onQuickInput(
            position: Int,
            info: ProductContentInfo?,
            amountField: IField?,
            valueDelta: Int
        ) {
            val pti = info?.item ?: return
            val column = amountField?.column() ?: return
            runCatching {
                quickInputBundle.putInt("VALUE_QUICK", valueDelta)
                _data.setValue(pti, column, quickInputBundle)
            }.onFailure {
                if (it is InputAmountException) {
                    val bundle = Bundle().apply {
                        putString("message", it.getLocalizedDescription(resources))
                    }
                    DialogsFragment.oneButtonDialog(
                        this@DocumentContentRecognitionFragment, 0, bundle
                    )
                }
            }.onSuccess {
                if (!it) return

                // The loading spinner is shown only when the info string already has text.
                if (!_infoString.text.isNullOrEmpty()) {
                    _infoStringLoading?.apply {
                        isVisible = true
                    }
                }

                // When `executeAfter` returns false for this item with a 1000 ms delay, a delayed
                // reload that refreshes the visible rows is scheduled instead.
                if (!_validation.executeAfter(pti, 1000L)) {
                    reloadProductsDelayed(
                        VisibleViewsUpdateCallback(this@DocumentContentRecognitionFragment)
                    )
                }

                // A delta of 0 counts as a decrease, since only a positive delta selects the
                // increase payload.
                val payload = if (valueDelta > 0) {
                    DocumentContentRecognitionRecyclerAdapter.PayloadQuickChangeIncrease
                } else {
                    DocumentContentRecognitionRecyclerAdapter.PayloadQuickChangeDecrease
                }
                adapter?.notifyItemChanged(position, payload)
            }
        }


        // Marks this row and column as the chosen editor before the dialog opens, so the dialog
        // edits the cell that was tapped.
        override fun onAmountClick(info: ProductContentInfo?, amountField: IField?) {
            val pti = info?.item ?: return
            val column = amountField?.column() ?: return

            _data.setChoosenEditor(pti, column)
            showNumberEditorDialog(info, amountField)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When the base class yields no view, nothing below runs.
        val v = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        setContentView(inflater, R.layout.fragment_content_recognition)
        setHasOptionsMenu(true)
        initTopFragment(v.findViewById(R.id.documentContentTopContainer))
        _recyclerView = v.findViewById(R.id.recycler_view)

        _recyclerView.apply {
            setHasFixedSize(true)
            layoutManager?.isItemPrefetchEnabled = true
            // View type 0 may keep up to 40 recycled holders; `RecycledViewPoolFiller` fills this
            // pool later on a background dispatcher.
            recycledViewPool.setMaxRecycledViews(0, RECYCLER_POOL_COUNT)
            addItemDecoration(
                MaterialDividerItemDecoration(requireContext(), MaterialDividerItemDecoration.VERTICAL).apply {
                    setDividerColorResource(requireContext(), R.color.blue_light)
                    isLastItemDecorated = false
                }
            )
            itemAnimator = ReusingItemAnimator()
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Dragging cancels any pending reload. When the list settles and a reload had
                    // been scheduled, a new one runs with `ProductsListReloadCallback`.
                    when (newState) {
                        RecyclerView.SCROLL_STATE_DRAGGING -> cancelReloadProductsDelayed()
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            if (isProductsReloadDelayed) {
                                reloadProductsDelayed(
                                    ProductsListReloadCallback(this@DocumentContentRecognitionFragment)
                                )
                            }
                        }
                    }
                }
            })
            registerForContextMenu(this)
        }


        _infoString = v.findViewById(R.id.infoString)
        _infoStringLoading = v.findViewById(R.id.infoStringLoading)
        _keyboardContainer = v.findViewById(R.id.keyboard)
        return v
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A retained instance survives configuration changes, so `_data` keeps its value and the
        // null check below skips re-creating it.
        retainInstance = true

        val adapter = DocumentContentRecognitionRecyclerAdapter(
            this,
            true,
            _editorListener,
            _barcodeClickListener,
            _adapterCallback
        ).apply {
            // Stable ids let RecyclerView match holders to items across `notifyItemChanged` calls.
            setHasStableIds(true)
        }
        _recyclerView.apply {
            // The adapter's preloader reacts to scrolling as a scroll listener.
            addOnScrollListener(adapter.preloader)
            this.adapter = adapter
        }
        this.adapter = adapter
        val recycledViewPool = _recyclerView.recycledViewPool
        lifecycleScope.launch(
            Dispatchers.Default,
            block = RecycledViewPoolFiller(recycledViewPool, this)
        )

        // `_data` and `_validation` are created only once and kept across recreations of the view.
        if (_data == null) {
            _data = DocumentContentListData(activity, this)
            _validation = DelayedValidation(this, this)
        }

        // This fragment is set as the predicate provider here and cleared in `onDestroy`.
        _data.setPredicateProvider(this)
        // `initFragment` runs here only when the data is already initialized.
        if (_data.isInitialized()) {
            initFragment()
        }
    }

    /**
     * Typed view of `_data`, used for list-specific calls such as column counts and the filter
     * bundle.
     */
    private val listData: DocumentContentListData
        get() = _data as DocumentContentListData

    override fun onDestroy() {
        super.onDestroy()
        quickInputJob?.cancel()
        _data.setPredicateProvider(null)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // An OK result needs a "KEY_BUNDLE" extra holding the product item and a
        // "RESULT_ATTRIBUTES" list; if any of them is missing, the result is ignored.
        if (requestCode == REQUEST_FULLMARK) {
            if (resultCode == Activity.RESULT_OK) {
                val bundle = data?.extras
                    ?.getBundle("KEY_BUNDLE")
                    ?: return

                val pti = bundle.getSerializable("extra_product_tree_item") as? ProductTreeItem
                    ?: return

                val attrs = bundle
                    .getIntegerArrayList("RESULT_ATTRIBUTES")
                    ?: return

                parseMutiFieldInputResult(attrs, pti, bundle)
            } else {
                // For a cancelled dialog, reload only if opening it cancelled an active reload
                // job; `clickOnFullMark` does that cancellation.
                if (!isQuickInputJobWasCancelled) return
                reloadProductsDelayed { reloadOrUpdateProductsList() }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * An empty attribute list changes nothing. Otherwise the row is shown as loading and refreshed
     * at once, and `MultiFieldInputResultApplier` then applies the values on a background
     * dispatcher. The position is -1 when the adapter is null.
     */
    private fun parseMutiFieldInputResult(attrs: ArrayList<Int>, pti: ProductTreeItem, bundle: Bundle) {
        if (attrs.isEmpty()) return
        val pos = adapter?.setLoading(pti.id(), true) ?: -1

        adapter?.refreshItem(activity, pos)

        lifecycleScope.launch(
            Dispatchers.Default,
            block = MultiFieldInputResultApplier(attrs, this, pti, bundle)
        )
    }

    /**
     * When the activity does not perform a quick reload, only the rows are refreshed.
     */
    internal fun reloadOrUpdateProductsList() {
        if(!(requireActivity() as DocumentViewActivity).quickReloadProductsList()) {
            updateViewsInList()
        }
    }

    /**
     * Any previous job is cancelled first, so at most one delayed reload is pending. The new job
     * and the spinner are started on the UI thread. When the activity is null, the flag is still
     * set but no job is launched.
     */
    internal fun reloadProductsDelayed(callback: () -> Unit) {
        cancelReloadProductsDelayed()

        isProductsReloadDelayed = true
        activity?.runOnUiThread {
            _infoStringLoading?.apply { isVisible = true }
            quickInputJob = lifecycleScope.launch(
                Dispatchers.Default,
                block = DelayedProductsReload(this, callback)
            )
        }
    }

    /**
     * The cancelled flag is set only for a job that is still active; cancelling a finished job has
     * no effect.
     */
    private fun cancelReloadProductsDelayed() {
        if (quickInputJob != null && quickInputJob?.isActive == true) {
            isQuickInputJobWasCancelled = true
        }

        quickInputJob?.cancel()
    }

    /**
     * The dialog's result comes back in `onActivityResult` under `REQUEST_FULLMARK`. A pending
     * reload is cancelled while the dialog is open.
     */
    private fun clickOnFullMark(info: ProductContentInfo) {
        MultipleFieldsInputDialogFragment.show(this, REQUEST_FULLMARK, info.item)
        cancelReloadProductsDelayed()
    }

    /**
     * Tapping the chosen row clears the selection and then either reloads the whole list or
     * refreshes that one row. Tapping another row selects its first field's column and refreshes
     * the old and new rows, unless `columnEdit` already reloaded the list. A row with no fields
     * does nothing.
     */
    private fun clickOnItem(info: ProductContentInfo) {
        if (_data.isChoosenRow(info.item)) {
            clearChoosedEditor()
            if(!(requireActivity() as DocumentViewActivity).quickReloadProductsList()) {
                updateViewsInList(info.item)
            }
        } else {
            val fields = info.fields
            if(fields.isNotEmpty()) {
                val choosen = _data.getChoosenProductItem()
                if (!columnEdit(info.item, fields[0].column())) {
                    updateViewsInList(choosen, info.item)
                }
            }
        }
    }

    override fun initFragment() {
        super.initFragment()

        // Lets the list show as many columns as the document has.
        listData.setMaxPossibleColumns(listData.getCountAllColumns())
        sharedData.documentContentManager = _data.getDocumentContentManager()
    }

    override fun initViewAdapter() {
        adapter?.setData(listData)
    }

    /**
     * Scrolls only when the row is not fully visible. For example, with rows 3 to 9 fully shown,
     * row 12 scrolls and row 5 does not. The scroll is posted so that it runs after the focus is
     * cleared.
     */
    override fun scrollUpViewToRow(row: Int) {
        val lm = _recyclerView.layoutManager as LinearLayoutManager
        val fcv = lm.findFirstCompletelyVisibleItemPosition()
        val lcv = lm.findLastCompletelyVisibleItemPosition()

        if (row > lcv || row < fcv) {
            _recyclerView.clearFocus()
            _recyclerView.post {
                _recyclerView.smoothScrollToPosition(row)
            }
        }
    }

    override fun getInitableData(): InitableImpl {
        return _data
    }

    override fun searchQuery(query: String?) {
        clearChoosedEditor()
        adapter?.filterByQuery(query)
    }

    override fun searchById(id: Int) {
        clearChoosedEditor()
        adapter?.filterById(id)
    }

    /**
     * Stores the filter and product lists in the data, then restarts loading with the fragment's
     * arguments.
     */
    override fun onCatalogChoosed(list: IProductsList?, additional: IProductsList?, products: List<ProductTreeItem?>, filter: Bundle?) {
        listData.setFilterBundle(filter)
        _data.setProductList(list, additional, products)
        startLoader(arguments)
    }

    override fun updateViewsInList() {
        adapter?.notifyAllChanged()
        updateInfoString()
    }

    /**
     * Null items are skipped, and each remaining item is mapped to its adapter position with
     * `AdapterPositionLookup` before being redrawn.
     */
    override fun updateViewsInList(vararg items: ProductTreeItem?) {
        adapter?.run {
            items.asSequence().filterNotNull()
                .map(AdapterPositionLookup(this))
                .forEach { notifyItemChanged(it) }
            updateKeyboardValue()
            updateInfoString()
        }
    }

    override fun updateInfoString() {
        super.updateInfoString()
        // Hides the spinner shown by quick input or a delayed reload once the info string is up to
        // date.
        _infoStringLoading?.apply { isGone = true }
    }

    override fun clickOnEditor(info: ProductContentInfo, field: IField?) {
        _data.workaroundForWorksheet(info.item)
        super.clickOnEditor(info, field)
    }

    /**
     * Does nothing when the fragment has no activity; otherwise the refresh runs on the UI thread.
     */
    override fun updateVisibleViews() {
        (activity as Activity?)?.runOnUiThread {
            updateViewsInList()
            updateKeyboardValue()
        }
    }

    override fun updateVisibleViews(vararg items: ProductTreeItem?) {
        requireActivity().runOnUiThread {
            updateViewsInList(*items)
            updateKeyboardValue()
        }
    }

    /**
     * Needs both a keyboard and a value for the chosen item; if either is null, nothing is set.
     */
    private fun updateKeyboardValue() {
        (getKeyboard() ?: return).setValue(_data.getValueForChoosenItem() ?: return)
    }

    override fun getChoosenColumn(): IEditableColumn? {
        return _data.getChoosenColumn()
    }

    override fun getChoosenProductItem(): ProductTreeItem? {
        return _data.getChoosenProductItem()
    }

    override fun onColumnEdit(pti: ProductTreeItem?, column: IEditableColumn?) {
        columnEdit(pti, column)
    }

    /**
     * Returns true only when a different row was chosen before and the activity performed a quick
     * list reload; callers then skip their own row refresh. A null column is logged but still
     * stored.
     */
    private fun columnEdit(pti: ProductTreeItem?, column: IEditableColumn?): Boolean {
        val prevProductItem = _data.getChoosenProductItem()

        if(column == null) {
            Logger.info(TAG, "onColumnEdit has null chosenColumn")
        }

        _data.setChoosenEditor(pti, column)
        if(prevProductItem != null && prevProductItem != pti && (requireActivity() as DocumentViewActivity).quickReloadProductsList()) {
                return true
            }

        return false
    }

    override fun getKeyboardContainer(): FrameLayout {
        return _keyboardContainer
    }

    override fun getItem(position: Int): ProductContentInfo? {
        return adapter?.getItem(position)
    }

    override fun setSelection(position: Int) {
        val info = getItem(position) ?: return
        val pti = info.item
        var choosenColumn = _data.getChoosenColumn()

        // With no chosen column, the field at index `firstVisibleColumns` is picked only when
        // exactly one column is visible and that field is editable with manual input allowed. For
        // example, with `firstVisibleColumns` 2 and three fields, `fields[2]` is used.
        if (choosenColumn == null) {
            if (info.fields.size > listData.firstVisibleColumns) {
                val field = info.fields[listData.firstVisibleColumns]
                if (listData.countVisibleColumns == 1 && field.isEditable() && !field.isManualInputDisabled()) {
                    choosenColumn = field.column()
                }
            }
        } else {
            // An existing chosen column is kept only if this row's field for it is editable and
            // allows manual input; otherwise the selection has no column.
            val column = choosenColumn
            val f = CollectionUtil.find(info.fields) { it.column() == column } as IField
            if (!(f.isEditable() && !f.isManualInputDisabled())) {
                choosenColumn = null
            }
        }

        if (choosenColumn == null) {
            Logger.info(TAG, "Set selection has null chosenColumn")
        }

        _data.setChoosenEditor(pti, choosenColumn)
        updateViewsInList()
        updateKeyboard(choosenColumn, info)
        _recyclerView.clearFocus()
        _recyclerView.post {
            _recyclerView.smoothScrollToPosition(position)
        }
    }

    /**
     * Argument `EXTRA_IS_SHOW_RESULTS_FRAGMENT` decides whether the top container shows a
     * `PerfectStoreTableFragment` or is hidden.
     */
    private fun initTopFragment(topFlContainer: FrameLayout?) {
        if (topFlContainer == null) return

        val isShowResultsFragment = arguments?.getBoolean(EXTRA_IS_SHOW_RESULTS_FRAGMENT, false) ?: false

        if (isShowResultsFragment) {
            topFlContainer.isVisible = true
            parentFragmentManager
                .beginTransaction()
                .replace(topFlContainer.id, PerfectStoreTableFragment.getInstance(Bundle(), true))
                .commit()
        } else {
            topFlContainer.isGone = true
        }
    }

    /**
     * Returns when nothing is chosen. The loop moves forward to the first later row whose field in
     * the chosen column is editable. Rows without fields are skipped, because `continue` jumps
     * straight to the loop condition. For example, with row 4 chosen, row 5 read-only and row 6
     * editable, the selection moves to row 6.
     */
    override fun shiftToNextRow() {
        if (adapter == null) return

        var currRow = (adapter?.getList() ?: emptyList<ProductTreeItem>()).indexOf(_data.getChoosenProductItem())
        var info: ProductContentInfo? = null
        var edit = false
        if (currRow < 0) return

        do {
            currRow++
            if(currRow >= adapter!!.itemCount) {
                break
            }

            info = adapter?.getItem(currRow)
            for (field in info?.fields ?: continue) {
                if (field.column() == _data.getChoosenColumn()) {
                    edit = field.isEditable()
                    break
                }
            }
        } while (!edit && currRow < adapter!!.itemCount)

        // Moving past the last row clears the editor and hides the keyboard.
        if (currRow >= adapter!!.itemCount) {
            Logger.info(TAG, "Shift to next row - no more rows - clear editor")
            _data.setChoosenEditor(null, null)
            setKeyboardVisibility(false)
            return
        }

        val choosen = _data.getChoosenProductItem()
        scrollUpViewToRow(currRow)
        val item = info?.item
        updateScreenKeyboard(item, _data.getChoosenColumn())
        // Refreshes both the previously chosen row and the new one.
        updateViewsInList(choosen, item)
    }

    /**
     * Shows a toast when the product is not in the adapter. Otherwise it opens the full-mark
     * dialog when the mark was clicked, or makes the product the fresh selection.
     */
    fun selectProduct(pti: ProductTreeItem, isMarkClicked: Boolean) {
        adapter?.run { searchPositionByID(pti.id()).let {
            if (it < 0) {
                Toaster.showLongToast(
                    context,
                    R.string.document_content_show_product_error_not_found
                )
            } else {
                if (isMarkClicked)
                    getItem(it)?.let { info -> clickOnFullMark(info) }
                else {
                    clearChoosedEditor()
                    setSelection(it)
                }
            }
        } }
    }

    /**
     * Items documents never use the screen keyboard.
     */
    override fun useScreenKeyboard(): Boolean {
        return !_data.isItemsDocument() && super.useScreenKeyboard()
    }

    /**
     * Looks up the product ids for the barcodes in the database and selects the first one present
     * in the adapter. If the adapter is null, the method returns without any message. When none of
     * the ids match, the not-found message is shown.
     */
    override fun selectItemWithBarcode(barcodes: ArrayList<String>) {
        for (pan in PersistentFacade.getInstance().getCollection(
            Int::class.javaObjectType,
            DbOperations.getProducts(barcodes)
        )) {
            val pos = adapter?.searchPositionByID(pan) ?: return
            if (pos != -1) {
                selectPending(pos)
                return
            }
        }

        messageNotFoundPending()
    }

    companion object {
        /**
         * Request code that routes the full-mark dialog result to `onActivityResult`.
         */
        private const val REQUEST_FULLMARK = 1001
        const val EXTRA_IS_SHOW_RESULTS_FRAGMENT = "extra_is_show_results_fragment"
        /**
         * Size of the recycled holder pool for view type 0.
         */
        private const val RECYCLER_POOL_COUNT = 40

        /**
         * The given Bundle becomes the fragment's arguments, read later by `initTopFragment` and
         * `startLoader`.
         */
        @JvmStatic
        fun getInstance(args: Bundle): DocumentContentRecognitionFragment {
            return DocumentContentRecognitionFragment().apply {
                arguments = args
            }
        }
    }
}
