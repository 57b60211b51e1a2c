/*
 * Loads one product row from DS_ITEMS by its iID. The class supplies the query text and the single
 * bound value to ReflectionMapper.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.Product;

public class ProductsMapper extends ReflectionMapper<Product> {

	public ProductsMapper() throws SecurityException, NoSuchMethodException,
			InvalidClassException {
		super();
	}

	@Override
	protected Object[] getParameters(Object parameter) {
		// The caller's parameter is bound unchanged to the single iID placeholder.
		return new Object[] { 
			/* id = ? */ parameter
		};
		
	}

	@Override
	protected String getFetchQuery() {
			return new	StringBuilder(250)
			.append("SELECT ")
			.append(" DS_ITEMS.iID,")
			.append(" DS_ITEMS.iName,")
			.append(" DS_ITEMS.iShortName,")
			.append(" DS_ITEMS.itID, ")
			.append(" DS_ITEMS.it2ID,")
			.append(" DS_ITEMS.iSort,")
			.append(" DS_ITEMS.iIDText,")
			.append(" DS_ITEMS.iNDS,")
			.append(" DS_ITEMS.Weight ")
			.append(" FROM DS_ITEMS WHERE iID = ?")
			.toString();
	}

}
