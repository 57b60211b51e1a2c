/*
 * Shows a document's product list, where each entry from the searchable base list is turned into a
 * ProductContentInfo by the current DocumentContentListData. setData must run before any bind,
 * lookup or preload, because every row reads that data object. A row the data marks as chosen
 * shows every field with live editors made by DocumentEditorFactory; other rows show a compact
 * grid of attribute values plus flags and icons. Taps go to IContentRecognitionCallback or the
 * barcode listener and then scroll the row into view. The adapter also resolves pictogram images
 * inside HTML text and exposes a Glide preloader for product images.
 */
package ru.pelraro.android.optimum.core.listitems

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.FixedPreloadSizeProvider

import java.io.File

import ru.pelraro.android.optimum.baseui.adapter.SearchableRecyclerAdapter
import ru.pelraro.android.optimum.baseui.utils.HtmlUtil
import ru.pelraro.android.optimum.common.ISearchable
import ru.pelraro.android.optimum.common.util.Convert
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.data.DocumentContentListData
import ru.pelraro.android.optimum.core.databinding.ItemDocumentContentRecognitionBinding
import ru.pelraro.android.optimum.core.doceditor.AbstractEditor
import ru.pelraro.android.optimum.core.doceditor.DocumentEditorFactory
import ru.pelraro.android.optimum.core.fragments.DocumentContentFragment
import ru.pelraro.android.optimum.core.fragments.DocumentEditorFragment
import ru.pelraro.android.optimum.core.logic.MerchViewTemplateManager
import ru.pelraro.android.optimum.core.util.ThemeResources
import ru.pelraro.android.optimum.core.view.CustomGridMerchInfo
import ru.pelraro.android.optimum.logic.MerchColorTemplate
import ru.pelraro.android.optimum.logic.document.AttributeColumn
import ru.pelraro.android.optimum.logic.document.IColumn
import ru.pelraro.android.optimum.logic.document.IField
import ru.pelraro.android.optimum.logic.document.ProductContentInfo
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem

/**
 * When canExpand is false no row is ever treated as chosen, so rows of an ordinary document always
 * stay compact.
 */
class DocumentContentRecognitionRecyclerAdapter(
    private val fragment: DocumentContentFragment,
    private val canExpand: Boolean = true,
    listener: AbstractEditor.EditorClickListener,
    private val barcodeClickListener: DocumentEditorFragment.IBarcodeClickListener,
    private val contentRecognitionCallback: IContentRecognitionCallback
) : SearchableRecyclerAdapter(fragment),
    Html.ImageGetter {

    /**
     * lateinit, so any bind, getItem or preload request made before setData throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var data: DocumentContentListData
    private val context: Context = fragment.requireContext()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val editorFactory = DocumentEditorFactory(context, listener)
    /**
     * Pictogram drawables indexed by the numbers used as image sources in a row's icon HTML.
     */
    private val pictograms: IntArray = ThemeResources.getPictograms(context)
    /**
     * Although lazy, sizeProvider reads it while the adapter is being built, so it is resolved at
     * construction.
     */
    private val imageSize: Int by lazy {
        context.resources.getDimensionPixelSize(R.dimen.recognition_content_list_photo_height)
    }
    private val titleDefaultColor: Int = ContextCompat.getColor(context, R.color.baseui_blue)
    private val sizeProvider = FixedPreloadSizeProvider<ProductTreeItem>(
        imageSize,
        imageSize
    )
    private val modelProvider = MyPreloadModelProvider()
    /**
     * Looks ahead five items; being a scroll listener, it only works once the owner adds it to the
     * RecyclerView.
     */
    val preloader: RecyclerViewPreloader<ProductTreeItem> =
        RecyclerViewPreloader(
            fragment,
            modelProvider,
            sizeProvider,
            5
        )
    /**
     * One shared empty payload list, so a full bind and a partial bind both go through the same
     * bind method.
     */
    private val emptyPayloadList = emptyList<Any>()
    /**
     * Record ids currently marked as loading; only setLoading changes this set.
     */
    private val loadingProducts = hashSetOf<Int>()
    /**
     * A shared base request: low priority, no fade, and the same product placeholder for both
     * loading and failure.
     */
    private val glide: RequestBuilder<Drawable> = Glide.with(context)
            .asDrawable()
            .priority(Priority.LOW)
            .dontAnimate()
            .placeholder(R.drawable.product_placeholder)
            .error(R.drawable.product_placeholder)

    /**
     * History visibility is pushed to the editor factory before the list is set, so editors made
     * during the rebind see it; a null list becomes empty.
     */
    fun setData(data: DocumentContentListData) {
        this.data = data
        editorFactory.setHistoryVisibility(data.isHistoryValuesExists)
        setList(data.list ?: emptyList())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemDocumentContentRecognitionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemViewHolder(binding, this)
    }

    override fun getItemCount(): Int = getList().size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).bind(getItem(position), emptyPayloadList)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        (holder as ItemViewHolder).bind(getItem(position), payloads)
    }

    fun getItem(position: Int): ProductContentInfo {
        // Every base-list entry must be a ProductTreeItem, or the cast throws; the info comes from
        // data on each call rather than from a cache here.
        return data.getProductContentInfo(getList()[position] as ProductTreeItem, true)
    }

    /**
     * Stable ids come from each entry's searchId, so every entry must also be an ISearchable.
     */
    override fun getItemId(position: Int): Long = (getList()[position] as ISearchable).searchId().toLong()

    // Image sources in the icons HTML are indices into the pictogram array
    override fun getDrawable(source: String): Drawable {
        // A source that is not a number gives a transparent drawable instead of a pictogram.
        val index = source.toIntOrNull()
        val res = index?.let {
            ResourcesCompat.getDrawable(
                context.resources,
                pictograms[it], null
            )
        } ?: ColorDrawable(Color.TRANSPARENT)

        // Wrapped in a LevelListDrawable whose bounds are its intrinsic size, so Html draws the
        // icon at its natural size.
        val drawable = LevelListDrawable()
        drawable.addLevel(0, 0, res)
        drawable.setBounds(0, 0, res.intrinsicWidth, res.intrinsicHeight)
        return drawable
    }

    /**
     * Sending a payload marks this as a partial change, so the item animator rebinds each holder
     * in place rather than cross-fading two copies.
     */
    fun notifyAllChanged() {
        notifyItemRangeChanged(0, itemCount, PayloadToDisableChangeAnimation)
    }

    /**
     * Clears the flag image on recycle so a reused holder does not show the last product's
     * picture.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as ItemViewHolder).clear()
    }

    inner class ItemViewHolder(private val binding: ItemDocumentContentRecognitionBinding, private val imageGetter: Html.ImageGetter) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Set on each bind; the click listeners created in init read whatever item was bound last.
         */
        private lateinit var item: ProductContentInfo

        init {
            binding.root.setOnClickListener {
                contentRecognitionCallback.onItemClicked(item)
                ensureClickedIsVisible()
            }

            binding.imageFlags.setOnClickListener {
                barcodeClickListener.onBarcodeClick(item)
            }

            binding.fullMark.setOnClickListener {
                contentRecognitionCallback.onFullMarkClick(item)
                ensureClickedIsVisible()
            }
        }

        fun bind(item: ProductContentInfo, payloads: List<Any>) {
            // While data is inactive the holder keeps its previous views and item, so taps still
            // report the product bound before.
            if (!data.isActive) return

            this.item = item

            // A row counts as chosen only when expanding is allowed, the document is not an items
            // document, and data marks this product as the chosen row.
            val isSelected = canExpand && !data.isItemsDocument && data.isChoosenRow(
                item.item
            )
            val needShowAllColumns = isSelected || data.isItemsDocument

            with(binding.productName) {
                text = item.name
                // Underline follows the bold flag, while the typeface is always bold and becomes
                // bold-italic only for italic items.
                paint?.isUnderlineText = item.isStyleBold
                setTypeface(null, Typeface.BOLD_ITALIC.takeIf { item.isStyleItalic } ?: Typeface.BOLD)
                setTextColor(item.getColor(titleDefaultColor))
            }

            // Without a merch template, the flags, columns, icons and error views keep whatever
            // the recycled holder showed before.
            val merchViewTemplate = data.merchViewTemplate ?: return

            binding.imageFlags.setImageFile(
                glide,
                merchViewTemplate.getImage(item.item.objectId())
            )
            val colorTemplates = merchViewTemplate.getColorTemplates(item)
            // The row background uses the first color template's BGR color converted to RGB, or
            // transparent when there are no templates.
            binding.root.setBackgroundColor(colorTemplates.firstOrNull()?.let {
                Convert.bgrToRgb(it.bgColor())
            } ?: Color.TRANSPARENT)
            binding.imageFlags.setTemplates(colorTemplates)
            updateFlagsLayout(colorTemplates, binding.flagsLayout, needShowAllColumns)

            // The completeness mark appears only in editable, non-items documents, and only on
            // compact rows; when all required columns are filled it shows success and ignores
            // taps.
            if (!data.isReadOnly && !data.isItemsDocument) {
                if (merchViewTemplate.isRequiredColumnsFull(item)) {
                    binding.fullMark.setImageResource(R.drawable.btn_success)
                    binding.fullMark.isEnabled = false
                    binding.fullMark.isClickable = false
                } else {
                    binding.fullMark.setImageResource(R.drawable.btn_warning)
                    binding.fullMark.isEnabled = true
                    binding.fullMark.isClickable = true
                }
                binding.fullMark.visibility = if (needShowAllColumns.not()) View.VISIBLE else View.GONE
            } else {
                binding.fullMark.visibility = View.GONE
            }

            // Items documents add the amount editor, which receives the payloads, plus the info
            // string and the last distribution text when the cache has any.
            if (data.isItemsDocument) {
                binding.amountEditor.applyInfo(adapterPosition, data, item, contentRecognitionCallback, payloads)
                binding.infoString.text = HtmlUtil.fromHtml(data.generateInfoString(item))
                binding.infoString.visibility = View.VISIBLE
                data.getLastDistrInfoThroughoutCache(item).let {
                    if (it != null) {
                        binding.lastDocumentInfo.text = Html.fromHtml(it)
                        binding.lastDocumentInfo.visibility = View.VISIBLE
                    } else {
                        binding.lastDocumentInfo.text = null
                        binding.lastDocumentInfo.visibility = View.GONE
                    }
                }

                // Both bottom paddings are reset to zero first because holders are recycled; the
                // 8dp padding then goes only on the lower visible line, and info string is always
                // visible here.
                binding.infoString.setPaddingRelative(
                    binding.infoString.paddingStart,
                    binding.infoString.paddingTop,
                    binding.infoString.paddingEnd,
                    0
                )
                binding.lastDocumentInfo.setPaddingRelative(
                    binding.lastDocumentInfo.paddingStart,
                    binding.lastDocumentInfo.paddingTop,
                    binding.lastDocumentInfo.paddingEnd,
                    0
                )

                if (binding.lastDocumentInfo.visibility == View.VISIBLE) {
                    binding.lastDocumentInfo.setPaddingRelative(
                        binding.lastDocumentInfo.paddingStart,
                        binding.lastDocumentInfo.paddingTop,
                        binding.lastDocumentInfo.paddingEnd,
                        8.dpToPx()
                    )
                } else if (binding.infoString.visibility == View.VISIBLE) {
                    binding.infoString.setPaddingRelative(
                        binding.infoString.paddingStart,
                        binding.infoString.paddingTop,
                        binding.infoString.paddingEnd,
                        8.dpToPx()
                    )
                }
            }

            // The compact grid and the full column list are mutually exclusive, and flags show
            // only with the full list.
            binding.visibleColumnsView.visibility = if (needShowAllColumns) View.GONE else View.VISIBLE
            binding.allColumns.visibility = if (needShowAllColumns) View.VISIBLE else View.GONE
            binding.flagsLayout.visibility = if (needShowAllColumns) View.VISIBLE else View.GONE

            if (needShowAllColumns) {
                updateAllColumns(item, binding.allColumns, merchViewTemplate)
            } else {
                updateVisibleColumns(item, binding.visibleColumnsView, merchViewTemplate)
            }

            // Icons show on rows that are not chosen, and always in items documents.
            val needShowIcons = !isSelected || data.isItemsDocument
            if (needShowIcons) {
                val text = getIconsText(item)
                if (text.isNotEmpty()) {
                    binding.productIcons.visibility = View.VISIBLE
                    binding.productIcons.text = Html.fromHtml(text, imageGetter, null)
                } else {
                    binding.productIcons.visibility = View.GONE
                }
            } else {
                binding.productIcons.visibility = View.GONE
            }

            // A path whose file is missing shows the empty drawable directly, without starting a
            // Glide load.
            val actionIconPath = item.actionIconPath
            if (actionIconPath == null) {
                binding.actionImage.visibility = View.GONE
            } else {
                binding.actionImage.visibility = View.VISIBLE
                val file = File(actionIconPath).takeIf { it.exists() }
                file?.let {
                    glide
                        .load(it)
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.empty)
                        .into(binding.actionImage)
                } ?: binding.actionImage.setImageResource(R.drawable.empty)
            }

            // Keeps the first non-null error and the first non-null warning across all fields,
            // then shows at most one message, with the error taking precedence.
            var error: String? = null
            var warning: String? = null
            for (field in item.fields) {
                if (error == null) error = field.error()
                if (warning == null) warning = field.warning()
            }
            if (error.isNullOrEmpty().not()) {
                binding.error.text = error
                binding.error.visibility = View.VISIBLE
                binding.warning.visibility = View.GONE
            } else if (warning.isNullOrEmpty().not()) {
                binding.warning.text = warning
                binding.warning.visibility = View.VISIBLE
                binding.error.visibility = View.GONE
            } else {
                binding.warning.visibility = View.GONE
                binding.error.visibility = View.GONE
            }
        }

        /**
         * Asks the callback to scroll to this holder's current adapter position after a tap.
         */
        private fun ensureClickedIsVisible() {
            contentRecognitionCallback.scrollToPosition(adapterPosition)
        }

        /**
         * Reuses the layout's TextView children for the templates, creates any that are missing,
         * and hides the extras; each label is black or white depending on how light its background
         * is.
         */
        private fun updateFlagsLayout(templates: List<MerchColorTemplate>, flagsLayout: LinearLayout, isVisible: Boolean) {
            if (!isVisible) {
                flagsLayout.visibility = View.GONE
                return
            }
            for (i in templates.indices) {
                // Children are filled in index order, so a newly added view always lands at index
                // i and is read back from there.
                val textView = flagsLayout.getChildAt(i) as TextView? ?: let {
                    val textViewContext = ContextThemeWrapper(context, R.style.productFlagTextView)
                    flagsLayout.addView(
                        TextView(textViewContext, null, 0).apply {
                            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                                // setMargins takes raw pixels, so these margins are 8 px rather
                                // than 8dp.
                                setMargins(8, 8, 8, 0)
                            }
                        }
                    )
                    flagsLayout.getChildAt(i) as TextView
                }

                val template = templates[i]
                val backgroundColor = Convert.bgrToRgb(template.color())
                val textColor =
                    if (ColorUtils.calculateLuminance(backgroundColor) < 0.5) Color.WHITE else Color.BLACK
                textView.backgroundTintList = ColorStateList.valueOf(backgroundColor)
                textView.text = template.name()
                textView.setTextColor(textColor)

                textView.visibility = View.VISIBLE
            }
            // Extra labels are hidden rather than removed, so a later row with more templates can
            // reuse them.
            for (i in templates.size until  flagsLayout.childCount) {
                val textView = flagsLayout.getChildAt(i)
                textView.visibility = View.GONE
            }
        }

        private fun updateAllColumns(item: ProductContentInfo, columnsLayout: LinearLayout, manager: MerchViewTemplateManager) {
            // Items documents skip the first field, so the full list starts from the second field.
            val fields =
                if (data.isItemsDocument) item.fields.drop(1) else item.fields

            // When there are more column rows than fields, every row is dropped and rebuilt;
            // otherwise existing rows are reused and missing ones are added.
            if (columnsLayout.childCount > fields.size) {
                columnsLayout.removeAllViews()
            }

            for (i in fields.indices) {
                val field = fields[i]
                var layout = columnsLayout.getChildAt(i) as LinearLayout?
                if (layout == null) {
                    layout = inflater.inflate(R.layout.item_doc_column_edit, null) as LinearLayout
                    columnsLayout.addView(layout)
                }

                layout.findViewById<TextView>(R.id.columnName).text = field.column().name()

                // Child 1 of a column row is the editor view, and its tag holds the
                // AbstractEditor; it is thrown away when the factory says that editor type does
                // not fit the column.
                var editorView = layout.getChildAt(1)
                if (editorView != null && !editorFactory.checkTypeForColumn(field.column(), editorView.tag)) {
                    layout.removeViewAt(1)
                    editorView = null
                }

                val editor: AbstractEditor
                if (editorView == null) {
                    editor = editorFactory.create(field, item, data.isFieldReadOnly(field.column().id()))
                    editor.setAuto(item.isAutosubstituted)
                    editor.setColor(manager.getValueColor(item, field))
                    editorView = editor.getView(inflater, layout)
                    layout.addView(editorView)
                } else {
                    // A reused editor gets its read-only state, auto flag and color again, then is
                    // refreshed for the new item and field.
                    editor = editorView.tag as AbstractEditor
                    editor.setReadOnly(data.isFieldReadOnly(field.column().id()))
                    editor.setAuto(item.isAutosubstituted)
                    editor.setColor(manager.getValueColor(item, field))
                    editor.updateView(item, field)
                }
                // Editor selection is updated only in editable documents.
                if (!data.isReadOnly) {
                    editor.setSelected(data.isChoosenEditor(item.item, field))
                }
                // Storing the editor in the view's tag is what allows later binds to find and
                // reuse it.
                editorView.tag = editor
            }
        }

        private fun updateVisibleColumns(item: ProductContentInfo, gridInfo: CustomGridMerchInfo, manager: MerchViewTemplateManager) {
            // Only attribute columns appear in the compact grid, limited to the first
            // countVisibleColumns of them, and the grid is trimmed when the new row has fewer
            // cells.
            val fields = item.fields.filter { it.column() is AttributeColumn }.take(data.countVisibleColumns)

            if (gridInfo.dataSize > fields.size) {
                gridInfo.trimDataTo(fields.size)
            }

            for (i in fields.indices) {
                val field = fields[i]
                gridInfo.applyData(
                    i,
                    field.column().name(),
                    getUIValue(field),
                    manager.getValueColor(item, field)
                )
            }

            // The grid uses two columns when the document has more than one editable column, and
            // one otherwise.
            gridInfo.columnCount = if (data.editableColumns.size > 1) 2 else 1

            gridInfo.invalidate()
        }

        private fun getIconsText(item: ProductContentInfo): String {
            // Each icon value becomes an img tag whose src getDrawable later reads; for example,
            // icons 3 and 7 give <img src ='3'><img src ='7'>.
            return item.icons.joinToString(separator = "") {
                "<img src ='$it'>"
            }
        }

        private fun getUIValue(field: IField): String {
            return when (field.column().type()) {
                // Any first value at all counts as yes; only an empty value list shows no.
                IColumn.Type.Boolean -> {
                    val isTrue = field.values.firstOrNull()
                    context.getString(if (isTrue != null) R.string.baseui_btn_yes else R.string.baseui_btn_no)
                }

                // For example, non-blank values "a,b" and "c" give 2 + 1 = 3, and when no value is
                // non-blank the cell is an empty string.
                IColumn.Type.Attachment -> {
                    // Each non-blank value may hold several comma-separated attachments
                    field.values
                        .filter { it.text.isBlank().not() }
                        .takeIf { it.isNotEmpty() }
                        ?.fold(0) { acc, v -> acc + v.text.count { it == ',' } + 1 }?.toString() ?: ""
                }

                else -> field.toString()
            }
        }

        /**
         * Called from onViewRecycled to reset the flag image.
         */
        fun clear() {
            binding.imageFlags.clear()
        }
    }

    /**
     * Receives row taps, completeness-mark taps and scroll requests from this adapter; the
     * quick-input and amount calls are made by the amount editor, which receives this callback.
     */
    interface IContentRecognitionCallback {
        fun onItemClicked(info: ProductContentInfo)
        fun onFullMarkClick(info: ProductContentInfo)
        fun onQuickInput(position: Int, info: ProductContentInfo?, amountField: IField?, valueDelta: Int)
        fun onAmountClick(info: ProductContentInfo?, amountField: IField?)
        fun scrollToPosition(position: Int)
    }

    /**
     * Payload types for quick amount changes, passed through bind to the amount editor.
     */
    sealed class PayloadQuickChange(val isIncrease: Boolean)

    object PayloadQuickChangeIncrease : PayloadQuickChange(true)

    object PayloadQuickChangeDecrease : PayloadQuickChange(false)

    /**
     * Private marker payload used only by notifyAllChanged.
     */
    private object PayloadToDisableChangeAnimation

    private inner class MyPreloadModelProvider : ListPreloader.PreloadModelProvider<ProductTreeItem> {
        /**
         * Each position preloads exactly one model, the product entry at that position.
         */
        override fun getPreloadItems(position: Int): List<ProductTreeItem> {
            return listOf(getList()[position] as ProductTreeItem)
        }

        override fun getPreloadRequestBuilder(item: ProductTreeItem): RequestBuilder<*>? {
            // Returns null, so nothing is preloaded, when there is no merch template or no image
            // file for the product.
            val merchViewTemplate = data.merchViewTemplate ?: return null
            val image = merchViewTemplate.getImage(item.objectId())
            if (image == null || !image.exists()) {
                return null
            }
            return Glide.with(fragment)
                .load(image)
                .priority(Priority.LOW)
                .centerInside()
                .placeholder(R.drawable.product_placeholder)
                .error(R.drawable.product_placeholder)
        }
    }

    /**
     * The position returned by searchPositionByID can go straight to refreshItem, which ignores
     * negative positions.
     */
    fun setLoading(recordId: Int, isLoading: Boolean): Int {
        if (isLoading) loadingProducts.add(recordId)
        else loadingProducts.remove(recordId)

        return searchPositionByID(recordId)
    }

    fun refreshItem(activity: Activity?, position: Int) {
        if (position < 0) return
        // Posts the change to the UI thread; with a null activity nothing is refreshed.
        activity?.runOnUiThread {
            notifyItemChanged(position)
        }
    }

}

/**
 * Uses the system display density and truncates the result; for example, 8dp at density 2.75 gives
 * 22 px.
 */
private fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
