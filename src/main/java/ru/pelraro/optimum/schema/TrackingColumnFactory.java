/*
 * Creates columns through the default factory and records the UUID given for each new column, null
 * included, in a map the caller supplies and keeps.
 */
package ru.pelraro.optimum.schema;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.IdentityHashMap;
import java.util.UUID;

class TrackingColumnFactory implements ColumnFactory {
    private final ColumnFactory delegate = DefaultColumnFactory.INSTANCE;
    /**
     * The map is keyed by identity because Column.equals matches on name, type and nullability, so
     * equal but distinct columns would overwrite each other in an ordinary map.
     */
    private final IdentityHashMap<Column, UUID> columnUuids;

    TrackingColumnFactory(@NonNull IdentityHashMap<Column, UUID> columnUuids) {
        this.columnUuids = columnUuids;
    }

    @Override
    public Column createNullableColumn(@Nullable UUID poId, @NonNull String colName, @NonNull String colTypeName) {
        Column c = delegate.createNullableColumn(poId, colName, colTypeName);
        columnUuids.put(c, poId);
        return c;
    }

    @Override
    public Column createNotNullColumn(@Nullable UUID poId, @NonNull String colName, @NonNull String colTypeName) {
        Column c = delegate.createNotNullColumn(poId, colName, colTypeName);
        columnUuids.put(c, poId);
        return c;
    }
}
