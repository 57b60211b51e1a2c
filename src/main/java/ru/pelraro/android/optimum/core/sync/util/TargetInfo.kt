package ru.pelraro.android.optimum.core.sync.util

/**
 * Описание цели для наброса
 */
internal sealed interface TargetInfo {
    /** Имя таблицы, в которую переводим записи */
    val table: String

    /**
     * Описание цели с целью построения запроса из составного фильтра
     */
    data class ForBuild(
        override val table: String,
        val stateField: String,
        val compositeFilter: CompositeFilter,
        val newState: Int,
        val extraFilter: () -> String? = { null }
    ) : TargetInfo {
        // The extraFilter lambda is left out because the generated data-class text would show only
        // an opaque function object.
        override fun toString(): String =
            "ForBuild(table='$table', stateField='$stateField', compositeFilter=$compositeFilter, newState=$newState)"
    }

    /**
     * Описание цели для sql-запроса как есть, для использования в старом стиле
     */
    data class SqlQuery(
        override val table: String,
        val sql: String,
        val dateField: CompositeFilter.DateField
    ) : TargetInfo {
        /**
         * Only the date field's name is printed, so log lines show the column without the nested
         * filter structure.
         */
        override fun toString(): String =
            "SqlQuery(table='$table', sql='$sql', dateField=${dateField.name})"
    }
}
