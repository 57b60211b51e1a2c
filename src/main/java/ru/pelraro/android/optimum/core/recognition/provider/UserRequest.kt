/*
 * Holds a request kind together with an Android Bundle carrying its data.
 */
package ru.pelraro.android.optimum.core.recognition.provider

import android.os.Bundle

data class UserRequest(val type: Type, val bundle: Bundle) {
    enum class Type {
        TwoButton,
        SingleChoice,
        Error
    }
}
