/*
 * Extends InitableImpl with read access to the current session's state. Each getter forwards
 * straight to one SessionDataProviderImpl created with the object, so subclasses query the session
 * without holding the provider themselves.
 */
package ru.pelraro.android.optimum.core.loaders

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl
import ru.pelraro.android.optimum.core.logic.ISessionDataProvider
import ru.pelraro.android.optimum.core.logic.SessionDataProviderImpl
import ru.pelraro.android.optimum.core.states.SessionManager
import ru.pelraro.android.optimum.logic.Person
import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.document.IDocumentItemsEditor
import ru.pelraro.android.optimum.logic.recommended.RecommendedAmounts
import ru.pelraro.android.optimum.logic.states.Session

abstract class SessionInitableImpl : InitableImpl() {

    /**
     * The provider is created once per instance and shared by every getter. The getters cache
     * nothing, so each call asks the provider again.
     */
    private val sessionDataProvider: ISessionDataProvider = SessionDataProviderImpl()

    fun getSessionDocument(): Document = sessionDataProvider.getDocument()

    fun getRecommendedAmounts(): RecommendedAmounts = sessionDataProvider.getRecommendedAmounts()

    fun getEditor(): IDocumentItemsEditor = sessionDataProvider.getEditor()

    fun getSession(): Session = sessionDataProvider.getSession()

    fun getClient(): Person = sessionDataProvider.getClient()

    fun getManager(): SessionManager = sessionDataProvider.getManager()
}
