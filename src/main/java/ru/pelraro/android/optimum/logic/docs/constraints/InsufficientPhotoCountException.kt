package ru.pelraro.android.optimum.logic.docs.constraints

import android.content.Context

import ru.pelraro.android.optimum.logic.exception.BusinessLogicException

/** Exception indicating that there were not enough photos in the merchandising document. */
class InsufficientPhotoCountException(
    /** Document type name. */
    val messageTitle: String,
    /** Localized message. */
    private val messageText: String?,
    /** Message string resource id. */
    private val messageResId: Int,
    /** Minimum photo count. */
    private val minPhotoCount: Int
) : BusinessLogicException() {

    /**
     * Get localized message.
     * @param context Localization context.
     * @return Localized message.
     */
    fun getLocalizedMessage(context: Context?): String {
        // The prepared text wins; the resource is formatted with the minimum count only when no
        // text exists, and a null context gives an empty string.
        return messageText ?: context?.getString(messageResId, minPhotoCount).orEmpty()
    }
}
