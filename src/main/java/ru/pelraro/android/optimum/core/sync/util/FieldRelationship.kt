package ru.pelraro.android.optimum.core.sync.util

/**
 * Связь по полям между двумя таблицами, для построения join-запроса
 */
internal data class FieldRelationship(
    // родительское поле
    val foreignField: String,
    // дочернее поле
    val selfField: String
)
