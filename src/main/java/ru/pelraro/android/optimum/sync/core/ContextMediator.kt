/*
 * Holds the application context for the sync module; init must run before getAppContext or
 * anything that reads it lazily.
 */
package ru.pelraro.android.optimum.sync.core

import android.content.Context
import kotlin.jvm.JvmStatic

/**
 * Wrapper for context
 */
object ContextMediator {
    private lateinit var appContext: Context

    @JvmStatic
    fun getAppContext(): Context = appContext

    @JvmStatic
    fun init(appContext: Context) {
        this.appContext = appContext
    }
}
