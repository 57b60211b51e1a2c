/*
 * Formats a byte count as a human-readable size through Android's Formatter.formatFileSize, using
 * the given context.
 */
@file:JvmName("MemoryKt")

package ru.pelraro.android.optimum.core.util

import android.content.Context
import android.text.format.Formatter

internal fun Long.inHuman(context: Context?): String =
        Formatter.formatFileSize(context, this)
