/*
 * Reads the attribute values attached to one dictionary object, selected by the ObjId passed in,
 * and materialises each row's key as an AttributeKey. The query joins each object attribute to its
 * definition in DS_Attributes and, when one matches, to its listed value in DS_AttributesValues.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.sqlite.SQLiteStatement;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.Materializer;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.EntityAttributesCollection;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.persistent.AttributesCollectionMapper;

public class EntityAttributesMapper extends AttributesCollectionMapper<EntityAttributesCollection, AttributeKey> {

    @Override
    protected String getFetchQuery() {
        // RecordID is aliased as DefaultValue, so rows carry the same column name as the event
        // attribute query. When no listed value matches, the LEFT JOIN leaves the value columns
        // null and SystemFlag falls back to 0.
        return "SELECT \tobjAttrs.AttrID, \tobjAttrs.RecordID AS DefaultValue, \tobjAttrs.AttrValueID, \tCASE WHEN attrs.AttrTypeId <> ? THEN objAttrs.AttrText ELSE attrValues.AttrValueName END AS AttrValueName,  CASE WHEN attrValues.SystemFlag IS NULL THEN 0 ELSE attrValues.SystemFlag END AS SystemFlag , attrs.AttrTypeId AS type,  attrValues.ExID AS ExID  FROM DS_ObjectsAttributes AS objAttrs LEFT JOIN DS_AttributesValues AS attrValues  ON attrValues.AttrID = objAttrs.AttrID AND attrValues.AttrValueID = objAttrs.AttrValueID  INNER JOIN DS_Attributes AS attrs ON objAttrs.AttrID = attrs.AttrID  WHERE objAttrs.DictID = ? AND objAttrs.ID = ? AND State NOT IN (?, ?)";
    }

    public EntityAttributesMapper() throws SecurityException, NoSuchMethodException,
            InvalidClassException {
        super();
    }

    @Override
    protected Materializer createKeyMaterializer() throws InvalidClassException,
            SecurityException, NoSuchMethodException {
        return new Materializer(AttributeKey.class);
    }

    @Override
    protected Object[] getParameters(final Object objectWithKey) {
        // Parameters follow placeholder order. 1 is compared with AttrTypeId, so attributes of any
        // other type take their text from AttrText while type 1 takes the listed value's name.
        // Then come the dictionary id and object id, and finally states 14 and 13, which are
        // excluded.
        final ObjId key = (ObjId)objectWithKey;
        return new Object[] {
            1,
            key.getDictId(),
            key.getId(),
            14,
            13
        };
    }

    @Override
    protected String getUpdateQuery() {
        return null;
    }

    @Override
    protected void updateItem(final SQLiteStatement st,
            final Object objectWithKey, final IAttributesCollection.Item<AttributeKey> item) {
    }

    @Override
    protected String getDeleteQuery() {
        return null;
    }

    @Override
    protected void deleteItem(final SQLiteStatement st,
            final Object objectWithKey, final IAttributesCollection.Item<AttributeKey> item) {
    }
}
