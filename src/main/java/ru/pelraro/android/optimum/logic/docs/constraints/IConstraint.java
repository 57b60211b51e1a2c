/*
 * Contract for document checks: check returns normally to accept and throws BusinessLogicException
 * to reject.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;

public interface IConstraint {
  void check(Document doc) throws BusinessLogicException;
}
