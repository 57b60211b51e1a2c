/*
 * Single shared factory that ignores the UUID and builds columns from the type name, upper-cased
 * in the US locale; an unknown type name makes ColumnType.valueOf throw IllegalArgumentException.
 */
package ru.pelraro.optimum.schema;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

enum DefaultColumnFactory implements ColumnFactory {
    INSTANCE {
        @Override
        public Column createNullableColumn(@Nullable UUID poId, @NonNull String colName, @NonNull String colTypeName) {
            return Column.nullableFromTypeName(colName, colTypeName);
        }

        @Override
        public Column createNotNullColumn(@Nullable UUID poId, @NonNull String colName, @NonNull String colTypeName) {
            return Column.notNullFromTypeName(colName, colTypeName);
        }
    };
}
