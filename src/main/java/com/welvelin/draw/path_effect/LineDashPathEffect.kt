/*
 * Dash effect whose intervals scale with brushSize, with equality and hashing based only on
 * brushSize.
 */
package com.welvelin.draw.path_effect

import android.graphics.DashPathEffect
import java.util.Objects

/**
 * For brushSize 4 the pattern is 4 on, 8 off, 4 on, 12 off, starting at phase 0.
 */
class LineDashPathEffect(val brushSize: Float) : DashPathEffect(
    floatArrayOf(brushSize, 2 * brushSize, brushSize, 3 * brushSize), 0f
) {
    override fun equals(other: Any?): Boolean {
        return this === other || other is LineDashPathEffect && other.brushSize == brushSize
    }

    override fun hashCode(): Int = Objects.hash(brushSize)
}
