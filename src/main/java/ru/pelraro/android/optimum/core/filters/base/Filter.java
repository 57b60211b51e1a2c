/*
 * Base for concrete filters: it keeps the name and the enabled, restorable, quick and fit-to-quick
 * flags. Its JSON form carries only the quick flag. Subclasses supply the type, the value text and
 * the dialog fragment that edits the filter.
 */
package ru.pelraro.android.optimum.core.filters.base;

import androidx.fragment.app.DialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.common.log.Logger;

public abstract class Filter implements IFilter, IDragAndDropable {
	protected String _name;
    private boolean _isEnabled;
    private boolean _isRestorable = true;
    private boolean _isQuickFilter;
    private boolean _isFitToQuick;

    static final String KEY_ENABLED = "isEnabled";
    static final String KEY_QUICK = "isQuick";

    /**
     * A new filter starts enabled, restorable, not quick and fit to quick, so CompositeFilter
     * lists it in the drawer.
     */
    public Filter(String name) {
        _name = name;
        _isQuickFilter = false;
        _isFitToQuick = true;
        _isEnabled = true;
    }

    public boolean isQuickFilter() {
        return _isQuickFilter;
    }

    public void setQuickFilter(boolean quick) {
        _isQuickFilter = quick;
    }

    public boolean isFitToQuick() {
        return _isFitToQuick;
    }

    public void setFitToQuick(boolean fit) {
        _isFitToQuick = fit;
    }

	public String name() {
		return _name;
	}

	/**
	 * Prints the name, a colon, then the subclass's value text.
	 */
	public String toString() {
		return name() + " : " + getValueString();
	}

	abstract public Type type();

    public boolean isEnabled() {
        return _isEnabled;
    }

    public void setEnabled(boolean enabled) {
        _isEnabled = enabled;
    }

    public boolean isRestorable() {
        return _isRestorable;
    }

    public void setRestorable(boolean restorable) {
        _isRestorable = restorable;
    }

    public JSONObject saveToJson() {
        JSONObject json = new JSONObject();
        try {
            // Only the quick flag is written, under the isQuick key.
            json.put(KEY_QUICK, isQuickFilter());
        } catch (JSONException e) {
            Logger.warn("Filter", "Couldn't save filter isEnabled or isQuick");
        }
        return json;
    }

    public void loadFromJson(JSONObject json) {
        try {
            // A missing or non-boolean isQuick entry logs a warning and leaves the flag unchanged.
            setQuickFilter(json.getBoolean(KEY_QUICK));
        } catch (JSONException e) {
            Logger.warn("Filter", "Couldn't restore filter isEnabled or isQuick");
        }
    }

	/**
	 * Создание диалогового фрагмента для редактирования фильтра
	 */
	public abstract DialogFragment createFilterFragment();
}
