/*
 * Shows a list purely for display, while touches pass through to the views behind it.
 */
package ru.pelraro.android.optimum.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

/**
 * Ресайклер, который не обрабатывает касания.
 */
class UntouchableRecyclerView : RecyclerView {
    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    /**
     * Returning false reports every touch as unhandled.
     */
    override fun onTouchEvent(e: MotionEvent) = false
}
