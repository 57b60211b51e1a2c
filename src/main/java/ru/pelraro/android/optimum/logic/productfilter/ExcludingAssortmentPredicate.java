/*
 * Builds, per client, a set of product ids read from the database for a globally set attribute and
 * uses it to reject those products, handing every other tree node to an optional wrapped filter.
 * setAttribute must run before create; until then create yields null, as it also does when the
 * query finds no products, so callers must handle a null predicate.
 */
package ru.pelraro.android.optimum.logic.productfilter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

public final class ExcludingAssortmentPredicate implements IProductFilter {

    private final IProductFilter _filter;
    private final HashSet<Integer> _cache;

    /**
     * A value of -1 means unset; every instance shares it and create reads it.
     */
    private static int excludingAssortmentAttributeId = -1;
    public static void setAttribute(int id) {
        excludingAssortmentAttributeId = id;
    }
    public static ExcludingAssortmentPredicate create(final Person client, IProductFilter filter) {
        if (excludingAssortmentAttributeId == -1) {
            return null;
        }
        HashSet<Integer> cache = new HashSet<>();
        PersistentFacade.getInstance().execQuery(new QueryMapper() {
            @Override
            protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
                cache.add(cursor.getInt(0));
                return true;
            }

            @Override
            protected DbOperation getQuery() {
                return DbOperations.getExcludingAssortmentProducts(
                        excludingAssortmentAttributeId, client.id(), client.gethId());
            }
        });
        // Returns null rather than an instance with an empty set, which would only pass every node
        // through to the wrapped filter.
        return !cache.isEmpty() ? new ExcludingAssortmentPredicate(cache, filter) : null;
    }

    private ExcludingAssortmentPredicate(HashSet<Integer> cache, IProductFilter filter) {
        _filter = filter;
        _cache = cache;
    }

    @Override
    public boolean match(ProductTreeNode node) {
        if (_cache.contains(node.getData().id())) {
            return false;
        }
        // With no wrapped filter, every node that is not excluded is accepted.
        return _filter == null ? true : _filter.match(node);
    }

    /**
     * Checks only the exclusion set; the wrapped filter is not consulted for document items.
     */
    public boolean match(DocumentItem item) {
        return !_cache.contains(item.getItemId());
    }
}
