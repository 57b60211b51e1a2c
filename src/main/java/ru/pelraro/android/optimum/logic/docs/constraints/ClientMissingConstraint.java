/*
 * Rejects documents of type 81 whose client equals Person.Null by throwing
 * NoVanWarehouseException; every other type, or any other client, passes.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.NoVanWarehouseException;

public class ClientMissingConstraint implements IConstraint {
	@Override
	public void check(final Document doc) throws BusinessLogicException {
		int type = doc.getType();
		boolean isProperType = type == 81;
		boolean clientIsNull = Person.Null.equals(doc.getClient());
		if (isProperType && clientIsNull) {
			throw new NoVanWarehouseException();
		}
	}
}
