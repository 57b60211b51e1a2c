/*
 * Reserves a strip under every item for the dots and draws them over the list after the items. The
 * highlighted dot comes from the first visible item.
 */
package ru.pelraro.android.optimum.core.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Page indicator for a horizontal RecyclerView paged by a snap helper: a row of dots under the
 * pages, the current page's dot highlighted.
 */
class RecyclerViewPagerIndicatorDecoration(context: Context?) : RecyclerView.ItemDecoration() {

    /**
     * Without a context the system density is used, so the sizes still scale with the screen's
     * density.
     */
    private val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
    private val indicatorHeight = 16 * density
    private val dotRadius = 3 * density
    private val dotSpacing = 8 * density

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        val itemCount = parent.adapter?.itemCount ?: 0
        if (itemCount <= 1) return

        // With 3 items at density 2 the dots have radius 6 and gap 16, so totalWidth is 36 + 32 =
        // 68. On a list 400 pixels wide, startX is 166 + 6 = 172, and the centres fall at 172, 200
        // and 228.
        val totalWidth = dotRadius * 2 * itemCount + dotSpacing * (itemCount - 1)
        val startX = (parent.width - totalWidth) / 2f + dotRadius
        val y = parent.height - indicatorHeight / 2f

        val layoutManager = parent.layoutManager as? LinearLayoutManager
        var active = layoutManager?.findFirstVisibleItemPosition() ?: RecyclerView.NO_POSITION
        // More than half of the next page shown makes it the current one.
        if (active != RecyclerView.NO_POSITION) {
            val view = layoutManager?.findViewByPosition(active)
            // With pages 400 wide, a first page whose right edge is at 150 is mostly scrolled
            // away, so the next dot lights.
            if (view != null && view.width > 0 && view.right < view.width / 2) active++
        }

        for (i in 0 until itemCount) {
            paint.color = if (i == active) ACTIVE_COLOR else INACTIVE_COLOR
            c.drawCircle(startX + i * (dotRadius * 2 + dotSpacing), y, dotRadius, paint)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Every item gets the strip, so the dots sit below the page instead of over its content.
        outRect.bottom = indicatorHeight.toInt()
    }

    companion object {
        private val ACTIVE_COLOR = Color.argb(255, 96, 96, 96)
        private val INACTIVE_COLOR = Color.argb(96, 96, 96, 96)
    }
}
