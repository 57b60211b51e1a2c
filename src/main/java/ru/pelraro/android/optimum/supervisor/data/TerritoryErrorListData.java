/*
 * Loads the territory change errors from TerritoryChangesService when init runs and then returns
 * them through getList. The Bundle is ignored, and getList returns null before init.
 */
package ru.pelraro.android.optimum.supervisor.data;

import android.os.Bundle;

import java.util.List;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.TerritoryChangeError;
import ru.pelraro.android.optimum.logic.TerritoryChangesService;

public class TerritoryErrorListData extends InitableImpl {

	private List<TerritoryChangeError> _errors = null;
	
	@Override
	public void init(Bundle bundle) {
		_errors = TerritoryChangesService.getErrors();
	}
	
	public List<TerritoryChangeError> getList() {
		return _errors;
	}

}
