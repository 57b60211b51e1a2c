/*
 * Binds PSCriterion to ReflectionMapper with a null fetch query and null parameters, so the class
 * adds no query logic of its own.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.perfectstore.PSCriterion;

public class PSCriterionMapper extends ReflectionMapper<PSCriterion> {

    public PSCriterionMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
    }

    @Override
    protected Object[] getParameters(Object id) {
        return null;
    }

    @Override
    protected String getFetchQuery() {
        return null;
    }
}
