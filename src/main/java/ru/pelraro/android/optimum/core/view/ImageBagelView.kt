/*
 * Draws a ring split into equal coloured arcs, one per colour, with a flag on its left: the flag's
 * upper half shows a short bold title on the first colour, and its lower half is striped with the
 * remaining colours. onMeasure sets the height to 6/7 of the width. After each layout,
 * calcContentRect fits a centred 7:6 box into the padded area and derives the flag rectangle, the
 * ring rectangle and the ring's start angle from it. init stores the title and colours and
 * redraws; onDraw clears the box, paints the flag and then the ring, and finally erases the ring's
 * centre.
 */
package ru.pelraro.android.optimum.core.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.ColorUtils
import kotlin.collections.emptyList
import kotlin.math.asin
import kotlin.math.min

/**
 * Вью, имитирующая бублик из цветных сегментов и флаг с текстом! Бублик зависит от отношения сторон!
 * Атрибуты в xml не изменяются, только программно.
 */
internal class ImageBagelView : View {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        onCreate()
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        onCreate()
    }

    private val BIT_RATIO_WIDTH = 7
    private val BIT_RATIO_HEIGHT = 6

    private val CIRCLE_STROKE_WIDTH = 20
    private val TEXT_PADDING = 4

    /**
     * CLEAR mode erases pixels to transparency whatever the colour; this paint empties the box
     * before each draw and punches out the ring's centre.
     */
    private val transparentPaint =
        Paint().apply {
            color = 0
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

    private val strokePaint =
        Paint().apply {
            color = Color.BLACK
            flags = Paint.ANTI_ALIAS_FLAG
            strokeWidth = CIRCLE_STROKE_WIDTH.toFloat()
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.BUTT
        }

    private val flagPaint =
        Paint().apply {
            color = Color.BLACK
            flags = Paint.ANTI_ALIAS_FLAG
        }
    private val textPaint =
        TextPaint().apply {
            color = Color.BLACK
            flags = Paint.ANTI_ALIAS_FLAG
            textAlign = Paint.Align.LEFT
            typeface = Typeface.DEFAULT_BOLD
        }

    private val mainRect = Rect()
    private val circleRect = Rect()
    private val flagsRect = Rect()

    private var _title: String = ""
    private val _colors: MutableList<Int> = mutableListOf()

    private var circleStartAngle: Float = -90f

    private fun onCreate() {
        // Draws into an offscreen hardware layer, so the CLEAR-mode paint erases only this view's
        // own pixels.
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width: Int = MeasureSpec.getSize(widthMeasureSpec)
        // Integer division comes first, so a width of 705 gives 705 / 7 * 6 = 600.
        val height: Int = width / BIT_RATIO_WIDTH * BIT_RATIO_HEIGHT
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
    // проинициализировать публичные свойства
    fun init(title: String, colors: List<Int>) {
        _title = if (title.length > 5) title.substring(0, 5) else title

        with(_colors) {
            clear()
            addAll(colors)
        }

        invalidate()
    }

    fun reset() { init("", emptyList()) }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The rectangles and the start angle depend on the laid-out size, so they are rebuilt
        // after every layout pass rather than on every frame.
        calcContentRect()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawRect(mainRect, transparentPaint)
        drawFlags(canvas)
        drawCircle(canvas)
    }

    private fun drawCircle(canvas: Canvas) {
        // отступ на половину толщины обводки, чтобы дуга не выходила за circleRect
        val strokeOffset: Float = CIRCLE_STROKE_WIDTH / 2f
        val rect = RectF(
                circleRect.left + strokeOffset,
                circleRect.top + strokeOffset,
                circleRect.right - strokeOffset,
                circleRect.bottom - strokeOffset
        )
        if (_colors.isNotEmpty()) {
            // Each colour gets 360 / n degrees and is drawn counter-clockwise from where the
            // previous arc ended; with three colours and a start angle of 210, the arcs run
            // 330→210, 210→90 and 90→-30, so the first colour ends at circleStartAngle.
            val sweepAngle = 360f / _colors.size
            var startAngle = circleStartAngle + sweepAngle
            _colors.forEachIndexed { index, color ->
                strokePaint.color = color
                canvas.drawArc(rect, startAngle - (sweepAngle * index), -sweepAngle, false, strokePaint)
            }

        } else {
            strokePaint.color = Color.LTGRAY
            canvas.drawArc(rect, 0f, 360f, false, strokePaint)
        }
        // вырезаем центр бублика прозрачной кистью
        canvas.drawCircle(circleRect.exactCenterX(), circleRect.exactCenterY(), rect.width() * .5f, transparentPaint)
    }

    private fun drawFlags(canvas: Canvas) {
        if (_colors.isEmpty()) return
        val rect = Rect()

        // invert if background color is very 'LIGHT'
        flagPaint.color = _colors[0]
        rect.set(flagsRect.left, flagsRect.top, flagsRect.right, flagsRect.top + flagsRect.height() / 2)
        canvas.drawRect(rect, flagPaint)
        textPaint.color = if (ColorUtils.calculateLuminance(flagPaint.color) < .5) Color.WHITE else Color.BLACK
        // The font is fitted to six wide letters rather than to the title, so every title of up to
        // five characters gets the same size.
        calculateTextSize(textPaint, 6, flagsRect.width())
        canvas.drawText(_title, (flagsRect.left + TEXT_PADDING).toFloat(), (flagsRect.top + textPaint.textSize), textPaint)

        val colors = _colors.subList(1, _colors.size)
        if (colors.isNotEmpty()) {
            // The remaining colours share the lower half in stripes of equal integer height; a
            // 300-pixel flag with three more colours gives stripes 50 pixels tall.
            val colorHeight = flagsRect.height() / 2 / colors.size
            val startTop = flagsRect.top + flagsRect.height() / 2

            colors.forEachIndexed { index, color ->
                flagPaint.color = color
                val startY = startTop + colorHeight * index
                rect.set(flagsRect.left, startY, flagsRect.right, startY + colorHeight)
                canvas.drawRect(rect, flagPaint)
            }
        }
    }

    /**
     * Sets the size to the smallest whole value from 6 up at which strLength copies of M measure
     * at least 80% of maxWidth; a zero width stops at 6.
     */
    private fun calculateTextSize(paint: Paint, strLength: Int, maxWidth: Int) {
        val testTextSize = 5f
        val desiredWidth: Float = maxWidth * .8f
        val text: String = "M".repeat(strLength)

        paint.textSize = testTextSize
        while (true) {
            paint.textSize++
            if (paint.measureText(text) >= desiredWidth) break
        }
    }

    private fun calcContentRect() {
        mainRect.set(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)

        // The content is split into 7 by 6 units of sizeFraction pixels and centred; e.g. a
        // 760×600 area gives units of 100, a 700×600 box and a margin of 30 on each side.
        val neededWidth = mainRect.width() / BIT_RATIO_WIDTH
        val neededHeight = mainRect.height() / BIT_RATIO_HEIGHT

        val sizeFraction = min(neededWidth, neededHeight)
        val calculatedHeight = sizeFraction * BIT_RATIO_HEIGHT
        val calculatedWidth = sizeFraction * BIT_RATIO_WIDTH

        val twm: Int = (mainRect.width() - calculatedWidth) / 2
        val thm: Int = (mainRect.height() - calculatedHeight) / 2

        mainRect.set(mainRect.left + twm, mainRect.top + thm, mainRect.right - twm, mainRect.bottom - thm,)

        // The ring takes the right 6×6 units as a square; the flag spans from the box's left edge
        // to the ring's centre over the top half, so with units of 100 the flag is 400×300 and the
        // ring overlaps its right part.
        circleRect.set(mainRect.left + sizeFraction, mainRect.top, mainRect.right, mainRect.bottom)
        flagsRect.set(mainRect.left, mainRect.top, mainRect.right - circleRect.width() / 2, mainRect.bottom - mainRect.height() / 2)

        //calculate start angle
        circleStartAngle = Math.toDegrees(asin((flagsRect.height() - flagsRect.height() / 2).toDouble() / flagsRect.height())).toFloat() + 180f

    }

}
