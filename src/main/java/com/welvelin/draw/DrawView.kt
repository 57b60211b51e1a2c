/*
 * Keeps two stacks: actions holds the visible history and undone holds the steps that were undone,
 * and every new stroke or clear empties undone. A stroke is built from touch events in
 * currentPath, with a paint fixed at touch-down, and becomes an action only when the finger lifts.
 * Drawing always replays the history from the last clear onward over the background color, both on
 * screen and in saveAsBitmap.
 */
package com.welvelin.draw

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.welvelin.draw.draw_option.data.LineType
import com.welvelin.draw.draw_option.data.PaintOption
import com.welvelin.draw.path_effect.LineDashPathEffect

/**
 * Finger drawing on a plain background. Each stroke keeps its own paint, so brush changes do not
 * touch what is already drawn. Strokes and "clear" steps go into a history that undo and redo walk
 * through; the undo/redo callbacks tell whether each is possible.
 */
class DrawView : View {

    /**
     * A null path marks a clear step; a stroke always has both a path and an option, which
     * drawContent relies on.
     */
    private class Action(val path: Path?, val option: PaintOption?) {
        val isClear: Boolean get() = path == null
    }

    /**
     * Undo moves the last entry from actions to undone and redo moves it back, so the same objects
     * move between the two lists.
     */
    private val actions = ArrayList<Action>()
    private val undone = ArrayList<Action>()

    /**
     * Set on touch-down and reset on lift or cancel, so it is non-null only while a finger is
     * drawing.
     */
    private var currentPath: Path? = null
    private var currentOption: PaintOption? = null
    /**
     * The previous touch point, used as the control point of the next curve segment.
     */
    private var lastX = 0f
    private var lastY = 0f

    /**
     * Strokes are replayed over this color, so changing it changes the background under the whole
     * drawing, while eraser strokes keep the color they were made with.
     */
    private var canvasBackgroundColor = Color.WHITE
    /**
     * These brush settings are read only when a stroke starts, so a change during a stroke applies
     * from the next stroke on.
     */
    private var lineType = LineType.SOLID
    private var brushColor = Color.BLACK
    private var brushSize = 8f
    private var eraserSize = 24f

    private var drawViewPressCallback: (() -> Unit)? = null
    private var undoStateCallback: ((Boolean) -> Unit)? = null
    private var redoStateCallback: ((Boolean) -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun setCanvasBackgroundColor(color: Int) {
        canvasBackgroundColor = color
        invalidate()
    }

    fun setLineType(type: LineType) {
        lineType = type
    }

    fun setBrushColor(color: Int) {
        brushColor = color
    }

    fun setBrushSize(size: Int) {
        brushSize = size.toFloat()
    }

    fun setEraserSize(size: Int) {
        eraserSize = size.toFloat()
    }

    fun setDrawViewPressCallback(callback: () -> Unit) {
        drawViewPressCallback = callback
    }

    fun setUndoStateCallback(callback: (Boolean) -> Unit) {
        undoStateCallback = callback
    }

    fun setRedoStateCallback(callback: (Boolean) -> Unit) {
        redoStateCallback = callback
    }

    /**
     * withHistory = true records the clearing as a step that undo brings back; false forgets
     * every stroke and the whole history.
     */
    fun clearCanvas(withHistory: Boolean) {
        if (withHistory) {
            // A clear is recorded only when there is something to clear: an empty history, or one
            // whose last step is already a clear, adds nothing and keeps the redo stack.
            if (actions.isNotEmpty() && !actions.last().isClear) {
                actions.add(Action(null, null))
                undone.clear()
            }
        } else {
            // The redo stack goes too, so neither undo nor redo can bring the strokes back.
            actions.clear()
            undone.clear()
        }
        notifyHistory()
        invalidate()
    }

    fun undo() {
        if (actions.isEmpty()) return
        // Undoing a clear step brings back the strokes before it, since drawing starts after the
        // last clear.
        undone.add(actions.removeAt(actions.size - 1))
        notifyHistory()
        invalidate()
    }

    fun redo() {
        if (undone.isEmpty()) return
        actions.add(undone.removeAt(undone.size - 1))
        notifyHistory()
        invalidate()
    }

    /**
     * The drawing at the view's size, background included.
     */
    fun saveAsBitmap(): Bitmap {
        // A view that has not been laid out has width or height 0, which createBitmap rejects, so
        // each is raised to at least 1; the stroke in progress is not part of the image.
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        drawContent(Canvas(bitmap))
        return bitmap
    }

    private fun notifyHistory() {
        // Undo counts as possible whenever actions is not empty, even when it holds only clear
        // steps.
        undoStateCallback?.invoke(actions.isNotEmpty())
        redoStateCallback?.invoke(undone.isNotEmpty())
    }

    private fun createOption(): PaintOption {
        // Round joins and caps are the default; the line type below changes some of them.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            color = brushColor
            strokeWidth = brushSize
        }
        val option = PaintOption(paint)
        when (lineType) {
            LineType.SOLID -> {}
            LineType.DASH -> {
                paint.strokeCap = Paint.Cap.BUTT
                // Butt caps for dashes, and the dash pattern is made from the brush size.
                paint.pathEffect = LineDashPathEffect(brushSize)
            }
            LineType.CHISEL -> {
                paint.strokeCap = Paint.Cap.SQUARE
                paint.strokeJoin = Paint.Join.BEVEL
            }
            LineType.ERASER -> {
                // Drawn in the background color of the moment the stroke is made
                paint.color = canvasBackgroundColor
                // The eraser uses its own width, not the brush size.
                paint.strokeWidth = eraserSize
            }
        }
        return option
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Called on every touch-down, before the stroke starts.
                drawViewPressCallback?.invoke()
                currentOption = createOption()
                // The stroke starts at the touch point; a tap without moves still becomes a short
                // line when the finger lifts.
                currentPath = Path().apply { moveTo(x, y) }
                lastX = x
                lastY = y
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                // Smooths the line: the previous point is the control point and the midpoint to
                // the new point is the end, e.g. previous (0, 0) and new (10, 20) give a curve
                // ending at (5, 10), so the line trails the finger by half a step.
                currentPath?.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
                lastX = x
                lastY = y
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                val path = currentPath
                val option = currentOption
                if (path != null && option != null) {
                    // Ends the stroke exactly at the lift point, closing the half-step gap that
                    // the curves leave.
                    path.lineTo(x, y)
                    actions.add(Action(path, option))
                    // A new stroke drops the redo stack.
                    undone.clear()
                    notifyHistory()
                }
                currentPath = null
                currentOption = null
                invalidate()
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture is dropped without entering the history.
                currentPath = null
                currentOption = null
                invalidate()
            }
            else -> return false
        }
        // Returning true for ACTION_DOWN is what makes the view receive the move and up events
        // that follow.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawContent(canvas)
        val path = currentPath
        val option = currentOption
        if (path != null && option != null) {
            // The stroke in progress is drawn over the history, on screen only.
            canvas.drawPath(path, option.paint)
        }
    }

    private fun drawContent(canvas: Canvas) {
        // The background is painted first, so the strokes lie over it and a clear step needs
        // nothing drawn.
        canvas.drawColor(canvasBackgroundColor)
        // Only the strokes after the last "clear" step are visible
        val start = actions.indexOfLast { it.isClear } + 1
        for (i in start until actions.size) {
            val action = actions[i]
            // The non-null assertions hold because only clear steps have a null path and option,
            // and every entry from start onward is a stroke.
            canvas.drawPath(action.path!!, action.option!!.paint)
        }
    }
}
