/*
 * Saves and loads a document's MarkingCollection in the orders barcode table, scoped by order id
 * and masterFID taken from a Document.ID. The fetch joins the marking rows with attributes, orders
 * and DS_UnitsItems to add the attribute type and the rate, sorts by record id, and names its
 * columns as the key annotations expect. Saving uses REPLACE INTO one row per item. Deleting
 * matches all six key columns, and each binder fills parameters in the order of its query text.
 */
package ru.pelraro.android.optimum.logic.marking;

import android.database.sqlite.SQLiteStatement;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.Materializer;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.persistent.AttributesCollectionMapper;

public class MarkingCollectionMapper extends AttributesCollectionMapper<MarkingCollection, MarkingAttributeKey> {

    /**
     * The prefix constructor prepends its argument to both table names; the default constructor
     * uses them unchanged.
     */
    private String _tableOrdersMarkingObjectsAttributes = "DS_Orders_Barcode";
    private String _tableOrders = "DS_Orders";

    public MarkingCollectionMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
    }

    public MarkingCollectionMapper(String prefix) throws SecurityException,
            NoSuchMethodException, InvalidClassException {
        _tableOrdersMarkingObjectsAttributes = prefix + _tableOrdersMarkingObjectsAttributes;
        _tableOrders = prefix + _tableOrders;
    }

    @Override
    protected String getFetchQuery() {
        // The inner join with DS_UnitsItems leaves out marking rows that have no matching unit
        // item. recordId comes back under the DefaultValue alias.
        return String.format("" +
                        " SELECT " +
                        " markingAttrs.AttrValueID AS AttrValueID, " +
                        " markingAttrs.AttrText AS AttrValueName," +
                        " 0 AS SystemFlag, " +
                        " markingAttrs.AttrID AS AttrID, " +
                        " markingAttrs.recordId AS DefaultValue, " +
                        " markingAttrs.DictID AS DictID, " +
                        " 0 AS ID ," +
                        " markingAttrs.iid AS iid ," +
                        " markingAttrs.unititemid AS unititemid ," +
                        " DI.rate as rate, " +
                        " attrs.AttrTypeId AS type " +
                        " FROM %s as markingAttrs " +
                        " LEFT JOIN DS_Attributes AS attrs ON markingAttrs.AttrID = attrs.AttrID " +
                        " INNER JOIN %s as orders ON markingAttrs.orId = orders.orId AND markingAttrs.masterFID = orders.masterFID " +
                        " INNER JOIN ds_UnitsItems DI ON Di.iid =  markingAttrs.iid and markingAttrs.unititemid = DI.UnitID " +
                        "WHERE markingAttrs.orID = ? AND markingAttrs.masterFID = ? " +
                        " ORDER BY markingAttrs.recordId ",
                _tableOrdersMarkingObjectsAttributes, _tableOrders);
    }

    @Override
    protected Object[] getFetchParameters(Object... keys) {
        // keys[0] must be a Document.ID; its id and agentId fill orID and masterFID, in that
        // order.
        Document.ID id = (Document.ID) keys[0];
        return new Object[]{id.id(), id.agentId()};
    }

    @Override
    protected Materializer createKeyMaterializer() throws InvalidClassException, SecurityException,
            NoSuchMethodException {
        // Keys are built as MarkingAttributeKey, whose annotations name the unititemid, rate,
        // DictID and iid columns of the fetch query.
        return new Materializer(MarkingAttributeKey.class);
    }

    @Override
    protected void deleteItem(SQLiteStatement stmt, Object id,
                              IAttributesCollection.Item<MarkingAttributeKey> item) {
        Document.ID docId = (Document.ID) id;
        MarkingAttributeKey key = item.key();

        // Bind order follows the WHERE clause: order id, agent id, item id, attribute id, record
        // id, dictionary id.
        stmt.bindLong(1, docId.id());
        stmt.bindLong(2, docId.agentId());
        stmt.bindLong(3, key.getiId());
        stmt.bindLong(4, key.getAttrId());
        stmt.bindLong(5, key.getId());
        stmt.bindLong(6, key.getDictId());
    }

    @Override
    protected String getDeleteQuery() {
        return String.format("DELETE FROM %s WHERE orID = ? AND masterFID = ? and iid = ? AND AttrID = ? AND recordid = ? AND dictID = ?", _tableOrdersMarkingObjectsAttributes);
    }

    @Override
    protected String getUpdateQuery() {
        // In SQLite, REPLACE INTO deletes any row that clashes on a unique constraint before
        // inserting, so saving an item again overwrites its row.
        return String.format("" +
                "REPLACE INTO %s " +
                "(orid , masterfid , dictid , iid , attrid , attrvalueid , attrtext , recordid , unititemid)" +
                " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) ", _tableOrdersMarkingObjectsAttributes);
    }

    @Override
    protected void updateItem(SQLiteStatement stmt, Object id,
                              IAttributesCollection.Item<MarkingAttributeKey> item) {
        Document.ID docId = (Document.ID) id;
        MarkingAttributeKey key = item.key();
        AttributeValue value = item.value();

        // Parameters follow the column list: value id goes to attrvalueid, value text to attrtext
        // and key id to recordid.
        stmt.bindLong(1, docId.id());
        stmt.bindLong(2, docId.agentId());
        stmt.bindLong(3, key.getDictId());
        stmt.bindLong(4, key.getiId());
        stmt.bindLong(5, key.getAttrId());
        stmt.bindLong(6, value.id());
        stmt.bindString(7, value.getText());
        stmt.bindLong(8, key.getId());
        stmt.bindLong(9, key.getUnitItemId());
    }
}
