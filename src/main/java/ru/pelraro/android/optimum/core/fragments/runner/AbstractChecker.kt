/*
 * Base for document-runner checkers, with an overridable description resource that defaults to
 * zero.
 */
package ru.pelraro.android.optimum.core.fragments.runner

abstract class AbstractChecker: DocumentRunnerFragment.IChecker {
    open fun descriptionResource() = 0
}
