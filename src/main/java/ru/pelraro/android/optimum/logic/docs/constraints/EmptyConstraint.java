/*
 * No-op constraint that accepts every document, behaving like Constraints.EMPTY.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;

public class EmptyConstraint implements IConstraint {

	@Override
	public void check(final Document doc) throws BusinessLogicException {
	}
}
