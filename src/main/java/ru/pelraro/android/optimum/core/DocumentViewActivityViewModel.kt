/*
 * Holds two flags that outlive activity recreation. isNewActivity is true only until the first
 * onActivityStart call; isFinishing is set by finish and cleared by the next onActivityStart.
 */
package ru.pelraro.android.optimum.core

import androidx.lifecycle.ViewModel

class DocumentViewActivityViewModel : ViewModel() {
    private var isNewActivity = true
    private var isFinishing = false

    fun isNewActivity(): Boolean {
        return isNewActivity
    }

    fun isFinishing(): Boolean {
        return isFinishing
    }

    fun onActivityStart() {
        isNewActivity = false
        isFinishing = false
    }

    fun finish() {
        isFinishing = true
    }
}
