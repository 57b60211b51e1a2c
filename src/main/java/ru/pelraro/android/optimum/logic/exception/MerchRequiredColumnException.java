package ru.pelraro.android.optimum.logic.exception;

import ru.pelraro.android.optimum.logic.filters.DynamicFilter;

/**
 * Exception for case if in the plan should exist at least one column that
 * required for merchandising.
 */
public class MerchRequiredColumnException extends BusinessLogicException {
	/**
	 * The filter that had no column marked as required for merchandising.
	 */
	private final DynamicFilter _dynamicFilter;

	/**
	 * Construct exception.
	 * 
	 * @param filter
	 *            Invalid dynamic filter.
	 */
	public MerchRequiredColumnException(DynamicFilter filter) {
		_dynamicFilter = filter;
	}

	/**
	 * @return Invalid dynamic filter.
	 */
	public DynamicFilter getInvalidDynamicFilter() {
		return _dynamicFilter;
	}
}
