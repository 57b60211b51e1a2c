/*
 * Loads one AttributeValue from DS_AttributesValues by the pair of attribute id and value id,
 * which travel together as an AttrValueID key. The query also selects a bound constant as the type
 * column.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.AttributeValue;

public class AttributesValuesMapper extends ReflectionMapper<AttributeValue> {
    /**
     * Composite key for a single attribute value: the attribute id plus the value id within it.
     */
    public static class AttrValueID {
        public AttrValueID(int attributeID, int attributeValueID) {
            attrID = attributeID;
            attrValueID = attributeValueID;
        }
        public int attrID;
        public int attrValueID;
    }

    public AttributesValuesMapper() throws SecurityException, NoSuchMethodException,
            InvalidClassException {}

    @Override
    protected String getFetchQuery() {
        // The first placeholder is a selected constant aliased as type, so parameters go in the
        // order type, AttrID, AttrValueID.
        return  "SELECT " +
                "AttrValueID, " +
                "AttrValueName, " +
                "SystemFlag, " +
                "? AS type, " +
                "ExID " +
                "FROM DS_AttributesValues " +
                "WHERE AttrID = ? AND AttrValueID = ?";
    }

    @Override
    protected Object[] getParameters(Object key) {
        AttrValueID avID = (AttrValueID)key;
        // The key must be an AttrValueID, otherwise the cast throws; type is bound as 0 for every
        // row.
        return new Object[] {
            0,
            avID.attrID,
            avID.attrValueID
        };
    }
}
