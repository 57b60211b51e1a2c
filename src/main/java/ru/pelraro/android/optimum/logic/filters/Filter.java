/*
 * Base for single filters. It adds a display name, quick-filter placement flags and an enabled
 * flag to the filter contract, and it extends Observable. New filters start as not quick, fit to
 * quick and enabled. Subclasses write and read the quick and enabled flags as a prefix of their
 * saved state through saveFilterPosition and restoreFilterPosition.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.Observable;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.core.filters.base.IDragAndDropable;
import ru.pelraro.android.optimum.logic.common.IEnumerator;
import ru.pelraro.android.optimum.logic.common.LogicService;

public abstract class Filter extends Observable implements IFilter, IDragAndDropable {
	static final String ENABLED_DELIMITER="@";
	static final String POSITION_DELIMITER="#";
	
	@DatabaseField(name = "FilterName")
	protected String _name;
	private boolean _isQuickFilter;
	private boolean _isFitToQuick;
	private boolean _isEnabled;
	
	public Filter(String name) {
		_name = name;
		_isQuickFilter = false;
		_isFitToQuick=true;
		_isEnabled=true;
	}
	
	@Override
	public void accept(IEnumerator enumerator) {
		enumerator.enumerate((IFilter)this);
	}
	
	@Override
	public boolean isQuickFilter() {
		return _isQuickFilter;
	}
	@Override
	public void setQuickFilter(boolean isQuick){
		_isQuickFilter=isQuick;
	}

	@Override
	public boolean isFitToQuick() {
		return _isFitToQuick;
	}
	@Override
	public void setFitToQuick(boolean isFit) {
		_isFitToQuick=isFit;
	}
	
	@Override
	public String name() {
		return _name;
	}
	
	/**
	 * Filters are equal only when they share the same class and have equal values. A filter whose
	 * value is null is equal to nothing, not even itself.
	 */
	@Override
	public boolean equals(Object o) {
		if ((o != null) && (o.getClass() == this.getClass())) {
			Object value = this.getValue();
			if (value != null) {
				IFilter f = (IFilter) o;
				return value.equals(f.getValue());
			}
		}
		return false;
	}
	
	
	@Override
	public String toString() {
		Object value = this.getValue();
		// Requires a non-null value, since toString is called on it directly.
		return name() + " : " + value.toString();
	}
	
	protected String getString(int resId) {
		return LogicService.getContext().getString(resId);
	}
	public abstract Type type();
	public abstract String getValueString();
	
	
	protected void saveFilterPosition(StringBuilder sb){
		// A quick, disabled filter writes "true@false#".
		sb.append(_isQuickFilter).append(ENABLED_DELIMITER).append(_isEnabled).append(POSITION_DELIMITER);
	}
	/**
	 * Reads the prefix up to the first "#". "true@false#rest" sets quick and disabled and returns
	 * "rest". "true#rest", without "@", sets only the quick flag. A string without "#" is returned
	 * unchanged and no flag changes.
	 */
	protected String restoreFilterPosition(String str){
		int pos=str.indexOf(POSITION_DELIMITER);
		if(pos!=-1){
			String position=str.substring(0,pos);
			int p=position.indexOf(ENABLED_DELIMITER);
			if (p==-1){
				_isQuickFilter=Boolean.parseBoolean(position);
			}else{
				_isQuickFilter=Boolean.parseBoolean(position.substring(0,p));
				_isEnabled=Boolean.parseBoolean(position.substring(p+1));
			}
			str=str.substring(pos+1);
		}
		return str;
	}
	public boolean isEnabled() {
		return _isEnabled;
	}
	public void setEnabled(boolean enabled) {
		_isEnabled = enabled;
	}
	
}
