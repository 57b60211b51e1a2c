package ru.pelraro.android.optimum.core.recognition.provider.skynet

import java.util.Date

/**
 * Обёртка для результатов запросов [FirstUnfinishedSyncSinceAppStartQueryMapper] и
 * [UnfinishedSyncsBeforeAppStartQueryMapper]
 */
data class UnfinishedSync(
    val id: Long,
    val startDate: Date
)
