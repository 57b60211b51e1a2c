/*
 * Holds the state shared by filters: the name and flags for quick placement, fit to quick,
 * enabled, restorable, visible, reverse and a specific divider. Subclasses supply the type, the
 * editing dialog and the value methods of IFilter. toString joins the name with the subclass's
 * getValueString(). JSON persistence covers only the quick flag under "isQuick", and JSON errors
 * are logged rather than thrown.
 */
package ru.pelraro.android.optimum.baseui.filters.base;

import androidx.fragment.app.DialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.baseui.log.Logger;

/**
 * Base class for all filters. new {@link IFilter} implementation may extend
 * this class and implement following function:
 * <ul>
 * <li>type()
 * <li>createFilterFragment()
 * <li>getValueString()
 * <li>isEmpty()
 * <li>isDefault()
 * <li>setDefault()
 * <li>append()
 * <li>restore()
 * </ul>
 */
public abstract class Filter implements IFilter, IDragAndDropable {

	static final String KEY_ENABLED = "isEnabled";
	static final String KEY_QUICK = "isQuick";
	protected String _name;

	private boolean _isQuickFilter;
	private boolean _isFitToQuick;
	private boolean _isEnabled;
	private boolean _isRestorable = true;
	private boolean _isVisible = true;
	private boolean _isReverseFilter = false;
	private boolean _hasSpecificDivider = false;

	/**
	 * Initial flags are not quick, fit to quick and enabled. The field initialisers make the
	 * filter restorable and visible, not reversed and without a specific divider.
	 */
	public Filter(String name) {
		super();

		_name = name;
		_isQuickFilter = false;
		_isFitToQuick = true;
		_isEnabled = true;
	}

	public abstract Type type();

	/**
	 * Returns dialog fragment with UI for filter editing. Template method.
	 */
	public abstract DialogFragment createFilterFragment();

	@Override
	public boolean isQuickFilter() {
		return _isQuickFilter;
	}

	@Override
	public void setQuickFilter(boolean isQuickFilter) {
		_isQuickFilter = isQuickFilter;
	}

	@Override
	public boolean isFitToQuick() {
		return _isFitToQuick;
	}

	@Override
	public void setFitToQuick(boolean isFitToQuick) {
		_isFitToQuick = isFitToQuick;
	}

	@Override
	public String name() {
		return _name;
	}

	@Override
	public String toString() {
		return name() + " : " + getValueString();
	}

	@Override
	public boolean isVisible() {
		return _isVisible;
	}

	public void setVisible(boolean isVisible) {
		_isVisible = isVisible;
	}

	public boolean isReverseFilter() {
		return _isReverseFilter;
	}

	public void setReversedFilter(boolean isReverseFilter) {
		_isReverseFilter = isReverseFilter;
	}

	@Override
	public boolean isEnabled() {
		return _isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		_isEnabled = isEnabled;
	}

	@Override
	public boolean isRestorable() {
		return _isRestorable;
	}

	public void setRestorable(boolean isRestorable) {
		_isRestorable = isRestorable;
	}

	public boolean hasSpecificDivider() {
		return _hasSpecificDivider;
	}

	public void setHasSpecificDivider(boolean hasSpecificDivider) {
		_hasSpecificDivider = hasSpecificDivider;
	}

	/**
	 * Returns a new object holding only the quick flag. If put fails, the failure is logged and
	 * the object is returned without that key.
	 */
	public JSONObject saveToJson() {

		JSONObject jsonFilter = new JSONObject();

		try {
			jsonFilter.put(KEY_QUICK, isQuickFilter());

		} catch (JSONException e) {
			Logger.warn("Filter", "Couldn't save filter isEnabled or isQuick");
		}

		return jsonFilter;
	}

	/**
	 * If "isQuick" is missing or not a boolean, getBoolean throws JSONException; it is caught and
	 * logged, and the quick flag keeps its current value.
	 */
	public void loadFromJson(JSONObject json) {
		try {
			setQuickFilter(json.getBoolean(KEY_QUICK));

		} catch (JSONException e) {
			Logger.warn("Filter", "Couldn't restore filter isEnabled or isQuick");
		}
	}
}
