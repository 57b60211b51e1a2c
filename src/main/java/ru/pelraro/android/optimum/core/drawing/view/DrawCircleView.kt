/*
 * Draws one centered circle in a color picker. The circle is sized from the padded content area
 * and is redrawn whenever its color or selected state changes. onDraw uses the smaller padded side
 * as the base size, and the stroke width and radius are fixed fractions of it, so the sample
 * scales with its layout.
 */
package ru.pelraro.android.optimum.core.drawing.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * Fractions of the base size: the radius when unselected, the radius when selected, and the ring
 * width.
 */
private const val DEFAULT_RADIUS_FACTOR = 0.35f
private const val SELECTED_RADIUS_FACTOR = 0.5f
private const val DEFAULT_STROKE_WIDTH_FACTOR = 0.1f

/**
 * A color sample for the drawing palette: a filled circle of [color], drawn larger and with a
 * ring around it while the view is selected.
 */
class DrawCircleView : View {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.LTGRAY
    }

    var color: Int = Color.BLACK
        set(value) {
            field = value
            invalidate()
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Example: a 100x100 view with no padding gives size 100 and stroke 10. The radius is
        // 35-5=30 when unselected, or 50-5=45 when selected. The ring's outer edge then lands at
        // 45+5=50, exactly at the view edge.
        val size = min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()
        // Padding that leaves no room draws nothing.
        if (size <= 0f) return
        val cx = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val strokeWidth = size * DEFAULT_STROKE_WIDTH_FACTOR
        val radius = size * (if (isSelected) SELECTED_RADIUS_FACTOR else DEFAULT_RADIUS_FACTOR) - strokeWidth / 2

        fillPaint.color = color
        canvas.drawCircle(cx, cy, radius, fillPaint)
        if (isSelected) {
            strokePaint.strokeWidth = strokeWidth
            // The ring uses the same radius as the fill, so it is centered on the fill's edge.
            canvas.drawCircle(cx, cy, radius, strokePaint)
        }
    }
}
