/*
 * Holds named filters in the order they were added and keeps their state in three forms: a Bundle
 * snapshot used to tell whether anything changed, a JSON string kept in Options under the
 * subclass's saving key, and values passed in extras. init must run first: createFilters registers
 * filters through addFilter, then restoreValues loads the JSON and applies extras on top.
 * saveInstance, restoreInstance and acceptInstance take, reapply and drop the snapshot. isChanged
 * compares the snapshot with getBundle, and saveState writes to Options only when that reports a
 * change.
 */
package ru.pelraro.android.optimum.core.filters.base;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.common.util.BundleUtils;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.log.Logger;

public abstract class CompositeFilter {
    /**
     * Extras key for a nested Bundle that restoreFromBundle takes as the snapshot.
     */
    public static final String KEY_FILTER_ACCEPTED= "key_filter_accepted";

    /**
     * LinkedHashMap keeps the order of addFilter calls, which sets the order of getBundle, the
     * JSON output and the drawer and quick lists.
     */
    private LinkedHashMap<String, IFilter> _filters = new LinkedHashMap<String, IFilter>();
    /**
     * Snapshot from saveInstance or from extras; null means there is nothing to compare against,
     * so isChanged reports true.
     */
    private Bundle _momento;
    /**
     * Only ever set to true here, so once marked, isChanged reports true for the life of this
     * object.
     */
    private boolean isPositionChanged = false;

    protected CompositeFilter() {}

    /**
     * Filters must exist before restoreValues looks them up by key; a stored key with no
     * registered filter is ignored.
     */
    protected void init(Context context, Bundle extras) {
        createFilters(context);
        restoreValues(extras);
    }

	protected abstract void createFilters(Context context);

    protected void restoreValues(Bundle extras) {
        // Stored JSON is applied first so that values passed in extras override it.
        if (getSavingKey() != null) {
            String json = Options.getInstance().get(getSavingKey(), "");
            loadFromJson(json);
        }
        restoreFromBundle(extras);
    }

    private void restoreFromBundle(Bundle extras) {
        if (extras != null) {
            // The snapshot is replaced only when extras carry one, so an existing snapshot
            // survives extras without it.
            Bundle bfa = extras.getBundle(KEY_FILTER_ACCEPTED);
            if (bfa != null) {
                _momento = bfa;
            }
            // A registered key with a null value resets its filter to default, any other value
            // goes to restore, and an absent key leaves the filter as it is.
            for(String key : _filters.keySet()) {
                if (extras.containsKey(key)) {
                    Object value = extras.get(key);
                    if (value == null) {
                        _filters.get(key).setDefault();
                    } else {
                        _filters.get(key).restore(value);
                    }
                }
            }
        }
    }

    // Отмечает, что порядок элементов изменился
    public void setPositionChanged() {
        isPositionChanged = true;
    }

    /**
     * Добавление фильтра в хранилище.
     * @param key - ключ для фильтра, по которому будет осуществлен доступ к фильтру
     * @param value - фильтр
     */
    public void addFilter(String key, IFilter value) {
        // Reusing a key replaces the filter but keeps that key's original position in the order.
        _filters.put(key, value);
    }

    /**
     * Проверка, находятся ли все фильтры в дефолтных значениях
     * @return TRUE - если все фильтры дефолтные, FALSE - если хотя бы у одного фильтра изменены параметры
     */
    public boolean isDefault() {
        // Stops at the first non-default filter; an empty composite counts as default.
        for(IFilter f : _filters.values()) {
            if (!f.isDefault()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Установка фильтров в исходное состояние
     * @return TRUE - если хотя бы один фильтр сообщил об изменении
     */
    public boolean setDefault() {
        boolean result = false;
        // The loop doesn't stop early, so every filter is reset even after one reports a change.
        for(IFilter f : _filters.values()) {
            if (f.setDefault()) {
                result = true;
            }
        }
        return result;
    }

    @Deprecated
    public List<IFilter> filters() {
        return new ArrayList<IFilter>(_filters.values());
    }

    public boolean isChanged() {
        // Unchanged only when a snapshot exists, no reordering was marked and the current bundle
        // equals it; right after saveInstance this returns false, and after a filter edit or
        // acceptInstance it returns true.
        boolean isNotChanged = _momento != null && !isPositionChanged &&
                BundleUtils.equals(_momento, getBundle());

        return !isNotChanged;
    }

    public String saveToJson() {
        JSONObject json = new JSONObject();
        for (String key : _filters.keySet()) {
            // A filter whose save fails is left out with a warning, and the others are still
            // written.
            Filter filter = (Filter) _filters.get(key);
            if (filter.isRestorable()) {
                try {
                    json.put(key, filter.saveToJson());
                } catch (JSONException e) {
                    Logger.warn("CompositeFilter", "Couldn't save state for filter %s", key);
                }
            }
        }
        return json.toString();
    }

    public void loadFromJson(String data) {
        JSONObject json;
        try {
            // Text that isn't a JSON object leaves every filter with its current values.
            json = new JSONObject(data);
        } catch (JSONException e) {
            Logger.warn("CompositeFilter", "Couldn't restore filter state");
            return;
        }

        for (String key : _filters.keySet()) {
            Filter filter = (Filter) _filters.get(key);
            if (filter.isRestorable()) {
                try {
                    // A restorable filter with no entry of its own is skipped with a warning, so
                    // the others still load.
                    JSONObject filterSavedState = json.getJSONObject(key);
                    filter.loadFromJson(filterSavedState);
                } catch (JSONException e) {
                    Logger.warn("CompositeFilter", "Couldn't restore filter state");
                }
            }
        }
    }

    public void saveInstance() {
        _momento = getBundle();
    }

	public void restoreInstance() {
        // Does nothing when there is no snapshot, since restoreFromBundle ignores null.
        restoreFromBundle(_momento);
    }

    public void acceptInstance() {
        // Dropping the snapshot makes isChanged report true until the next saveInstance.
        _momento = null;
    }

    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        for (String s: _filters.keySet()) {
            // Each filter writes its own value under its key, so two bundles are equal when every
            // filter's value matches.
            _filters.get(s).append(s, bundle);
        }
        return bundle;
    }

    /**
     * Сохранение фильтра в настройках
     */
    public final void saveState() {
        if (isChanged() && (getSavingKey() != null)) {
            Options.getInstance().set(getSavingKey(), saveToJson());
        }
    }

	/**
	 * Переопределяется в наследниках, если настройки фильтра требуется сохранить
	 */
	public String getSavingKey() {
		return null;
	}
	
	/**
	 * Together with getQuickFilters this splits drag-and-drop filters: a filter is quick only when
	 * both flags are true, so one that is quick but not fit goes here; filters without
	 * IDragAndDropable appear in neither list.
	 */
	public List<IFilter> getDrawerFilters() {
        List<IFilter> list = new ArrayList<IFilter>();
        for (IFilter filter : _filters.values()) {
            if (filter instanceof IDragAndDropable) {
                IDragAndDropable dadFilter = (IDragAndDropable) filter;

                if (!dadFilter.isQuickFilter() || !dadFilter.isFitToQuick()) {
                    list.add(filter);
                }
            }
        }
        return list;
    }

    public List<IFilter> getQuickFilters() {
        List<IFilter> list = new ArrayList<IFilter>();
        for (IFilter filter : _filters.values()) {
            if (filter instanceof IDragAndDropable) {
                IDragAndDropable dadFilter = (IDragAndDropable) filter;

                if (dadFilter.isQuickFilter() && dadFilter.isFitToQuick()) {
                    list.add(filter);
                }
            }
        }
        return list;
    }

    public void fitToQuickForAll() {
        for (IFilter filter : _filters.values()) {
            // With every filter marked fit, each one whose quick flag is set moves to the quick
            // list.
            if (filter instanceof IDragAndDropable) {
                ((IDragAndDropable)filter).setFitToQuick(true);
            }
        }
    }

    public Bundle getAcceptedBundle() {
        return _momento;
    }

    public Set<String> getKeys() {
        // Returns the map's live key view, so removing a key through it also removes the filter.
        return _filters.keySet();
    }

    protected void addAll(CompositeFilter filters) {
        // Takes the other composite's map object itself, so this one's filters are dropped and
        // both composites share one map from then on.
        _filters = filters.getFilters();
    }

    private LinkedHashMap<String, IFilter> getFilters() {
        return _filters;
    }
}
