/*
 * Static pass-throughs to CachedQueryModel's query and cursor loading, plus loadMap, which runs a
 * list query and keys its rows.
 */
package com.syrodex.optimum.skynet.retail.internal.model.base;

import android.database.Cursor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loading of models for classes outside CachedQueryModel's hierarchy of helpers, through its
 * object cache.
 */
public final class ObjectLoader {

    public interface KeyMapper<K, V> {
        K key(V value);
    }

    private ObjectLoader() {
    }

    /**
     * With checkRow, null when the query finds no row.
     */
    public static <T extends CachedQueryModel> T load(boolean cache, boolean checkRow, Class<T> cls, Object id, String sql, Object[] args) {
        // The cache flag, the id and the query go straight to CachedQueryModel, which does the
        // loading and caching.
        return CachedQueryModel.queryObjectFromQuery(cache, checkRow, cls, id, sql, args);
    }

    /**
     * The cursor must be positioned on the row.
     */
    public static <T extends CachedQueryModel> T loadFromCursor(Class<T> cls, Object id, Cursor cursor) {
        return CachedQueryModel.fromCursor(cls, id, cursor);
    }

    /**
     * Rows mapped to values, keyed in row order.
     */
    public static <K, V> Map<K, V> loadMap(String sql, CachedQueryModel.RowMapper<V> mapper, KeyMapper<K, V> keys, Object[] args) {
        List<V> values = CachedQueryModel.queryList(sql, mapper, args);
        // A LinkedHashMap keeps the rows' order; when two rows give the same key, the later value
        // replaces the earlier one but the key keeps its first position.
        Map<K, V> map = new LinkedHashMap<>();
        for (V value : values) {
            map.put(keys.key(value), value);
        }
        return map;
    }
}
