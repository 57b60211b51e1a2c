/*
 * Adapts a Target to the searchable interface: its detail object id and name serve as the search
 * id and name, and the name is also the search text. No comment is given.
 */
package ru.pelraro.android.optimum.core.data;

import ru.pelraro.android.optimum.logic.common.ISearchable;
import ru.pelraro.android.optimum.logic.targets.Target;

public class TargetDetailItem implements ISearchable {

	private Target _target;
	
	public TargetDetailItem(Target target) {
		_target = target;
	}
	public Target getTarget() {
		return _target;
	}
	@Override
	public int searchId() {
		return _target.getDetailObjID();
	}

	@Override
	public String searchName() {
		return _target.getDetailName();
	}

	@Override
	public String getSearchData() {
		return searchName();
	}
	@Override
	public String searchComment() {
		return null;
	}

}
