/*
 * Draws name/value pairs as text cells across columnCount equal columns, filling left to right and
 * then down, and can sweep a tilted gradient band over itself as a loading effect. Callers fill
 * the list with applyData and shorten it with trimDataTo. onMeasure takes the height from the row
 * count, and onDraw places each pair by its index, with the name in the first two thirds of a cell
 * and the bold value after it. The band depends on isShimmer, a private finishing flag and an
 * offset that onDraw advances before requesting the next frame.
 */
package ru.pelraro.android.optimum.core.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import kotlin.math.max
import kotlin.math.roundToInt
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.util.sp

/**
 * Кастомный вьюхам, эмитирующая две колонки с информацией!
 * Данные зависят от размера и порядка данных.
 *
 * value - жирным!
 * Name - простым!
 * Колонки одинаковой широты.
 * Содержимое колонок могут быть уменьшено!
 *
 * 0 1
 * 2 3
 * 4 5
 * 6 7
 */
internal class CustomGridMerchInfo : View {
    companion object {
        /**
         * Band width in pixels; the gradient, the drawn rectangle and the offset's restart and
         * stop limits all derive from it.
         */
        private const val SHIMMER_WIDTH: Float = 300f
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        onCreate()
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        onCreate()
    }

    private val paint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        .apply {
            color = Color.BLACK
            style = Paint.Style.FILL
            textSize = 40f
            textAlign = Paint.Align.LEFT
            isLinearText = true
        }
    private val paintShimmer: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Left edge of the band before tilting; it starts at -360, off the left side.
     */
    private var shimmerOffset: Float = resetShimmer()
    private val paddingInner: Float = 12f
    private val data: MutableList<Data> = mutableListOf()
    var columnCount: Int = 2

    private var isShimmerFinishing = false
    /**
     * Turning this on also raises isShimmerFinishing, but turning it off leaves that flag alone,
     * so the current sweep runs on until the band passes the right edge and only then stops.
     */
    var isShimmer: Boolean = false
        set(value) {
            if (value) {
                isShimmerFinishing = true
            }
            field = value
        }

    val dataSize: Int get() = data.size

    private fun onCreate() {
        paint.textSize = context.sp(14)

        if (isInEditMode) {
            for (index in 0 until 3) {
                data.add(Data("Editor attribute #$index", "Value"))
            }
        }

        // The shade sits at half the band width and fades to transparent at its full width, and
        // MIRROR reflects that outside the span, so the band fades out towards both of its edges.
        paintShimmer.shader = LinearGradient(
            SHIMMER_WIDTH / 2, 0f,
            SHIMMER_WIDTH.toFloat().toFloat(), 0f,
            ContextCompat.getColor(context, R.color.blue_light),
            0,
            Shader.TileMode.MIRROR
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Rows are the item-to-column ratio rounded half up, so with two columns 3 items give 1.5
        // and then 2 rows, and 1 item gives 1 row.
        val rows: Float = data.size.toFloat().div(columnCount)
        val heightContent = rows.roundToInt() * (paint.textSize + paddingInner)
        val width = MeasureSpec.getSize(widthMeasureSpec)

        // The content height is only a lower bound. A larger height from the spec is kept as is,
        // unless the spec is only an at-most limit.
        val specHeight = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) 0 else MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, max(heightContent.toInt(), specHeight))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val columnWidth: Float = (width / columnCount).toFloat()
        // две трети колонки под имя, остальное под значение
        val columnRateWidth: Float = (2f * columnWidth / 3f)

        for ((index, item) in data.withIndex()) {
            val xPos: Float = (index % columnCount) * columnWidth
            // The baseline of row r = index / columnCount is (r + 1) * textSize + r *
            // paddingInner; with a text size of 40 and padding of 12, the second row (r = 1) sits
            // at 92.
            val yPos: Float = ((index / columnCount) + 1) * paint.textSize + paddingInner * ((index / columnCount) + 1 - 1)

            // NAME
            paint.color = Color.BLACK
            paint.typeface = Typeface.DEFAULT
            val name: CharSequence = TextUtils.ellipsize(item.name, paint, columnRateWidth, TextUtils.TruncateAt.END)
            canvas.drawText(name, 0, name.length, xPos, yPos, paint)

            // VALUE
            paint.color = item.color
            paint.typeface = Typeface.DEFAULT_BOLD
            val value: CharSequence = TextUtils.ellipsize(item.value, paint, columnWidth - columnRateWidth, TextUtils.TruncateAt.END)
            canvas.drawText(value, 0, value.length, xPos + columnRateWidth, yPos, paint)
        }

        if (isShimmer || isShimmerFinishing) {
            canvas.save()
            // The band is shifted right by the offset and up by a full height, then tilted 20
            // degrees and drawn three heights tall, so it reaches above and below the view.
            canvas.translate(shimmerOffset, -height.toFloat())
            canvas.rotate(20f)
            canvas.drawRect(0f, 0f, SHIMMER_WIDTH.toFloat(), 3 * height.toFloat(), paintShimmer)
            canvas.restore()
            shimmerOffset += 50f
            // A pass is over once the offset is two band widths past the width, e.g. at 1600 for a
            // width of 1000; with the flag off the animation ends and the offset returns to -360,
            // otherwise it wraps to -600 for the next pass.
            if (shimmerOffset - SHIMMER_WIDTH * 2 >= width) {
                if (!isShimmer) {
                    isShimmerFinishing = false
                    shimmerOffset = resetShimmer()
                } else
                    shimmerOffset = -(SHIMMER_WIDTH * 2).toFloat()
            }
            invalidate()
        }
    }

    /**
     * Updates the pair at index in place when it exists; otherwise a new pair is appended at the
     * end whatever the index, so applyData(5, …) on two items fills position 2. This method and
     * trimDataTo neither invalidate nor remeasure the view.
     */
    fun applyData(index: Int, name: String, value: String, color: Int) {
        (data.getOrNull(index)
            ?: Data().also { data.add(it) })
            .apply {
                applyData(name, value, color)
            }
    }

    /**
     * Drops items from the end until size remain; a size at or above the current count removes
     * nothing.
     */
    fun trimDataTo(size: Int) {
        for (index in 0 until (data.size - size)) {
            data.removeLast()
        }
    }

    private fun resetShimmer(): Float = -(SHIMMER_WIDTH * 1.2f)

    private class Data(var name: String = "", var value: String = "", var color: Int = Color.BLACK) {
        fun applyData(name: String, value: String, color: Int = Color.BLACK) {
            this.name = name
            this.value = value
            this.color = color
        }
    }

}
