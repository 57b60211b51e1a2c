/*
 * Loads a PaymentType through ReflectionMapper by ptID, passing the given id unchanged as the only
 * query parameter.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.PaymentType;

public class PaymentTypeInfoMapper extends ReflectionMapper<PaymentType> {

    public PaymentTypeInfoMapper() throws SecurityException, NoSuchMethodException,
            InvalidClassException {
    }

    @Override
    protected Object[] getParameters(Object id) {
        return new Object[] {id};
    }

    @Override
    protected String getFetchQuery() {
        return "SELECT ptID, ptName, ptType "
        		+ "FROM DS_PaymentTypes WHERE ptID = ?";
    }

}
