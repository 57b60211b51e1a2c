/*
 * Shows the realogram's product list in a RecyclerView through
 * DocumentContentRecognitionRecyclerAdapter, with data from RealogramMerchContentListData.
 * onActivityCreated creates the adapter, creates the data if needed, registers this fragment as
 * its predicate provider and passes the data to the adapter once it is initialized. showProduct
 * restarts the loader with a product iid, and when the fragment becomes menu-visible it shows the
 * stored iid again. Item clicks open the editor in DocumentViewActivity or a full-mark input
 * dialog whose result redraws the rows; the search, scroll, selection and keyboard hooks do
 * nothing.
 */
package ru.pelraro.android.optimum.core.recognition.ui.realogram

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.JvmStatic
import ru.pelraro.android.optimum.core.DocumentViewActivity
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.data.DocumentContentListData
import ru.pelraro.android.optimum.core.fragments.DocumentContentFragment
import ru.pelraro.android.optimum.core.keyboard.IKeyboard
import ru.pelraro.android.optimum.core.listitems.DocumentContentRecognitionRecyclerAdapter
import ru.pelraro.android.optimum.core.recognition.ui.dialog.multiple_fields_input.MultipleFieldsInputDialogFragment
import ru.pelraro.android.optimum.baseui.loaders.InitableImpl
import ru.pelraro.android.optimum.logic.ProductGraphicalAttributesProvider
import ru.pelraro.android.optimum.logic.document.IEditableColumn
import ru.pelraro.android.optimum.logic.document.IField
import ru.pelraro.android.optimum.logic.document.ProductContentInfo
import ru.pelraro.android.optimum.logic.filters.IProductsList
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem

/**
 * Фрагмент для отображения списка продуктов реалограммы.
 */
class RealogramMerchViewFragment : DocumentContentFragment() {

    private lateinit var _recyclerView: RecyclerView
    private var adapter: DocumentContentRecognitionRecyclerAdapter? = null
    /**
     * Starts true and is set in initFragment; showProduct reads it to skip reloading iid -1 when
     * the list is already empty.
     */
    private var isEmpty = true

    private fun getListData(): DocumentContentListData {
        return _data as DocumentContentListData
    }

    private val _adapterCallback = object : DocumentContentRecognitionRecyclerAdapter.IContentRecognitionCallback {
        override fun onFullMarkClick(info: ProductContentInfo) {
            val field = info.item
            // The dialog answers under REQUEST_FULLMARK, and onActivityResult then redraws the
            // visible rows.
            MultipleFieldsInputDialogFragment.show(this@RealogramMerchViewFragment, REQUEST_FULLMARK, field)
        }

        override fun onItemClicked(info: ProductContentInfo) {
            val activity = activity
            // Editing is only reachable inside DocumentViewActivity; under any other host the
            // click is ignored.
            if (activity !is DocumentViewActivity) {
                return
            }

            activity.showOnEditor(info.item, false)
        }

        override fun onAmountClick(info: ProductContentInfo?, amountField: IField?) {
            // ignore
        }

        override fun scrollToPosition(position: Int) {
            // ignore
        }

        override fun onQuickInput(position: Int, info: ProductContentInfo?, amountField: IField?, valueDelta: Int) {
            // ignore
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If the base class gives no view, nothing else is set up.
        val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null

        setContentView(inflater, R.layout.fragment_realogram_merch_view)

        setHasOptionsMenu(false)
        _recyclerView = view.findViewById(R.id.recycler_view)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val fragment = DocumentContentRecognitionRecyclerAdapter(this, false, _editorListener,
                _barcodeClickListener, _adapterCallback).apply {
            // The adapter's preloader is attached as a scroll listener.
            _recyclerView.addOnScrollListener(preloader)
            _recyclerView.adapter = this
        }
        adapter = fragment

        // Data kept from an earlier instance is reused; a new object is created only when none
        // exists.
        if (_data == null) {
            _data = RealogramMerchContentListData(requireContext())
        }

        // This reference is cleared again in onDestroy.
        _data.predicateProvider = this

        // If the data is not initialized yet, the adapter gets no data here.
        if (_data.isInitialized) {
            initFragment()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        _data?.predicateProvider = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Rows are redrawn whatever the resultCode is, including when the dialog was
            // cancelled.
            REQUEST_FULLMARK -> updateVisibleViews()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun initFragment() {
        initViewAdapter()
        with(getListData()) {
            maxPossibleColumns = countAllColumns
            // A null list counts as empty, like a list with no items.
            isEmpty = list?.isEmpty() != false
        }
    }

    override fun initViewAdapter() {
        adapter?.setData(getListData())
    }

    override fun getInitableData(): InitableImpl {
        return _data as InitableImpl
    }

    override fun searchById(id: Int) {
        // ignore
    }

    override fun searchQuery(query: String?) {
        // ignore
    }

    override fun updateViewsInList() {
        // ignore
    }

    override fun scrollUpViewToRow(row: Int) {
        // ignore
    }

    override fun setSelection(position: Int) {
        // ignore
    }

    override fun getItem(position: Int): ProductContentInfo? {
        return adapter?.getItem(position)
    }

    override fun getChoosenColumn(): IEditableColumn? {
        return _data.choosenColumn
    }

    override fun getChoosenProductItem(): ProductTreeItem? {
        return _data.choosenProductItem
    }

    override fun updateVisibleViews() {
        adapter?.notifyDataSetChanged()
    }

    override fun updateViewsInList(vararg items: ProductTreeItem?) {
        updateVisibleViews()
    }

    override fun updateVisibleViews(vararg items: ProductTreeItem?) {
        updateVisibleViews()
    }

    override fun onCatalogChoosed(list: IProductsList?, products: List<ProductTreeItem?>?, filter: Bundle?) {
        // ignore
    }

    override fun onColumnEdit(item: ProductTreeItem?, column: IEditableColumn?): Boolean {
        _data.setChoosenEditor(item, column)
        // The column choice is stored in the data and false is returned.
        return false
    }

    override fun getKeyboardContainer(): FrameLayout? {
        return null
    }

    override fun initKeyboard(valueListener: IKeyboard.OnValueChangeListener?,
                              enterListener: IKeyboard.OnEnterClickListener?) {
        // ignore
    }

    fun showProduct(iid: Int) {
        // Showing "no product" while the list is already empty would change nothing, so no load is
        // started.
        if (iid == -1 && isEmpty) return

        // The Bundle holds only the iid, which RealogramMerchContentListData.init reads.
        val fragmentArgs = Bundle().apply { putInt(RealogramMerchContentListData.EXTRA_IID, iid) }
        startLoader(fragmentArgs)
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        if (menuVisible && isAdded) {
            // Reloads the product last stored in the data, so the list is refreshed each time this
            // page becomes visible.
            showProduct((_data as RealogramMerchContentListData).iid)
        }
    }

    companion object {

        /**
         * The request code that links the full-mark dialog to onActivityResult.
         */
        private const val REQUEST_FULLMARK = 1001

        @JvmStatic
        fun getInstance(args: Bundle): RealogramMerchViewFragment {
            return RealogramMerchViewFragment().apply { arguments = args }
        }
    }
}
