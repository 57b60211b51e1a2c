/*
 * Loads a Part through ReflectionMapper by partID, passing the given id unchanged as the only
 * query parameter.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.Part;

/**
 * Mapper for parts.
 */
public class PartsMapper extends ReflectionMapper<Part> {
    
    public PartsMapper() throws SecurityException, NoSuchMethodException,
            InvalidClassException {
    }

    @Override
    protected Object[] getParameters(Object id) {
        return new Object[] {id};
    }

    @Override
    protected String getFetchQuery() {
        return "SELECT iid, partid, Name, ShortName, Sort, exid "
        		+ "FROM ds_parts WHERE partID = ?";
    }
}
