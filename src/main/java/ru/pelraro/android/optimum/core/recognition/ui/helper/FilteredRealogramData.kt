package ru.pelraro.android.optimum.core.recognition.ui.helper

/**
 * Содержит список GUID'ов и лист id продуктов данных для фильтрации реалограммы.
 *
 * @property guids список GUID'ов
 * @property productsIds список id продуктов
 */
data class FilteredRealogramData(
    val guids: ArrayList<String>,
    val productsIds: List<Int>
)
