/*
 * Supplies the query that loads one Product by its iID from DS_ITEMS, together with its single
 * parameter, to the ReflectionMapper base class.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

public class ProductsMapper extends ReflectionMapper<Product> {

	public ProductsMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {}
	
	@Override
	protected String getFetchQuery() {
		
		return "SELECT  DS_ITEMS.iID, DS_ITEMS.iName, DS_ITEMS.iShortName, DS_ITEMS.itID, " 
				+ " DS_ITEMS.it2ID, DS_ITEMS.iSort, DS_ITEMS.iIDText,"
				+ " DS_ITEMS.iNDS, DS_ITEMS.Weight "
				+ " FROM DS_ITEMS WHERE iID = ?";
	}

	@Override
	protected Object[] getParameters(Object id) {
		// The id is passed unchanged as the only bind value for iID.
		return new Object[] { id };
	}
}
