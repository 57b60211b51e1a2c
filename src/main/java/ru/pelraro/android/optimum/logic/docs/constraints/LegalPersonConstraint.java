package ru.pelraro.android.optimum.logic.docs.constraints;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.NoLegalPersonException;

/**
 * IConstraint on the mandatory presence of a juridical person in the document
 */
public class LegalPersonConstraint implements IConstraint {

	/**
	 * Throws only when the juridical person is null; every other document passes.
	 */
	@Override
	public void check(Document doc) throws BusinessLogicException {
		
		if (doc.getJuridicalPerson() == null) {
			throw new NoLegalPersonException();
		}
	}

}
