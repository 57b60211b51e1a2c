/*
 * Context and Bundle extension helpers: unit conversion to pixels, a printable dump of a Bundle's
 * entries that can skip chosen keys, and a check for whether a Context is no longer usable.
 */
package ru.pelraro.android.optimum.core.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.TypedValue

/**
 * Converts density-independent pixels using the current display metrics; for example, 16 on a
 * screen with density 2.0 gives 32f.
 */
fun Context.dp(value: Number): Float = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    value.toFloat(),
    resources.displayMetrics
)

fun Context.sp(value: Number): Float = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_SP,
    value.toFloat(),
    resources.displayMetrics
)

fun Bundle?.toStringBundleWithoutJunk(): String? {
    return this?.toPrintableString(
        ignoreKeys = setOf(
            "android:viewHierarchyState",
            "androidx.lifecycle.BundlableSavedStateRegistry.key"
        )
    )
}

fun Bundle?.toPrintableString(ignoreKeys: Set<String> = emptySet()): String? {
    this ?: return null

    var first = true
    val sb = StringBuilder("{")
    keySet().forEach { key ->
        if (!ignoreKeys.contains(key)) {
            if (first) first = false else sb.append(',')
            // Nested Bundles recurse without the ignore set, so skipped keys are filtered only at
            // the top level; other values print through their toString.
            when (val value = get(key)) {
                is Bundle  -> sb.append(key).append(':').append(value.toPrintableString())
                else       -> sb.append(key).append(':').append(value)
            }
        }
    }
    sb.append('}')
    return sb.toString()
}

fun Context?.isDestroying(): Boolean {
    return when {
        this == null -> true
        this is Application -> false
        this is Activity -> isDestroyed || isFinishing
        else -> false
    }
}
