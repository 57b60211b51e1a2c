/*
 * Operations a state offers its bound UI: list data, a filter, one-shot toast texts and back
 * navigation.
 */
package ru.pelraro.android.optimum.ui.states;

import ru.pelraro.android.optimum.logic.filters.IFilter;

public interface IDataController extends IDataSource {
	void bind(IStateUI userInterface);
	IFilter getFilter();
	String getOpeningToastMessage();
	String getOpeningToastCaption();
	void goBack();
	void goMarkedBack();
}
