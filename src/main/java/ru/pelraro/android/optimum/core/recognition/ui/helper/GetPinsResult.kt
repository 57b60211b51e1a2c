package ru.pelraro.android.optimum.core.recognition.ui.helper

import ru.pelraro.android.optimum.logic.recognition.RealogramItem
import ru.pelraro.android.optimum.logic.recognition.RealogramPoint

/**
 * Хранит отфильтрованные пины и отфильтрованные ответы от сети.
 *
 * @property pins пины
 * @property items ответы от сети
 */
data class GetPinsResult(
    val pins: ArrayList<RealogramPoint>,
    val items: ArrayList<RealogramItem>
)
