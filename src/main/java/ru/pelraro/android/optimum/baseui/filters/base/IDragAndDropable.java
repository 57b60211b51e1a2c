package ru.pelraro.android.optimum.baseui.filters.base;

/**
 * Optional {@link IFilter} extension with quick filters movement availability.
 */
public interface IDragAndDropable {

	/**
	 * Quick filters are the ones a user can move by drag and drop; isFitToQuick reports whether
	 * this filter may become one.
	 */
	boolean isQuickFilter();

	void setQuickFilter(boolean isQuick);

	boolean isFitToQuick();

	void setFitToQuick(boolean isFitToQuick);
}
