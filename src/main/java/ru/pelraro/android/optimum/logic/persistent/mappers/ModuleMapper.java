/*
 * Loads Module objects through ReflectionMapper from the Modules table, keeping only rows whose
 * Mode is greater than zero.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;

public class ModuleMapper extends ReflectionMapper<ru.pelraro.android.optimum.logic.Module> {

    public ModuleMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
    }

    /**
     * The fetch query has no placeholders, so an empty array is returned and the id argument is
     * ignored.
     */
    @Override
    protected Object[] getParameters(Object id) {
        return new Object[0];
    }

    @Override
    protected String getFetchQuery() {
        return "SELECT ModuleId, Name, Mode FROM Modules WHERE Mode > 0";
    }
}
