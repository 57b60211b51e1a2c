/*
 * Declares the single accessor for a document's recognition data, which may be null.
 */
package ru.pelraro.android.optimum.logic.recognition

/**
 * Документ-контейнер данных распознавания
 */
interface ContainsRealogram {
    fun getRealogramData(): RealogramData?
}
