/*
 * Groups child filters and forwards value, default, emptiness and state calls to each child in
 * list order. Its value is a list holding each child's value at the matching index, and setValue
 * consumes such a list by the same index. A snapshot taken by setUnchanged or saveInstance lets
 * isChanged compare against an earlier value and restoreInstance return to it. setPositionChanged
 * marks a reorder until the next setUnchanged. The drawer and quick lists split drag-and-drop
 * children by their quick flags.
 */
package ru.pelraro.android.optimum.logic.filters;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.IChangeable;
import ru.pelraro.android.optimum.core.filters.base.IDragAndDropable;
import ru.pelraro.android.optimum.logic.common.IEnumerator;

public class CompositeFilter implements IFilter, ICompositeFilter, IChangeable {
	private List<IFilter> _filters;
	private ArrayList<Object> _momento;
	protected ArrayList<Object> _values;
	private boolean isPositionChanged=false;
	
	public CompositeFilter(){
		_filters = new ArrayList<IFilter>();
	}
	
	/**
	 * Uses the other composite's list itself rather than a copy, so adding or removing a child
	 * through either one affects both.
	 */
	public CompositeFilter(CompositeFilter filter){
		_filters = filter.filters();
	}
	
	@Override
	public void accept(IEnumerator enumerator) {
		enumerator.enumerate((ICompositeFilter)this);
	}
	public void setPositionChanged(){
		isPositionChanged=true;
	}
	
	protected final <T extends IFilter> T getFilterAt(int index) {
		return (T) _filters.get(index);
	}
	
	@Override
	public String name() {
		return toString();
	}


	@Override
	@SuppressWarnings("unchecked")
	public ArrayList<Object> getValue() {
		ArrayList<Object> values = new ArrayList<Object>();
		for (IFilter f : _filters) {
			values.add(f.getValue());
		}
		return values;
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void setValue(Object value) {
		
		// The list must hold at least as many entries as there are children; entry i goes to child
		// i.
		if(value instanceof ArrayList<?>){
			ArrayList<Object> values = (ArrayList<Object>) value;
			int filtersCount = _filters.size();
			
			for (int i = 0; i < filtersCount; i++) {
				_filters.get(i).setValue(values.get(i));
				// When setting a child changes the number of children, the count is refreshed and
				// i is reset to 0, so after the increment the loop continues from index 1.
				if (_filters.size() != filtersCount) {
					i = 0;
					filtersCount = _filters.size();
				}
			}
		}
	}

	
	public void addFilter(IFilter filter) {
		_filters.add(filter);
	}
	public final void removeFilter(IFilter filter) {
		_filters.remove(filter);
	}
	
	
	@Override
	public boolean isDefault() {
		for (IFilter f : _filters) {
			if (!f.isDefault()) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public boolean setDefault() {
		boolean dataWasChanged = false;
		int filtersCount = _filters.size();
		for (int i = 0; i < filtersCount; i++) {
			// Only children that report a change can trigger the recount. The result is true when
			// at least one child reported a change.
			if (_filters.get(i).setDefault()) {
				if (_filters.size() != filtersCount) {
					i = 0;
					filtersCount = _filters.size();
				}
				dataWasChanged = true;
			}
		}
		return dataWasChanged;
	}
	
	
	@Override
	public List<IFilter> filters() {
		return _filters;
	}
	
	
	@Override
	public boolean isEmpty() {
		for (IFilter f : _filters) {
			if (!f.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isChanged() {
		// Reports a change when a reorder was marked, or when no snapshot exists (for example
		// after acceptInstance), or when the current value list differs element by element from
		// the snapshot.
		return isPositionChanged || (_momento == null) || !(_momento.equals(getValue()));
	}

	@Override
	public void setUnchanged() {
		// Fills _values and takes the snapshot isChanged compares against.
		_values = getValue();
		_momento = getValue();
		isPositionChanged = false;
	}
	
	@Override
	public void saveState(StringBuilder sb) {
		for (IFilter f : _filters) {
			f.saveState(sb);
		}
	}
	
	@Override
	public boolean loadState(StringBuilder sb) {
		// Null or empty input leaves every child untouched and counts as success.
		if ((sb == null) || (sb.length() == 0)) {
			return true;
		}
		
		try {
			int filtersCount = _filters.size();
			
			for (int i = 0; i < filtersCount; i++) {
				// All children read from the same builder in list order; the first child that
				// reports failure ends the load with false.
				if (!_filters.get(i).loadState(sb)) {
					return false;
				}
				if (_filters.size() != filtersCount) {
					i = 0;
					filtersCount = _filters.size();
				}
			}
			
			return true;
		} catch (Exception e) {
			Logger.warn("Logger", String.format("Cannot parse filter's state: %s", sb == null ? "null" : sb.toString()), e);
		}
		
		return false;
	}

	
	public void saveInstance(){
		_momento=getValue();
	}
	public void restoreInstance(){
		if(_momento!=null){
			setValue(_momento);
		}
	}

	public void acceptInstance(){
		_momento=null;
	}
	
	public Bundle getBundle(){
		Bundle bundle=new Bundle();

		return bundle;
	}
	
	public void saveState(){
	}
	
	/**
	 * Children that do not implement the drag-and-drop interface appear in neither list. The
	 * others go to the drawer unless they are both quick and fit to quick, which is the quick
	 * list's condition.
	 */
	public List<IFilter> getDrawerFilters() {
		List<IFilter>filters=new ArrayList<IFilter>();
		for(IFilter f:_filters){
			if(f instanceof IDragAndDropable){
				IDragAndDropable dad=(IDragAndDropable)f;
				if(!(dad.isQuickFilter()&&dad.isFitToQuick())){
					filters.add(f);
				}
			}
		}
		return filters;
	}
	public List<IFilter> getQuickFilters(){
		List<IFilter>filters=new ArrayList<IFilter>();
		for(IFilter f:_filters){
			if(f instanceof IDragAndDropable){
				IDragAndDropable dad=(IDragAndDropable)f;
				if(dad.isQuickFilter()&&dad.isFitToQuick()){
					filters.add(f);
				}
			}
		}
		return filters;
	}
	public void fitToQuickForAll(){
		for(IFilter f:_filters){
			if(f instanceof IDragAndDropable){
				IDragAndDropable dad=(IDragAndDropable)f;
				dad.setFitToQuick(true);
			}
		}
		
	}
}
