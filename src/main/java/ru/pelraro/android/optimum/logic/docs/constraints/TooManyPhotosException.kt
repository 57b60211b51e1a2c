/*
 * Business-logic error whose message comes either from fixed text or from a string resource
 * formatted with a photo-count range.
 */
package ru.pelraro.android.optimum.logic.docs.constraints

import android.content.Context

import ru.pelraro.android.optimum.logic.exception.BusinessLogicException

class TooManyPhotosException(
    val messageTitle: String,
    private val messageText: String?,
    private val messageResId: Int,
    private val minPhotoCount: Int,
    private val maxPhotoCount: Int
) : BusinessLogicException() {

    /**
     * A minimum of 0 with a maximum of 5 formats as "5", while a minimum of 2 with a maximum of 5
     * formats as "2 - 5". With no text and no context, the result is an empty string.
     */
    fun getLocalizedMessage(context: Context?): String = messageText
        ?: context?.getString(
            messageResId,
            when {
                minPhotoCount <= 0 -> "$maxPhotoCount"
                else -> "$minPhotoCount - $maxPhotoCount"
            }
        ) ?: ""
}
