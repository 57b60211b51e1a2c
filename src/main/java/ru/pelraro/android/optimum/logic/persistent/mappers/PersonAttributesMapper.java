/*
 * Reads and writes extended attributes of a Person in DS_FacesAttributes. The fetch query unions
 * the person's stored attributes with one extra row taken from the person's parent node in
 * DS_Forest. Writes bind one item at a time into a single REPLACE statement. Deletion uses the
 * same statement and is only a state change: deleted items get attrState 8, and the fetch query
 * filters out rows with attrState 8. Keys are materialised as AttributeKey.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.sqlite.SQLiteStatement;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.Materializer;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.logic.persistent.AttributesCollectionMapper;

/**
 * Mapper for agents/outlets/clients extended attributes.
 */
public class PersonAttributesMapper extends AttributesCollectionMapper<PersonAttributes, AttributeKey> {
    public PersonAttributesMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
    }

    @Override
    protected Materializer createKeyMaterializer() throws InvalidClassException, SecurityException, NoSuchMethodException {
        return new Materializer(AttributeKey.class);
    }

    /**
     * The entity must be a Person. Values are bound in the REPLACE column order. attrState is 8
     * when the item is flagged deleted and 1 otherwise. StartDate and EndDate both take the
     * current time, read separately for each.
     */
    @Override
    protected void updateItem(SQLiteStatement stmt, Object entity, IAttributesCollection.Item<AttributeKey> item) {
        Person owner = (Person) entity;
        AttributeKey key = item.key();
        AttributeValue value = item.value();

        stmt.bindLong(1, owner.id());
        stmt.bindLong(2, key.getAttrId());
        stmt.bindLong(3, value.id());
        stmt.bindString(4, value.getText());
        stmt.bindLong(5, key.getId());
        stmt.bindLong(6, item.isDeleted() ? 8L : 1L);
        stmt.bindDouble(7, DateUtils.to(DateUtils.now()));
        stmt.bindDouble(8, DateUtils.to(DateUtils.now()));
    }

    /**
     * The stored state comes from item.isDeleted(), not from which method was called, so an item
     * that is not flagged deleted is written with state 1 here.
     */
    @Override
    protected void deleteItem(SQLiteStatement stmt, Object entity, IAttributesCollection.Item<AttributeKey> item) {
        updateItem(stmt, entity, item);
    }


    /**
     * Delete and update share one REPLACE statement, so a delete rewrites the row rather than
     * removing it.
     */
    @Override
    protected String getDeleteQuery() {
        return getUpdateQuery();
    }

    @Override
    protected String getUpdateQuery() {
        return "REPLACE INTO DS_FacesAttributes (fID, AttrID, AttrValueID, AttrText, DefaultValue, attrState, StartDate, EndDate) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    }

    @Override
    protected String getFetchQuery() {
        // The first SELECT picks the stored attribute rows. Their name is the value name when the
        // type equals the first parameter and the free text otherwise. The second SELECT adds a
        // row whose value is the person's parent node in the forest. UNION drops duplicate rows.
        return "SELECT \tDS_FacesAttributes.AttrID AS AttrID, " +
                "\tDS_FacesAttributes.DefaultValue AS DefaultValue, " +
                "\tDS_FacesAttributes.AttrValueID AS AttrValueID, " +
                "\tCASE WHEN DS_Attributes.AttrTypeId <> ? THEN DS_FacesAttributes.AttrText ELSE DS_AttributesValues.AttrValueName END AS AttrValueName, " +
                "\tDS_AttributesValues.SystemFlag AS SystemFlag,   DS_Attributes.AttrTypeId AS type,  " +
                "\tDS_AttributesValues.ExID AS ExID " +
                "FROM DS_FacesAttributes " +
                "INNER JOIN DS_Attributes ON DS_Attributes.AttrID = DS_FacesAttributes.AttrID " +
                "LEFT JOIN DS_AttributesValues ON DS_AttributesValues.AttrID = DS_FacesAttributes.AttrID " +
                "\tAND DS_AttributesValues.AttrValueID = DS_FacesAttributes.AttrValueID " +
                "WHERE DS_FacesAttributes.fID = ? " +
                "\tAND DS_Attributes.AttrID NOT IN (?, ?, ?) " +
                "\tAND DS_FacesAttributes.attrState <> ?  " +
                "\tAND (DS_Attributes.AttrSystemFlag & ? <> 0) " +
                "\tAND DS_Attributes.AttrTypeID <> ? " +
                "UNION SELECT " +
                "\t? AS AttrID," +
                "\t? AS DefaultValue, " +
                "\tnode.ID AS AttrValueID, " +
                "\tValue.Name AS AttrValueName, " +
                "\tValue.Sort AS SystemFlag,    ? AS type,    NULL AS ExID " +
                "FROM DS_Forest AS Person " +
                "INNER JOIN DS_Forest AS node ON node.GUID = Person.Father " +
                "INNER JOIN DS_Forest_Nodes AS Value ON node.ID = Value.ID " +
                "WHERE Person.TreeID = ? AND Person.DictID = ? AND Person.ID = ?";
    }

    /**
     * There are fourteen values, filled in placeholder order: the CASE type; fID; three excluded
     * AttrIDs; the excluded attrState; the AttrSystemFlag mask; the excluded type. Then AttrID,
     * DefaultValue and type for the forest row, followed by TreeID, DictID and the person id
     * again.
     */
    @Override
    protected Object[] getParameters(Object id) {
        return new Object[]{
            1,
            id,
            731,
            730,
            809,

            8,

            4195808,
            14,

            -7,
            0,
            0,
            30,
            2,
            id
        };
    }
}
