/*
 * Collapses every selection range the moment it changes, and turns off long press and selectable
 * text in init, so the user only ever gets a cursor.
 */
package ru.pelraro.android.optimum.core.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * EditText that keeps no text selection: any selection collapses to a cursor at its end, and the
 * selection action mode is not offered.
 */
class NoSelectionEditText : AppCompatEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    init {
        setTextIsSelectable(false)
        isLongClickable = false
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        if (selStart != selEnd) {
            // For a selection from 2 to 5 the cursor moves to 5; setSelection calls back here with
            // equal ends, and those reach the superclass.
            setSelection(selEnd)
            return
        }
        super.onSelectionChanged(selStart, selEnd)
    }
}
