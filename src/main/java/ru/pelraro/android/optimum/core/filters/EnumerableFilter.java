/*
 * Single-choice filter over a list of IValue, where the chosen value lives in _current and falls
 * back to the first list entry. setValue accepts an IValue from the list or a numeric index. State
 * is saved as a position prefix plus "id=name;" and is restored by id.
 */
package ru.pelraro.android.optimum.core.filters;

import java.util.List;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.core.fragments.filter.FilterEnumerableFragment;
import ru.pelraro.android.optimum.logic.filters.EnumerablesList;
import ru.pelraro.android.optimum.logic.filters.Type;

/**
 * Class for enumerables filter.
 * 
 */
public class EnumerableFilter extends AbsEnumerableFilter{

	private final static String KEY_DELIMITER = "=";
	
	/**
	 * Null means nothing was chosen explicitly, so getValue returns the first entry.
	 */
	private IValue _current = null;
		
	public EnumerableFilter(String name, List<? extends IValue> values,
			boolean firstValueAsDefault) {
		super(name, (List) values, firstValueAsDefault);
		if( firstValueAsDefault && values.size() > 0 ){
			_current = values.get(0);
		}
	}
	
	/**
	 * Leaves _current null, so getValue falls back to the list's first entry.
	 */
	public EnumerableFilter(String name, EnumerablesList values){
		super(name, values, true);
	}
	
	@Deprecated
	public final void setContent(List<? extends IValue> content){
		List<IValue> values = getValues();
		if(values instanceof EnumerablesList){
			EnumerablesList enumerables = (EnumerablesList)values;
			enumerables.setContent(content);
		}
		
		setDefault();
	}
	
	@Override
	public IValue getValue() {
		return _current == null
				? getValues() == null || getValues().isEmpty()
					? null
					: getValues().get(0)
				: _current;
	}

	@Override
	public void setValue(Object value) {
		
		// An IValue that is not in the list is ignored and leaves _current unchanged, but
		// super.setValue still runs.
		if( value instanceof IValue ){
			if( getValues().contains(value) ){
				_current = (IValue)value;
			}			
		}
		else{
			int index = -1;
			// A Double is truncated, so 2.7 selects index 2. An out-of-range index or any other
			// type leaves the selection as it was.
			if( value instanceof Double ){
				index = ((Double)value).intValue();
			}
			if( value instanceof Integer ){
				index = ((Integer)value).intValue();
			}
			
			List<IValue> values = getValues();
			if( index >= 0 && index < values.size() ){
				_current = values.get(index);
			}
		}
		
		super.setValue(value);
	}

	@Override
	public final boolean setDefault() {
		boolean changed = false;
		// Assumes a non-empty list, because it selects get(0).
		if (!isDefault()){
			setValue(getValues().get(0));
			changed = true;
		}
		
		return changed;
	}
	
	@Override
	public boolean isDefault() {
		// Always false when the first value is not the default.
		return isFirstValueAsDefault() && (
				_current == null ||
				getValues().indexOf(_current) == 0);			
	}

	@Override
	public void saveState(StringBuilder sb) {		
		// For a value with id 7 and name "Main" this appends the position prefix and then
		// "7=Main;".
		saveFilterPosition(sb);
		
		IValue v = getValue();
		
		sb.append(v.id());
		sb.append(KEY_DELIMITER);
		sb.append(v.name());
		
		sb.append(";");
	}
	
	/**
	 * Returns false only when there is no '='. A non-numeric id still returns true but selects
	 * nothing, and an id not in the list keeps the default.
	 */
	private boolean loadCurrent(String value){
		int pos = value.indexOf(KEY_DELIMITER);
		if( pos == -1 ){
			return false;
		}
		else{
			String s = value.substring(0, pos);
			int id = 0;
			try{
				id = Integer.parseInt(s);
			}
			catch(NumberFormatException e){
				return true;
			}
			
			IValue v = CollectionUtil.find(getValues(), id);
			if( v != null ){
				setValue(v);
			}
			
			return true;
		}
	}
	
	@Override
	public boolean loadState(StringBuilder sb){
		boolean result = false;
		
		setDefault();
		
		int pos = sb.indexOf(";");
		if( pos >= 0 ){
			String value = sb.substring(0, pos);
			sb.delete(0, pos + 1);
			
			if( value.length() == 0 ){
				result = true;
			}
			else{
				value = restoreFilterPosition(value);

				if (!loadCurrent(value)){
					Logger.error("EnumerableFilter", "FAILED loadFrom("
							+ sb + ")");
				} else{
					result = true;
				}
			}
		}
				
		return result;		
	}
	
	@Override
	public String getValueString() {
		return getValue().toString();
	}

	@Override
	public FilterEnumerableFragment createFilterFragment() {
		return FilterEnumerableFragment.newInstance(this);
	}
	
	@Override
	public Type type(){
		return Type.EnumerableFilter;
	}
}
