package ru.pelraro.optimum.schema;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

/**
 * Builds columns from type names; poId is an optional identifier for the column's source that
 * implementations may record.
 */
interface ColumnFactory {
    /**
     * Create nullable column
     *
     * @param colTypeName name of column type
     * @return nullable column instance
     */
    Column createNullableColumn(@Nullable UUID poId, @NonNull String colName, @NonNull String colTypeName);

    /**
     * Create not null column
     *
     * @param colTypeName name of column type
     * @return not null column instance
     */
    Column createNotNullColumn(@Nullable UUID poId, @NonNull String colName, @NonNull String colTypeName);
}
