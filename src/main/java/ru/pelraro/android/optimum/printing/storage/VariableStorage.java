package ru.pelraro.android.optimum.printing.storage;

import android.annotation.SuppressLint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.printing.form.IForm;
import ru.pelraro.android.optimum.printing.form.ObjectType;

@SuppressLint("DefaultLocale")
public class VariableStorage {
	
	public static final int INVALID_INDEX = -1;
	
	private String _warehouse = null;
	protected HashMap<ObjectType, IStorage> _storages = null;
	
	/**
	 * Additional storage needed for 'sum' parts in a doc or catalog template 
	 */
	protected HashMap<SumDescriptor, BigDecimal> _sums = new HashMap<SumDescriptor, BigDecimal>();
	
	public VariableStorage(HashMap<ObjectType, IStorage> storage) {
		if (storage == null)
			throw new NullPointerException();
		_storages = storage;
	}
	
	/**
	 * Returns sum of values of specified expression for specified table with intermediate results caching
	 * @param form is the form is being formatted. it might return evaluated expression
	 * @param expression is the expression whose results are summarized
	 * @param tabId is the table id
	 * @return the sum of expressions
	 */
	public Value getSumAll(IForm form, String expression, int tabId) {
		// Integer.MAX_VALUE as the end relies on evaluateExpression throwing
		// IndexOutOfBoundsException past the last row.
		return getSum(form, expression, tabId, 0, Integer.MAX_VALUE);
	}
	
	/**
	 * Returns sum of values of specified expression for specified table with intermediate results caching.<br>
	 * Values between fStart and fEnd excluding fEnd.<br>
	 * It saves intermediate results in the _sums,
	 * 		so when you request the same sum with the same start and an end greater by one,
	 * 		it will compute only the missing part, and add to the cached section.
	 * @param form is the form is being formatted. it might return evaluated expression
	 * @param expression is the expression whose results are summarized
	 * @param tabId is the table id
	 * @param fStart is the start of range to compute (including this entry)
	 * @param fEnd is the end of range to compute (excluding this entry)
	 * @return the sum of expressions
	 */
	public Value getSum(IForm form, String expression, int tabId, int fStart, int fEnd) {
		BigDecimal sum = new BigDecimal(0);
		
		SumDescriptor sd = new SumDescriptor(expression, tabId, fStart, fEnd);
		BigDecimal retsum = _sums.get(sd);
		// Sums are cached per expression, table and range; a repeat request returns the cached
		// total without evaluation.
		if (retsum != null) {		// if the requested range is already cached then return this
			sum = sum.add(retsum);		// return it!
		} else {
			// look for a partial match. if found use it to get the current sum more quickly
			SumDescriptor partial = new SumDescriptor(expression, tabId, fStart, fEnd - 1);
			BigDecimal value = _sums.get(partial);
			if (value != null) {
				sum = sum.add(value);
				fStart = partial.getEnd();
				
				// remove partial match
				_sums.remove(partial);
			}
			
			for (int i = fStart; i < fEnd; i++) {
				try {
					String s = form.evaluateExpression(expression, tabId, i);
					try {
						// Commas are treated as decimal points; values that still do not parse are
						// skipped.
						s = s.replaceAll(",", ".");
						BigDecimal v = new BigDecimal(s);
						sum = sum.add(v);
					} catch (NumberFormatException e) {
					}
					
				} catch (IndexOutOfBoundsException e) {
					// The first row past the table end stops summing.
					break;
				}
			}
		}
		
		// Cache entries are never evicted except the partial one replaced above.
		_sums.put(sd, sum);		// put always to be up-to-date

		// return proper value type
		return  (sum.doubleValue() != sum.intValue())
				? new Value(Value.Type.Quantity, sum.doubleValue())
				: new Value(Value.Type.Integer, sum.intValue());
	}
	
	/**
	 * Checks whether the storage has data for table variable on specified row
	 * @param variable is the expression containing table variable
	 * @param varType is a type of variable value
	 * @param rowIndex is a number of row in table
	 * @param tabId is the table identity in Form
	 * @return true if the variable's storage is a table one and rowIndex is less than its row count
	 */
	public boolean hasDataForIndex(String variable, Value.Type varType, int rowIndex, int tabId) {
		boolean res = false;
		if (rowIndex != INVALID_INDEX) {
			Variable var = Variable.create(variable);
			if (var != null) {
				IStorage storage = _storages.get(var.getTypeObject());
				if (storage instanceof IStorageTable) {
					IStorageTable tableStorage = (IStorageTable) storage;
					res = (rowIndex < tableStorage.getRowCount(tabId));
				}
			}
		}
		
		return res;
	}
	
	/**
	 * @param vtype is a type of value
	 * @param rowIndex -1 reads the value without a row
	 * @throws IndexOutOfBoundsException
	 */
	public Value getVariable(String variable, Value.Type vtype, int tabId, int rowIndex) throws IndexOutOfBoundsException {
		
		Value value = null;
		
		Variable var = Variable.create(variable);
		if (var != null) {	// got an variable									
			IStorage storage = _storages.get(var.getTypeObject());
			if (storage instanceof IStorageTable) {
				IStorageTable tableStorage = (IStorageTable) storage;
				// Row -1 reads a table storage without a row; an unknown name is echoed back as
				// text with its type letter so it stays visible in the output.
				if (rowIndex == INVALID_INDEX) {
					value = tableStorage.getValue(var.getName(), vtype);
					if (value == null) {
						// unknown variable is returned as is
						String s = variable;
						if (vtype != null)
							s += vtype.character;
						
						value = new Value(Value.Type.String, s);
						return value;
					}
				}
				else
					value = tableStorage.getValue(var.getName(), vtype, tabId, rowIndex);
			}
			else if (rowIndex <= 0) {
				if (storage != null)
					value = storage.getValue(var.getName(), vtype);
				else if (var.getTypeObject() == ObjectType.Other) {
					value = getOtherValue(var);
					return value;
				}
					
			}
			else if (rowIndex > 0) {	// if storage is non-table one requires valid index 0 only
				throw new IndexOutOfBoundsException();
			}
		}
			
		if (value == null) {
			value = new Value(Value.Type.String, new String());
		}

		return value;

	}
	
	private Value getOtherValue(Variable var) {
		
		Value value = null;
		
		String name = var.getName();
		if (name.equals(Other.CurrentTime.name())) {
			Calendar cal = Calendar.getInstance();
			// Time is day.month.two-digit-year hours:minutes:seconds in the device time zone.
			String time = String.format("%td.%tm.%ty %tH:%tM:%tS", cal, cal, cal, cal, cal, cal);
			value = new Value(Value.Type.String, time);			
		}
		else if (name.equals(Other.CurrentDate.name())) {
			Calendar cal = Calendar.getInstance();
			String date = String.format("%td.%tm.%ty", cal, cal, cal);
			value = new Value(Value.Type.String, date);
		}
		else if (name.equals(Other.TAgentVanName.name())) {
			value = new Value(Value.Type.String, getAgentID());
		}
		else if(name.equals(Other.MainStoreName.name())) {
			ArrayList<String> stores = PersistentFacade.getInstance().getCollection(String.class, DbOperations.getMainStore());
			String mainStore = "";
			if(stores != null && stores.size() > 0) {
				mainStore = stores.get(0);
			}
			
			value = new Value(Value.Type.String, mainStore);
		}
		else {
			value = new Value(Value.Type.String, new String());
		}
		
		return value;
	}
	
	public Value getVariable(String variable, Value.Type vtype) {
		return getVariable(variable, vtype, -1, -1);
	}
	
	protected ObjectType getStorageType(String name) {
		ObjectType result = null;
		if (name != null) {
			for (ObjectType type : ObjectType.values()) {
				// The first ObjectType name contained anywhere in the name wins; no match defaults
				// to Item, while null gives null.
				if (name.contains(type.name())) {
					result = type;
					break;
				}
			}
			
			if (result == null)
				result = ObjectType.Item;
		}
		
		return result;
	}
	
	protected String getAgentID() {
		// The warehouse name is looked up once and cached for the life of this storage.
		if (_warehouse == null) {
			_warehouse = Persons.getAgentVanWarehouse().name();
		}

		return _warehouse;
	}
}
