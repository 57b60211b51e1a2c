package ru.pelraro.android.optimum.core.listitems

import android.content.res.Resources

/**
 * Uses the system display density and truncates the result: 10 dp at density 2.75 gives 27.5,
 * which becomes 27 px.
 */
private fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
