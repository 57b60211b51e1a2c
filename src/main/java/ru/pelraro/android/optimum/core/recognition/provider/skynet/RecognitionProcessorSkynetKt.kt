/*
 * Checks whether a document attachment has a file present on disk.
 */
@file:JvmName("RecognitionProcessorSkynetKt")

package ru.pelraro.android.optimum.core.recognition.provider.skynet

import java.io.File

import ru.pelraro.android.optimum.logic.DocumentAttachment

/**
 * An empty fileName yields false before any file system check.
 */
internal fun DocumentAttachment.exists() = fileName.isNotEmpty() && File(fullFileName).exists()
