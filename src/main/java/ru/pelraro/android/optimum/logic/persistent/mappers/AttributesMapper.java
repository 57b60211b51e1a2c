/*
 * Loads a single Attribute from DS_Attributes by AttrID through the reflection mapper; the key is
 * bound as the only query parameter.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.Attribute;

public class AttributesMapper extends ReflectionMapper<Attribute> {

    public AttributesMapper() throws SecurityException, NoSuchMethodException,
            InvalidClassException {}

    @Override
    protected String getFetchQuery() {
        return "SELECT " +
                "\tAttrID, " +
                "\tAttrTypeID, " +
                "\tAttrName, " +
                "\tAttrShortName, " +
                "\tAttrSetAccess, " +
                "\tAttrSystemFlag, " +
                "\tSort, " +
                "  AttrMin, " +
                "   AttrMax " +
                "FROM DS_Attributes " +
                "WHERE AttrID = ?";
    }

    @Override
    protected Object[] getParameters(Object key) {
        // The key fills the single AttrID placeholder.
        return new Object[] { key };
    }
}
