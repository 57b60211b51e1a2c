/*
 * Callbacks an error handler uses to set a product filter value, show an error dialog and read the
 * current document.
 */
package ru.pelraro.android.optimum.ui.states;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;

public interface IErrorContext
{
	void setFilterValue(ProductFilters.Type type, Object value);
	void showErrorDialog();
	Document getCurrentDocument();
}
