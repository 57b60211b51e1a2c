/*
 * Draws coloured vertical hierarchy lines over the rows of a RecyclerView whose adapter is a
 * PerfectStoreResultTableAdapter, one line for each entry in its hierarchyLines. Each entry gives
 * a depth, a range of adapter positions and a colour. The depth sets the line's x coordinate, and
 * the first and last rows of the range set where it starts and ends. Lines whose ends fall outside
 * the visible rows run to the canvas edge or are skipped.
 */
package ru.pelraro.android.optimum.core.fragments.perfect_store_results

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.dashboard.adapter.PerfectStoreResultTableAdapter

class PerfectStoreResultsTableItemDecorator(private val context: Context) : RecyclerView.ItemDecoration() {
    private val depthWidth: Float = context.resources.getDimensionPixelSize(R.dimen.perfect_store_result_table_hierarchy_depth_width).toFloat()
    /**
     * Reused on every draw as the output buffer for getDecoratedBoundsWithMargins.
     */
    private var tempRect: Rect = Rect()
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = context.resources.getDimensionPixelSize(R.dimen.perfect_store_result_table_hierarchy_line_thickness).toFloat()
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // With any other adapter type, the list is left undecorated.
        val r = parent.adapter as? PerfectStoreResultTableAdapter ?: return
        val childCount = parent.childCount
        if (childCount == 0) {
            return
        }

        c.save()
        // Assumes the attached children sit at consecutive adapter positions, so the child index
        // equals adapter position minus first.
        val first = parent.getChildAdapterPosition(parent[0])
        val last = first + childCount - 1

        // Depths are shifted so the shallowest line sits one depthWidth from the left edge. For
        // example, with minDepth 1, depth 1 gives x = depthWidth and depth 3 gives x = 3 *
        // depthWidth.
        val minDepth = r.hierarchyLines.minOfOrNull { it.depth } ?: 0

        r.hierarchyLines.forEach {
            val xPos = (it.depth + 1 - minDepth) * depthWidth

            val fromPos = it.range.first
            val topY = when {
                // A range that starts above the visible rows is drawn from the top of the canvas.
                // One that starts below them is not drawn.
                fromPos < first -> 0f
                fromPos > last -> return@forEach
                else -> {
                    parent.layoutManager?.getDecoratedBoundsWithMargins(parent[fromPos - first], tempRect)
                    tempRect.exactCenterY()
                }
            }

            val toPos = it.range.last
            // A range that ends above the visible rows is not drawn at all.
            if (toPos < first) return@forEach
            val bottomY = when {
                toPos > last -> c.height.toFloat()
                else -> {
                    parent.layoutManager?.getDecoratedBoundsWithMargins(parent[toPos - first], tempRect)
                    tempRect.exactCenterY()
                }
            }

            // Each end is extended by half the stroke width.
            val offset = paint.strokeWidth / 2
            paint.color = it.color
            c.drawLine(xPos, topY - offset, xPos, bottomY + offset, paint)
        }

        c.restore()
    }
}
