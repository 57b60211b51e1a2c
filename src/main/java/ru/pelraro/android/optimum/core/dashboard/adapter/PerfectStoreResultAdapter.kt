/*
 * Shows a tree of perfect store results as rows, each with a chart, a title, a points line and an
 * optional HTML description. Rows marked not visible stay in the list but collapse to zero height.
 * Expanding or collapsing works by toggling the item's state and redrawing the affected range. The
 * chart colour comes from min and max percentage thresholds read once in init. Row and more-button
 * clicks go to ClickListener, and update replaces the whole list.
 */
package ru.pelraro.android.optimum.core.dashboard.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt
import ru.pelraro.android.optimum.baseui.utils.HtmlUtil
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.charts.CustomChartView
import ru.pelraro.android.optimum.core.data.PerfectStoreFragmentData
import ru.pelraro.android.optimum.core.data.PerfectStoreFragmentData.ResultValueData
import ru.pelraro.android.optimum.logic.Persons

class PerfectStoreResultAdapter(
    val context: Context,
    val clickListener: ClickListener
) : RecyclerView.Adapter<PerfectStoreResultAdapter.ResultHolder>() {
    /**
     * A default points template, which may be null, used when an item has no points format of its
     * own.
     */
    private val pointsFormatDefault = Persons.getAgentAttributeString(16000232, null)
    private val format = PerfectStoreFragmentData.getDecimalFormat()
    private val thresholdMin: Int
    private val thresholdMax: Int
    private val mainArray = ArrayList<ResultValueData>()

    init {
        // Thresholds are stored as "min;max" percentages
        Persons.getAgentAttributeString(16000193).let { it ?: "" }.split(";").run {
            thresholdMin = getOrNull(0)?.toIntOrNull() ?: 0
            thresholdMax = getOrNull(1)?.toIntOrNull() ?: 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultHolder {
        return ResultHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.widget_perfect_store_chart, parent, false),
            parent.context
        )
    }

    override fun onBindViewHolder(holder: ResultHolder, position: Int) {
        holder.setData(mainArray[position])
    }

    override fun getItemCount() = mainArray.size

    @SuppressLint("NotifyDataSetChanged")
    fun update(newList: ArrayList<ResultValueData>) {
        mainArray.clear()
        mainArray.addAll(newList)
        notifyDataSetChanged()
    }

    /**
     * Converts dp to pixels with the system density; 16 dp at density 2.0 gives 32 px.
     */
    private fun getDp(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    private fun getFormatted(value: Float): String = format.format(value)

    inner class ResultHolder(itemView: View, val context: Context) : RecyclerView.ViewHolder(itemView) {
        private val _chart: CustomChartView = itemView.findViewById(R.id.chart)!!
        private val _title: TextView = itemView.findViewById(R.id.chart_title)!!
        private val _points: TextView = itemView.findViewById(R.id.textPoints)!!
        private val _description: TextView = itemView.findViewById(R.id.description)!!
        private val _more: View = itemView.findViewById(R.id.buttonMore)!!
        private val _dropDown: View = itemView.findViewById(R.id.dropdown)!!
        private val _space: View = itemView.findViewById(R.id.space)!!
        private val _clickableBackground: View = itemView.findViewById(R.id.clickableBackground)!!

        fun setData(item: ResultValueData) {
            // Recycled holders keep their old size, so a hidden row must set its height to 0 here,
            // and a visible row must restore WRAP_CONTENT below.
            if (!item.isVisible) {
                itemView.visibility = View.GONE
                itemView.layoutParams.height = 0
                return
            }

            itemView.visibility = View.VISIBLE
            itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

            val name = item.attrValueName
            val max = item.maxValue
            val progress = item.value
            // Percentage of the maximum that is reached; a value of 30 with a max of 60 gives 50.
            val perCent = item.value / item.maxValue * 100

            val description = item.description?.trim()?.toString() ?: ""

            _chart.apply {
                setDecimalFormat(format)
                setValue(progress)
                setMax(max)

                clearMarks()
                if (item.plan >= 1) {
                    addMarks(CustomChartView.MarkValue(item.plan, ContextCompat.getColor(context, R.color.blue)))
                }
                addMarks(CustomChartView.MarkValue(item.trigger, ContextCompat.getColor(context, R.color.green)))

                setColorFilled(
                    ContextCompat.getColor(
                        context,
                        when {
                            // With no thresholds set, the fill stays blue. With min 50 and max 80,
                            // 30% is red, 60% is yellow and 90% is light green. A 0% value falls
                            // through to the red case, because min is not zero.
                            thresholdMin <= 0 && thresholdMax <= 0 -> R.color.blue_normal
                            perCent < thresholdMin && perCent > 0 -> R.color.red
                            thresholdMax > 0 && perCent >= thresholdMin && perCent < thresholdMax -> R.color.yellow
                            perCent >= thresholdMin && perCent >= thresholdMax -> R.color.green_light
                            thresholdMin != 0 && perCent <= 0 -> R.color.red
                            else -> R.color.blue_normal
                        }
                    )
                )
                animateAppearing()
            }

            _more.apply {
                // An image in the description always shows the more button; the post block below
                // can also show it when the text overflows.
                visibility = if (description.contains("<img")) View.VISIBLE else View.GONE
                setOnClickListener {
                    clickListener.onMoreClick(item)
                }
            }

            _description.apply {
                if (description.isEmpty()) {
                    visibility = View.GONE
                    // With no description, the points move to the bottom and the title aligns to
                    // the start; with one, the points move to the top and the title is centred.
                    verticalBias(_points, 1f)
                    _title.gravity = Gravity.START
                } else {
                    verticalBias(_points, 0f)
                    _title.gravity = Gravity.CENTER
                    visibility = View.VISIBLE
                    text = HtmlUtil.toHtml(description, context, this, true)
                    // Clears any line limit left from an earlier bind, so the full text is
                    // measured again.
                    maxLines = Int.MAX_VALUE
                    // Cut the text to the visible lines and offer the "more" button
                    post {
                        val linesCount = layout.lineCount
                        layout.getLineForVertical(height).let { verticalLine ->
                            if (verticalLine < linesCount - 1) {
                                maxLines = verticalLine
                                _more.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
            _title.text = name
            // Chooses the points text in this order: the item's own format, then the default
            // template filled by the item, then a plain "value of max" string.
            _points.text = when {
                item.pointsFormat != null -> {
                    HtmlUtil.fromHtml(item.pointsFormat)
                }
                pointsFormatDefault != null -> {
                    HtmlUtil.fromHtml(item.updatePointsFormat(pointsFormatDefault))
                }
                else -> context.getString(R.string.ps_points_of, getFormatted(progress), getFormatted(max))
            }
            _clickableBackground.setOnClickListener {
                // The returned positions are treated as one unbroken run that starts at the first
                // entry, and only that run is redrawn.
                item.toggleExpanded().also {
                    updateDropdown(item)
                    if (it.size > 0)
                        notifyItemRangeChanged(it[0], it.size)
                }
                clickListener.onClick(item)
            }
            if (item.hasChilds()) {
                _dropDown.visibility = View.VISIBLE
                updateDropdown(item)
            } else {
                // INVISIBLE keeps the arrow's space, so rows without children still line up with
                // rows that have it.
                _dropDown.visibility = View.INVISIBLE
            }

            _space.layoutParams.apply {
                // Indents the row 16 dp per tree level; depth 0 gives no indent.
                width = getDp(16) * item.depth
            }
        }

        private fun updateDropdown(item: ResultValueData) {
            // The arrow is turned 180 degrees while the item is expanded.
            _dropDown.rotation = (if (item.isExpanded) 180 else 0).toFloat()
        }
    }

    interface ClickListener {
        fun onClick(data: ResultValueData)

        fun onMoreClick(data: ResultValueData)
    }

    /**
     * The view must sit in a ConstraintLayout, or the cast throws. Assigning the params back makes
     * the new bias take effect.
     */
    private fun verticalBias(view: View, bias: Float) {
        (view.layoutParams as ConstraintLayout.LayoutParams).also {
            it.verticalBias = bias
            view.layoutParams = it
        }
    }
}
