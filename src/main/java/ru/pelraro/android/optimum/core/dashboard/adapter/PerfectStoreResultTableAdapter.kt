/*
 * Feeds a RecyclerView with the rows of a result table and binds each row's values and styling.
 * update() copies the rows and hierarchy lines from PerfectStoreResultTableData, puts in a single
 * Empty marker when there are no rows, and records the shallowest hierarchy depth. In minified,
 * non-client mode, toggleVisible collapses or expands the whole table: getItemCount drops to zero
 * while hidden, and the rows are reported as removed or inserted. ResultHolder indents each row by
 * depth, applies its color and weight, and writes formatted fact, plan, average and difference
 * values.
 */
package ru.pelraro.android.optimum.core.dashboard.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.data.PerfectStoreFragmentData
import ru.pelraro.android.optimum.core.data.PerfectStoreResultTableData

class PerfectStoreResultTableAdapter(
    private val context: Context,
    private val isMinified: Boolean,
    private val isClientView: Boolean = false,
    private val clickListener: (PerfectStoreFragmentData.ResultValueData) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_DATA = 0
        private const val TYPE_EMPTY = 1
    }

    /**
     * Rows shown by the adapter; after update() it is never empty, because an empty result becomes
     * the single Empty marker.
     */
    private val mainArray = ArrayList<PerfectStoreFragmentData.ResultValueData>()
    private val _hierarchyLines = ArrayList<PerfectStoreResultTableData.HierarchyLine>()

    val hierarchyLines: List<PerfectStoreResultTableData.HierarchyLine>
        get() = _hierarchyLines

    /**
     * Shallowest depth among the hierarchy lines, or 0 when there are none; it is subtracted from
     * each row's depth so the shallowest level gets no indent.
     */
    private var minDepth = 0

    fun update(data: PerfectStoreResultTableData) {
        mainArray.clear()
        mainArray.addAll(data.result)
        if (mainArray.isEmpty()) {
            mainArray.add(PerfectStoreFragmentData.ResultValueData.Empty)
        }
        _hierarchyLines.clear()
        _hierarchyLines.addAll(data.hierarchyLines)
        minDepth = _hierarchyLines.minOfOrNull { it.depth } ?: 0
        // The whole list is replaced, so no finer-grained change notification applies.
        notifyDataSetChanged()
    }

    /**
     * Always starts visible for a client view or a full-size table; only the minified table reads
     * the stored state from PerfectStoreResultTableData.
     */
    var isVisible = isClientView || !isMinified || PerfectStoreResultTableData.isVisible(context)
        private set

    fun toggleVisible() {
        // Only the minified, non-client table can be collapsed; in other modes this does nothing.
        if (!isMinified || isClientView) return
        isVisible = !isVisible
        PerfectStoreResultTableData.setVisible(context, isVisible)
        // isVisible is flipped before notifying, so getItemCount already reports the new count (0
        // or mainArray.size) when RecyclerView asks for it.
        if (isVisible) {
            notifyItemRangeInserted(0, mainArray.size)
        } else {
            notifyItemRangeRemoved(0, mainArray.size)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_EMPTY -> EmptyDataHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_perfect_store_results_table_empty, parent, false)
            )
            else -> ResultHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_perfect_store_results_table, parent, false),
                parent.context
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends on the list as a whole, not on position: the empty layout is used only
        // when the lone row is the Empty marker.
        if (mainArray.size == 1 && mainArray.first() == PerfectStoreFragmentData.ResultValueData.Empty) {
            return TYPE_EMPTY
        }
        return TYPE_DATA
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // The empty holder has no data to bind.
            TYPE_DATA -> (holder as ResultHolder).setData(mainArray[position])
        }
    }

    override fun getItemCount() = if (isVisible) mainArray.size else 0

    /**
     * Defaults to the minified mode; setting it issues no notification, so only rows bound
     * afterwards pick up the new size.
     */
    var isSmallText: Boolean = isMinified

    private fun getFormatted(value: Float): String = format.format(value)

    /**
     * Dot decimal separator, no grouping and up to two fraction digits, for example 1234.5 becomes
     * "1234.5", 3.456 becomes "3.46" and 2.0 becomes "2". The format is initialized with the
     * adapter, before any row is bound.
     */
    private val format = DecimalFormat().apply {
        val otherSymbols = DecimalFormatSymbols(Locale.ENGLISH)
        otherSymbols.decimalSeparator = '.'
        decimalFormatSymbols = otherSymbols
        groupingSize = 0
        minimumFractionDigits = 0
        maximumFractionDigits = 2
    }

    inner class EmptyDataHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    inner class ResultHolder(itemView: View, val context: Context) : RecyclerView.ViewHolder(itemView) {

        private val clickable = itemView.findViewById<View>(R.id.clickable)!!
        private val space = itemView.findViewById<Space>(R.id.item_space)!!
        private val dash = itemView.findViewById<View>(R.id.item_dash)!!
        private val icon = itemView.findViewById<ImageView>(R.id.item_icon)!!
        private val title = itemView.findViewById<TextView>(R.id.item_name)!!
        private val valuePlan = itemView.findViewById<TextView>(R.id.item_plan)!!
        private val valueAvg = itemView.findViewById<TextView>(R.id.item_avg)!!
        private val valueFact = itemView.findViewById<TextView>(R.id.item_fact)!!
        private val valueDiff = itemView.findViewById<TextView>(R.id.item_diff)!!
        private val iconGoto = itemView.findViewById<ImageView>(R.id.item_goto)!!

        private val texts = listOf(title, valuePlan, valueAvg, valueFact, valueDiff)

        private val depthWidth =
            context.resources.getDimensionPixelSize(R.dimen.perfect_store_result_table_hierarchy_depth_width)

        fun setData(item: PerfectStoreFragmentData.ResultValueData) {
            with(item) {
                val value = value

                // a non-positive plan falls back to the max value
                val maxValue = plan.takeIf { it > 0 } ?: maxValue

                if (isMinified) {
                    // The click forwards the bound item to the adapter's listener; the clickable
                    // area is shown only in minified mode.
                    clickable.setOnClickListener {
                        clickListener.invoke(item)
                    }
                }
                clickable.isVisible = isMinified
                // The dash is hidden in minified mode, for the first row and for rows without a
                // parent; otherwise it takes the parent's color.
                dash.isInvisible = isMinified || adapterPosition <= 0 || parent == null
                if (!isMinified && adapterPosition > 0 && parent != null) {
                    dash.backgroundTintList = ColorStateList.valueOf(parent.color)
                }

                icon.isVisible = imagePath != null
                imagePath?.let {
                    // Loads from a local file path and shows the empty drawable if loading fails.
                    Picasso.get().load(File(it)).error(R.drawable.empty).into(icon)
                }

                if (!isMinified) {
                    space.isVisible = true
                    // Indent in pixels, for example depth 3, minDepth 2 and a 10 px depth width
                    // give 10 px.
                    space.layoutParams.width = (depth - minDepth) * depthWidth
                } else {
                    space.isVisible = false
                }

                // Styles all five columns alike; the diff and average colors may be overridden
                // below. The size is in sp and the padding in raw pixels.
                texts.forEach {
                    it.setTextColor(color)
                    it.setTypeface(null, if (isBold) Typeface.BOLD else Typeface.NORMAL)
                    it.textSize = if (isSmallText) 12F else 14F
                    val padding = if (isSmallText) 2 else 6
                    it.setPadding(padding, padding, padding,padding)
                }

                title.text = attrValueName
                if (isSmallText) {
                    title.maxLines = 1
                    title.ellipsize = TextUtils.TruncateAt.END
                }

                // The unit is trimmed and prefixed with a space, or left out when null or empty.
                val unitStr = if (unit.isNullOrEmpty()) "" else " ${unit.trim()}"

                valueFact.text = getFormatted(value) + unitStr
                valuePlan.text = getFormatted(maxValue) + unitStr
                valueAvg.text = getFormatted(valueAverage) + unitStr
                // Difference from the target, for example value 45 and target 50 show "-5".
                valueDiff.text = getFormatted(value - maxValue) + unitStr

                // a trigger of -1 means no threshold is set
                trigger.takeIf { it != -1f }?.run {
                    // Green when the value reaches the trigger, for example trigger 40 and value
                    // 45 give green.
                    valueDiff.setTextColor(
                        ContextCompat.getColor(context,
                        if (value >= this) R.color.green else R.color.red_dark)
                    )
                }

                // The average is colored only against a positive target, for example an average of
                // 60 against 80 gives red_2.
                maxValue.takeIf { it > 0 }?.run {
                    valueAvg.setTextColor(
                        ContextCompat.getColor(context,
                        if (valueAverage >= this) R.color.green_2 else R.color.red_2)
                    )
                }

                iconGoto.isVisible = isMinified
            }
        }
    }
}
