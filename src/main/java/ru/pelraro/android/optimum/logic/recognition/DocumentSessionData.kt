package ru.pelraro.android.optimum.logic.recognition

import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.docs.DocumentSessionID

/**
 * Данные для запуска сессии распознавания.
 *
 * [Document] - исходный документ;
 * [DocumentSessionID] - UID для документа активной сессии распознавания.
 */
data class DocumentSessionData(val document: Document, val sessionId: DocumentSessionID)
