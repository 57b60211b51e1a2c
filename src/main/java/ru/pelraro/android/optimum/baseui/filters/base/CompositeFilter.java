/*
 * Keeps a set of named filters as one unit and moves their values between three forms: a Bundle, a
 * JSON string for persistent storage, and in-memory filter state. init builds the filters, loads
 * persisted JSON when a saving key exists, and then applies any accepted Bundle on top. A snapshot
 * Bundle, _momento, supports an edit cycle: save it, compare the live state against it through
 * isChanged, roll back to it with restoreInstance, or drop it with acceptInstance. Visible filters
 * are split into drawer, quick and reverse lists for the UI.
 */
package ru.pelraro.android.optimum.baseui.filters.base;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.baseui.log.Logger;
import ru.pelraro.android.optimum.common.util.BundleUtils;

public abstract class CompositeFilter {

	/**
	 * The LinkedHashMap keeps insertion order, so Bundles, JSON and the filter lists all follow
	 * the order in which filters were added.
	 */
	private LinkedHashMap<String, IFilter> _filters = new LinkedHashMap<String, IFilter>();
	public final static String KEY_FILTER_ACCEPTED = "key_filter_accepted";
	private Bundle _momento;
	private boolean isPositionChanged = false;

	protected CompositeFilter() {
	}

	/**
	 * createFilters must run first. restoreValues only touches keys that are already in the map.
	 */
	protected void init(Context context, Bundle accepted) {
		createFilters(context);
		restoreValues(accepted);
	}

	/**
	 * Persisted JSON is applied first, so values from the accepted Bundle override it.
	 */
	protected void restoreValues(Bundle accepted) {
		if (getSavingKey() != null) {
			loadFromJson(getSavedFilter());
		}
		restoreFromBundle(accepted);
	}

	/**
	 * A nested Bundle under KEY_FILTER_ACCEPTED becomes the snapshot. For each filter, a missing
	 * key leaves it untouched, a non-restorable filter is skipped, and a present but null value
	 * resets the filter to its default.
	 */
	private void restoreFromBundle(Bundle accepted) {
		if (accepted != null) {
			Bundle everyAccepted = accepted
					.getBundle(CompositeFilter.KEY_FILTER_ACCEPTED);
			if (everyAccepted != null) {
				_momento = everyAccepted;
			}
			for (String key : _filters.keySet()) {
				if (accepted.containsKey(key)) {
					IFilter filter = _filters.get(key);
					if (!filter.isRestorable()) {
						continue;
					}
					Object obj = accepted.get(key);
					if (obj == null) {
						filter.setDefault();
					} else {
						filter.restore(obj);
					}

				}
			}
		}
	}

	protected abstract void createFilters(Context context);

	public void setPositionChanged() {
		this.isPositionChanged = true;
	}

	public void addFilter(String key, IFilter filter) {
		_filters.put(key, filter);
	}

	public boolean isDefault() {
		for (IFilter accepted : _filters.values()) {
			if (!accepted.isDefault()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only visible filters are reset. The result is true if any filter's setDefault returned true.
	 */
	public boolean setDefault() {
		boolean res = false;
		for (IFilter accepted : _filters.values()) {
			if (accepted.isVisible()) {
				res |= accepted.setDefault();
			}
		}
		return res;
	}

	@Deprecated
	public List<IFilter> filters() {
		return new ArrayList<IFilter>(_filters.values());
	}

	public Bundle getAcceptedBundle() {
		return _momento;
	}

	/**
	 * Any position change counts as a change. So does a missing snapshot: right after
	 * acceptInstance, this returns true.
	 */
	public boolean isChanged() {

		if (isPositionChanged) {
			return true;
		}
		if (_momento != null) {
			Bundle bundle = getBundle();
			Bundle momento = _momento;
			if (!BundleUtils.equals(momento, bundle)) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	protected abstract String getSavedFilter();

	protected abstract void saveFilter(String filter);

	public String getSavingKey() {
		return null;
	}

	/**
	 * Each registered filter is cast to Filter. A filter whose JSON cannot be written is logged
	 * and left out, and the rest are still saved.
	 */
	public String saveToJson() {
		JSONObject jfilters = new JSONObject();
		for (String key : _filters.keySet()) {
			Filter filter = (Filter) _filters.get(key);
			if (filter.isRestorable()) {
				try {
					jfilters.put(key, filter.saveToJson());
				} catch (JSONException e) {
					Logger.warn("CompositeFilter",
							"Couldn't save state for filter %s", key);
				}
			}
		}

		return jfilters.toString();
	}

	/**
	 * If the string does not parse, every filter is left unchanged. A filter whose key is missing
	 * from the JSON throws from getJSONObject, is logged, and keeps its current value.
	 */
	public void loadFromJson(String filterJson) {

		JSONObject jfilters;
		try {
			jfilters = new JSONObject(filterJson);
		} catch (JSONException e) {
			Logger.warn("CompositeFilter", "Couldn't restore filter state");
			return;
		}

		for (String key : _filters.keySet()) {
			Filter filter = (Filter) _filters.get(key);
			if (filter.isRestorable()) {
				try {
					filter.loadFromJson(jfilters.getJSONObject(key));
				} catch (JSONException e) {
					Logger.warn("CompositeFilter",
							"Couldn't restore filter state");
				}
			}
		}

	}

	/**
	 * The edit cycle runs like this: saveInstance snapshots the live state, restoreInstance rolls
	 * the filters back to that snapshot, and acceptInstance discards it. restoreInstance with no
	 * snapshot does nothing.
	 */
	public void saveInstance() {
		_momento = getBundle();
	}

	public void restoreInstance() {
		restoreFromBundle(_momento);
	}

	public void acceptInstance() {
		_momento = null;
	}

	public Bundle getBundle() {
		Bundle res = new Bundle();
		for (String key : _filters.keySet()) {
			_filters.get(key).append(key, res);
		}
		return res;
	}

	/**
	 * Unlike setDefault, this resets every filter, including invisible ones, before applying the
	 * Bundle. Keys missing from the Bundle therefore end up at their defaults.
	 */
	public void setBundle(Bundle bundle) {

		for (IFilter filter : _filters.values()) {
			filter.setDefault();
		}

		restoreFromBundle(bundle);
	}

	/**
	 * State is persisted only when isChanged is true and getSavingKey is not null. With the
	 * default getSavingKey, which returns null, nothing is saved.
	 */
	public final void saveState() {
		if (isChanged()) {

			String savingKey = getSavingKey();
			if (savingKey != null) {
				saveFilter(saveToJson());
			}
		}
	}

	/**
	 * A visible drag-and-drop filter goes to the drawer unless it is both marked quick and fits
	 * into the quick area. getQuickFilters takes exactly those excluded filters, and filters that
	 * are not drag-and-drop appear in neither list.
	 */
	public List<IFilter> getDrawerFilters() {
		List<IFilter> res = new ArrayList<IFilter>();
		for (IFilter IFilter : _filters.values()) {
			if (IFilter.isVisible()
					&& IFilter instanceof IDragAndDropable
					&& !(((IDragAndDropable) IFilter).isQuickFilter() && ((IDragAndDropable) IFilter)
							.isFitToQuick())) {
				res.add(IFilter);
			}
		}
		return res;
	}

	public List<IFilter> getQuickFilters() {
		List<IFilter> res = new ArrayList<IFilter>();
		for (IFilter IFilter : _filters.values()) {
			if (IFilter.isVisible() && IFilter instanceof IDragAndDropable
					&& ((IDragAndDropable) IFilter).isQuickFilter()
					&& ((IDragAndDropable) IFilter).isFitToQuick()) {
				res.add(IFilter);
			}
		}
		return res;
	}

	/**
	 * Every visible filter is cast to Filter to check its reverse flag.
	 */
	public LinkedHashMap<String, IFilter> getReverseFilters() {
		LinkedHashMap<String, IFilter> res = new LinkedHashMap<String, IFilter>();
		for (Map.Entry<String, IFilter> entry : _filters.entrySet()) {
			IFilter IFilter = entry.getValue();
			if (IFilter.isVisible()
					&& ((Filter) IFilter).isReverseFilter()) {
				res.put(entry.getKey(), IFilter);
			}
		}
		return res;
	}

	public boolean hasVisibleFilters() {
		for (IFilter filter : getFilters().values()) {
			if (filter.isVisible()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The other composite's map object itself is taken, not a copy, so filters added later through
	 * either composite appear in both.
	 */
	protected void addAll(CompositeFilter filters) {
		_filters = filters.getFilters();
	}

	private LinkedHashMap<String, IFilter> getFilters() {
		return _filters;
	}

	public void fitToQuickForAll() {
		for (IFilter it : _filters.values()) {
			if (it instanceof IDragAndDropable) {
				((IDragAndDropable) it).setFitToQuick(true);
			}
		}
	}

	/**
	 * The returned key set is a live view of the map.
	 */
	public Set<String> getKeys() {
		return _filters.keySet();
	}
}
