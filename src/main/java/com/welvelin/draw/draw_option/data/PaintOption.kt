/*
 * Holds a Paint together with imageRes and strokeWidthBias, both defaulting to zero.
 */
package com.welvelin.draw.draw_option.data

import android.graphics.Paint

data class PaintOption(
    val paint: Paint,
    var imageRes: Int? = 0,
    var strokeWidthBias: Float = 0f
)
