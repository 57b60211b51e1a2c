/*
 * Composite that runs its child constraints in insertion order and reports the first failure as a
 * SetException.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.RemoveMeException;
import ru.pelraro.android.optimum.logic.exception.SetException;

public class Constraint implements IConstraint {

	private List<IConstraint> _constraints;
	private Iterator<IConstraint> _iterator;
	
	public Constraint() {
		_constraints = new ArrayList<IConstraint>();
	}
	
	public Constraint add(IConstraint constraint) {
		// Nulls are dropped, so factory methods that return null can be chained straight into add.
		if (constraint != null)
			_constraints.add(constraint);
		return this;
	}
	
	// Stops at the first failing constraint; a repeated call resumes from the next one
	// until cancelChecking() resets the iteration.
	@Override
	public void check(Document doc) throws BusinessLogicException {
		// Example: with A, B and C where B fails, this call throws B's error and the next call
		// starts at C; once all have passed, further calls check nothing.
		if (_iterator == null)
			_iterator = _constraints.iterator();
		List<BusinessLogicException> exceptions = new ArrayList<BusinessLogicException>();
		while (_iterator.hasNext()) {
			try {
				_iterator.next().check(doc);
			} catch (SetException e) {
				// A nested composite's errors are flattened into this set.
				exceptions.addAll(e.getExceptions());
				break;
			} catch (RemoveMeException e) {
				// RemoveMeException passes through unwrapped.
				throw e;
			} catch (BusinessLogicException e) {
				exceptions.add(e);
				break;
			}
		}
		
		if (exceptions.size() > 0)
			throw new SetException(exceptions);
	}

	public void cancelChecking() {
		_iterator = null;
	}

}
