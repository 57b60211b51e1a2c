package com.welvelin.draw.draw_option.data

/**
 * How DrawView lays down a stroke: plain, dashed, with a flat chisel tip, or erasing back to the
 * canvas background.
 */
enum class LineType {
    SOLID,
    DASH,
    CHISEL,
    ERASER
}
