package ru.pelraro.android.optimum.core.sync.util

import android.database.sqlite.SQLiteDatabase

/**
 * Группировка по базам и порядку обновления
 */
internal data class TargetGroup(
    val updateOrder: Int,
    val db: SQLiteDatabase,
    val targets: List<TargetInfo>
)
