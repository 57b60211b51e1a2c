/*
 * Holds the state behind the filter screen. It takes a filter and a catalog builder from the
 * incoming DataContainer, records the filter's value, and exposes each sub-filter as a list row.
 * Selecting a row acts by filter type: items filters open the catalog state, boolean filters
 * toggle in place, and other non-empty filters open a dialog built by getEditor. The enumerable
 * and date chooser contexts both read and write _currentFilter, so handleFilterSelect must run
 * before any editor dialog is built. On goBack, when the explicit-apply preference is on, the
 * recorded value is written back into the filter.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.CollectionUtil;
import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.filters.BooleanFilter;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.filters.DateFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableFilter;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.logic.filters.ItemsFilter;
import ru.pelraro.android.optimum.ui.FilterActivity;
import ru.pelraro.android.optimum.ui.common.IChooserContext;
import ru.pelraro.android.optimum.ui.common.IDateChooserContext;
import ru.pelraro.android.optimum.ui.common.IEditorProvider;
import ru.pelraro.android.optimum.ui.listitems.FilterItem;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.ui.util.Dialogs;

public class FilterDataController extends AbstractState implements IEditorProvider {
	public final static String FILTER = "filter";
	public final static String CATALOG_BUILDER = "catalog_builder";
	
	private IFilter _filter;
	private IFilter _currentFilter;
	private CatalogDataController.ICatalogBuilder _builder = null; 
	
	@Override
	protected Class<? extends Activity> activityClass() {
		return FilterActivity.class;
	}

	@Override
	protected void initState(DataContainer data) {
		_filter = (IFilter) data.get(FILTER);
		// Resets the composite's change state on entry, before its value is recorded.
		if (_filter instanceof CompositeFilter) {
			((CompositeFilter) _filter).setUnchanged();
		}
		// Must run after _filter is assigned; the value it records is what filtersApply writes
		// back on goBack.
		filtersSave();
		_builder = (CatalogDataController.ICatalogBuilder) data.get(CATALOG_BUILDER);
	}
	
	public void filtersSave() {
		if (_filter != null)
			_saved = _filter.getValue();
	}
	
	public void filtersApply() {
		if (_filter != null)
			_filter.setValue(_saved);
	}
	
	@Override
	public void goBack() {
		if (isExplicitApply())
			filtersApply();
		super.goBack();
	}
	
	/**
	 * Value recorded by filtersSave; stays null until initState runs or when no filter was passed.
	 */
	private Object _saved = null;
	
	@Override
	public int getItemCount() {
		return _filter.getFilterCount();
	}
	
	@Override
	public FilterItem getItem(int position) {
		FilterItem item;
		IFilter filter = _filter.getFilter(position);
		
		// Boolean filters render as checkbox rows: an empty name column, the filter name as text,
		// and an on or off icon chosen from the current value.
		if (filter instanceof BooleanFilter) {
			BooleanFilter check = (BooleanFilter) filter;
			int iconId = check.getValue() ?
							R.drawable.btn_check_on
							:
							R.drawable.btn_check_off;
			
			item = new FilterItem("", filter.getName(), !filter.isEmpty(), iconId);
		} else {
			// The "not set" text stays unless the filter is non-empty and holds a non-null value;
			// Date values go through ToString.date and anything else through toString.
			String text = getString(R.string.not_set);
			
			if (!filter.isEmpty()) {
				Object value = filter.getValue();
				if (null != value) {
					if (value instanceof Date) {
						text = ToString.date((Date) value);
					} else { 
						text = value.toString();
					}
				}
			}

			item = new FilterItem(filter.getName(), text, !filter.isEmpty());
		}
		
		return item;		
	}
	
	public IFilter getFilter() {
		return _filter;
	}
	
	public void setDefaultFilter() {
		// The list is redrawn only when setDefault reports that something changed.
		if (_filter.setDefault()) {
			fireListChanged();
		}
	}
	
	public IChooserContext<IValue> enumerableFilterContext() {
		IChooserContext<IValue> cc = new IChooserContext<IValue>() {
			public ArrayList<IValue> items() {
				return (ArrayList<IValue>) _currentFilter.getValues();
			}
			
			// This overload does nothing; a selection arrives through choose(int), which stores
			// the chosen value and redraws the list.
			public void choose(IValue value) {}
			
			public int selection() {
				IValue v = (IValue) _currentFilter.getValue();
				// When nothing is chosen yet, id 0 is looked up in the item list.
				return CollectionUtil.indexOf(items(), v == null ? 0 : v.id());
			}
			
			public void choose(int which) {
				setSelectedFilterValue(which);
			}
			
			public String caption() {
				return _currentFilter.getName();
			}
		};
		
		return cc;
	}
	
	private final void setSelectedFilterValue(Object value) {
		_currentFilter.setValue(value);
		fireListChanged();
	}

	private final Object getSelectedFilterValue() {
		return _currentFilter.getValue();
	}

	private void gotoCatalog() {
		DataContainer data = new DataContainer();
		// The cast holds because handleFilterSelect calls this only after an ItemsFilter
		// instanceof check.
		data.put(ItemsFilter.class, (ItemsFilter) _currentFilter);
		data.put(CATALOG_BUILDER, _builder);
		
		gotoState(CatalogDataController.class, data);
	}
	
	public void handleFilterSelect(int position) {
		_currentFilter = _filter.getFilter(position);
		
		if (_currentFilter instanceof ItemsFilter) {
			gotoCatalog();
		} else if (_currentFilter instanceof BooleanFilter) {
			BooleanFilter checkbox = (BooleanFilter) _currentFilter;
			checkbox.toggle();
			fireListChanged();
		} else {
			// Empty filters of other types open nothing. The row position is passed as the dialog
			// id, but getEditor picks the editor from _currentFilter.
			if (!_currentFilter.isEmpty()) {
				getActivity().showDialog(position);
			}
		}
	}
	
	public IDateChooserContext dateFilterContext() {
		return new IDateChooserContext() {
			public String description() {
				return null;
			}
			
			public Date date() {
				Date date = (Date) getSelectedFilterValue();
				
				// With no value set, the chooser starts at today's date.
				if (null == date )
					date = DateUtil.nowDate();
					
				return date;
			}
			
			public boolean dateOnly() {return true;}
			
			public boolean isUndefinable() {
				// This context is built only when _currentFilter is a DateFilter, so the cast
				// holds.
				return ((DateFilter) _currentFilter).isNullable();
			}
			
			public void choose(Date date) {
				setSelectedFilterValue(date);
			}
		};
	}
	
	public Dialog getEditor(Context context, int id) {
		
		Dialog result = null;
		
		// Filters that are neither enumerable nor date get a null dialog.
		if (_currentFilter instanceof EnumerableFilter)
			result = Dialogs.cancelableSingleChoiceDialog(context, enumerableFilterContext());
		else if (_currentFilter instanceof DateFilter)
			result = Dialogs.datetimeDialog(context, dateFilterContext());
		 
		return result;
	}

	public boolean isExplicitApply() {
		SharedPreferences settings = OptimumApplication.app().getSharedPreferences();
		String key = getString(R.string.pref_key_filter_explicit_apply);
		// Reads false when the preference has never been set.
		return settings.getBoolean(key, false);
	}
}
