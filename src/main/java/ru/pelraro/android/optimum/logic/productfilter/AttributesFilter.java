package ru.pelraro.android.optimum.logic.productfilter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.TreeSet;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

/**
 * Фильтр по значению атрибутов товаров. Соответствует списку
 * товаров, которые имеют для атрибута значение, равное значению фильтра.
 *
 */
class AttributesFilter implements IProductFilter {

    /**
     * Список идентификаторов допустимых товаров.
     * Наборы значений в виде списка с быстрой проверкой на вхождение его
     * элементов в список допустимых (целочисленные идентификаторы товаров).
     */
    private final TreeSet<Long> _items;

    /**
     * Конструктор. Формирует данные фильтра.
     *
     * @param attrId идентификатор атрибута.
     * @param value  значение атрибута.
     * @param person контрагет, для которого формируется фильтр.
     */
    public AttributesFilter(final int attrId, final int value, final Person person) {

        // Without a person the filter is built for client id 0.
        final int clientId = (person != null) ? person.id() : 0;

        _items = new TreeSet<Long>();

        QueryMapper query = new QueryMapper() {
            @Override
            protected boolean handleRecord(Cursor cursor, SQLiteDatabase database) {
                // prodId
                _items.add(Convert.packIntPairToLong(cursor.getInt(0), cursor.getInt(1)));
                return true;
            }

            @Override
            protected DbOperation getQuery() {
                return DbOperations.getProductsAttributesFilterValues(attrId, value, clientId);
            }

        };
        PersistentFacade.getInstance().execQuery(query);
    }

    @Override
    public boolean match(ProductTreeNode node) {
        ObjId id = node.getData().objectId();
        return _items.contains(Convert.packIntPairToLong(id.getDictId(), id.getId()));
    }
}
