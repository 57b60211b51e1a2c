/*
 * A float rectangle that can carry an attribute value, with float and integer constructors.
 */
package ru.pelraro.android.optimum.core.recognition.ui

import android.graphics.RectF

import ru.pelraro.android.optimum.logic.AttributeValue

class RecognitionZone : RectF {

    var attributeValue: AttributeValue? = null

    constructor() : super()

    constructor(left: Float, top: Float, right: Float, bottom: Float) : super(left, top, right, bottom)

    constructor(left: Int, top: Int, right: Int, bottom: Int) : super(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())

    /**
     * Swaps edges so that left <= right and top <= bottom. For example, (10, 5, 2, 1) becomes (2,
     * 5, 10, 1) and then (2, 1, 10, 5).
     */
    fun normalize() {
        if (left > right)
            set(right, top, left, bottom)

        if (top > bottom)
            set(left, bottom, right, top)
    }
}
