/*
 * Tells ReflectionMapper how to fetch a PaymentType: ptID, ptName and ptType from the
 * DS_PaymentTypes row whose ptID equals the only parameter.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.logic.PaymentType;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

/**
 * Мапер для класса PaymentType
 *
 */
public class PaymentTypeInfoMapper extends ReflectionMapper<PaymentType>
{
	public PaymentTypeInfoMapper()
	  throws SecurityException, NoSuchMethodException, InvalidClassException {
		super();
	}
	
	@Override
	protected String getFetchQuery() {
	    String exp = "SELECT ptID, ptName, ptType FROM DS_PaymentTypes" +
	    		" WHERE ptID = ?";
	    return exp;
	}

	@Override
	protected Object[] getParameters(Object masterObj) {
	    // masterObj is bound unchanged as the ptID to look up.
	    return new Object[] {masterObj};
	}
}
