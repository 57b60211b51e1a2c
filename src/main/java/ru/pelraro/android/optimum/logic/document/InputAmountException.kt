package ru.pelraro.android.optimum.logic.document

import android.content.res.Resources

/**
 * 	Exception carrying a string resource id with its description
 */
class InputAmountException(private val descriptionResId: Int) : Exception() {

    /**
     * Resolves text at call time, so it follows the caller's current locale.
     */
    fun getLocalizedDescription(resources: Resources): String =
        resources.getString(descriptionResId)
}
