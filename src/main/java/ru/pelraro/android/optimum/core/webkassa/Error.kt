/*
 * Carries an error code and text, with isRetry false unless set.
 */
package ru.pelraro.android.optimum.core.webkassa

data class Error(val code: Int, val text: String, val isRetry: Boolean = false)
