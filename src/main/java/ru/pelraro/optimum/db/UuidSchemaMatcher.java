/*
 * Pairs the columns of two tables through a UUID stored per Column instance in an identity map.
 * match runs the pairing in both directions and merges the results, so every column of either
 * table maps to its counterpart or to null. For example, old {a:U1, b:U2} and new {x:U2, y:U3}
 * give a→null, b→x, x→b and y→null.
 */
package ru.pelraro.optimum.db;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;

import ru.pelraro.optimum.schema.Column;
import ru.pelraro.optimum.schema.Table;

class UuidSchemaMatcher {
    private final IdentityHashMap<Column,UUID> uuids;

    UuidSchemaMatcher(IdentityHashMap<Column,UUID> uuids) {
        this.uuids = uuids;
    }

    Map<Column,Column> match(@NonNull Table oldTable, @NonNull Table newTable) {
        Map<Column,Column> oldToNew = matchOneWay(oldTable, newTable);
        Map<Column,Column> newToOld = matchOneWay(newTable, oldTable);
        // Both maps are identity maps, so old and new keys stay apart. A Column instance present
        // in both tables keeps only its new→old entry.
        oldToNew.putAll(newToOld);
        return oldToNew;
    }

    private Map<Column,Column> matchOneWay(
            @NonNull Table oldTable,
            @NonNull Table newTable) {
        Map<Column,Column> oldToNew = new IdentityHashMap<>();
        // Matched columns are removed, so each target column pairs with at most one source column;
        // this set uses Column.equals, not identity.
        Set<Column> newColumns = new HashSet<>(newTable.getColumns());
        for (Column c : oldTable.getColumns()) {
            // Every source column needs an entry in uuids, because findByUuid calls equals on the
            // UUID it gets.
            Column t = findByUuid(newColumns, uuids.get(c));
            if (null != t) {
                newColumns.remove(t);
            }
            // Unmatched columns are still recorded, with a null value.
            oldToNew.put(c, t);
        }
        return oldToNew;
    }

    private Column findByUuid(
            @NonNull Collection<Column> columns,
            @Nonnull UUID u) {
        // Linear scan that returns the first column whose stored UUID is equal.
        for (Column c : columns) {
            if (u.equals(uuids.get(c))) {
                return c;
            }
        }
        return null;
    }
}
