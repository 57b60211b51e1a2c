package ru.pelraro.android.optimum.printing.printing.storage;

import android.annotation.SuppressLint;

import java.math.BigDecimal;
import java.util.HashMap;

import ru.pelraro.android.optimum.printing.printing.form.IForm;
import ru.pelraro.android.optimum.printing.printing.form.ObjectType;
import ru.pelraro.android.optimum.printing.printing.storage.Value.Type;

@SuppressLint("DefaultLocale")
public class VariableStorage
{
    public static final int INVALID_INDEX = -1;

    /**
     * Rounding policy applied to fractional sums in getSum.
     */
    private IMathRounder _mathRounder;
	
	/**
	 * Must not be null; the constructor rejects null.
	 */
	protected HashMap<ObjectType, IStorage> _storages = null;
	
	protected HashMap<SumDescriptor, BigDecimal> _sums = new HashMap<SumDescriptor, BigDecimal>();

    /**
     * Construct an instance of the {@link VariableStorage}
     * and initializes it with based on the supplied storages.
     * @param storages
     * 		storage to initialize
     * @param mathRounder
     *      the implementation of the {@link IMathRounder}
     *      that defining rounding policy of numeric values.
     */
    public VariableStorage(HashMap<ObjectType, IStorage> storages, IMathRounder mathRounder)
    {
    	if (storages == null)
    	{
    		throw new NullPointerException();
    	}
    	_storages = storages;
        _mathRounder = mathRounder;
    }
    
    /**
     * Get sum of the table column 
     * @param form
     * 		parent form
     * @param expression
     * 		summated expression
     * @param column
     * 		summated column index
     * @return
     * 		sum of the summated expressions
     */
    public Value getSumAll(IForm form, String expression, int column)
    {
    	return getSum(form, expression, column, 0, Integer.MAX_VALUE);
    }
    
    /**
     * Get sum of the table column 
     * @param form
     * 		parent form
     * @param expression
     * 		summated expression
     * @param column
     * 		summated column index
     * @param from
     * 		first row to include
     * @param to
     * 		row to stop before (exclusive)
     * @return
     * 		sum of the summated expressions
     */
	public Value getSum(IForm form, String expression, int column, int from, int to)
    {
    	BigDecimal sum = new BigDecimal(0);

        SumDescriptor desc = new SumDescriptor(expression, column, from, to);

        //try to find row-1 value
        SumDescriptor prevDesc = new SumDescriptor(expression, column, from, to-1);

        // The cache is keyed by expression, column and row range, so a repeated request returns
        // the stored total without re-evaluating rows.
        BigDecimal value = _sums.get(desc);
        if (value == null)
        {
            // A cached total for the range ending one row earlier lets only the last row be added,
            // e.g. rows 0..4 reuse the sum of 0..3 and then evaluate row 3 only.
            BigDecimal prevValue = _sums.get(prevDesc);
            int runFrom = from;
            if (prevValue != null)
            {
                sum = sum.add(prevValue);
                //row-1 is present in hashtable so we need only the last line
                runFrom = prevDesc.getEnd();
                //remove row-1 because it will not be more used.
                _sums.remove(prevDesc);
            }

            //summating from zero or last found.
            for(int i = runFrom; i < to; i++)
            {
                String strVal;
                // Running past the last row ends the loop through IndexOutOfBoundsException, which
                // is why getSumAll can pass Integer.MAX_VALUE as the end.
                try {
                    strVal = form.evaluateExpression(expression, column, i);
                    try {
                        // Decimal commas are turned into points so that "1,5" parses as 1.5; a
                        // cell that still fails to parse is skipped and adds nothing.
                        strVal = strVal.replaceAll(",", ".");
                        BigDecimal bigDecVal = new BigDecimal(strVal);
                        sum = sum.add(bigDecVal);
                    }catch (NumberFormatException ex)
                    {
                        continue;
                    }
                }catch (java.lang.IndexOutOfBoundsException e) {
                    break;
                }
            }
        }else
        {
            sum = sum.add(value);
        }

        //store out results
        _sums.put(desc, sum);

        // A sum with a fraction goes through the rounder as Double, otherwise it is returned as
        // Integer; sums beyond int range also take the Double branch.
        if (sum.compareTo(new BigDecimal(sum.intValue())) != 0) {
            return new Value(Type.Double, _mathRounder.round(sum.doubleValue()));
        } else {
            return new Value(Type.Integer, sum.intValue());
        }
    }

	/**
	 * Checking existing data by data for given index
	 *
	 * @param key
	 * 		storage mapping variable name
	 * @param valueHint
	 *      preferred type of the value
	 * @param columnIndex
	 * 		column row index
	 * @param itemCode
	 * 		id or local id of data if column row index is ambiguous
	 */
    public boolean hasDataForIndex(String key, Type valueHint, int columnIndex, int itemCode)
    {
    	// Row presence only counts for table storages, and only when the row index is below the
    	// row count reported for itemCode.
    	if (columnIndex == INVALID_INDEX)
    	{
    		return false;
    	}

    	Variable eval = Variable.create(key);
        if (eval != null)
        {
        	ObjectType objType = eval.getTypeObject();
            IStorage storage = _storages.get(objType);
            if (storage instanceof IStorageTable && columnIndex < ((IStorageTable) storage).getRowCount(itemCode))
            {
            	return true;
            }
        }

    	return false;
    }

    /**
     * Get the stored variable based on this object id 
     * @param key
     * 		storage mapping variable name
     * @param valueHint
     * 		preferred type of the value
     * @param columnIndex
     * 		column row index
     * @param itemCode
     * 		id or local id of data if column row index is ambiguous
     * @return
     * 		variable value if one present or an empty string otherwise
     * @throws java.lang.IndexOutOfBoundsException 
     * 		if itemCode if part of variable expression but data does not present
     */
    public Value getVariable(String key, Type valueHint, int columnIndex, int itemCode) throws IndexOutOfBoundsException
    {
        Value var = null;
        Variable eval = Variable.create(key);
        if (eval != null)
        {	
        	ObjectType objType = eval.getTypeObject();
            IStorage storage = _storages.get(objType);

            if (storage instanceof IStorageTable)
            {
            	IStorageTable tableStrorage = (IStorageTable) storage;
            	// Without an item code the table is read as a whole; an unresolved name comes back
            	// as the key text plus the hint's character instead of an empty value.
            	if (itemCode == INVALID_INDEX)
            	{
    	            var = tableStrorage.getValue(eval.getName(), valueHint);
    	            if (var == null)
    	            {
                        String str;
                        if (valueHint != null)
                        {
                            str = key + valueHint.character;
                        }else
                        {
                            str = key;
                        }

    		            var = new Value(Type.String, str);
    	            }
            	}else
            	{
            		var = tableStrorage.getValue(eval.getName(), valueHint, columnIndex, itemCode);
            	}
            } else if (itemCode <= 0) 
            {
            	if (storage != null)
            		var = storage.getValue(eval.getName(), valueHint);	
            } else {
            	if (itemCode > 0)
            	{
            		throw new IndexOutOfBoundsException();
            	}
            }
        }
        
        //if null replace with String.Empty
        if (var == null)
        {
            var = new Value(Type.String, new String(""));
        }
        
        return var;
    }
    
    /**
     * Get the stored variable without object id
     * @param key
     * 		storage mapping variable name
     * @param valueHint
     * 		preferred type of the value
     * @return
     * 		variable value if one present or an empty string otherwise
     */
    public Value getVariable(String key, Type valueHint)
    {
    	return getVariable(key, valueHint, INVALID_INDEX, INVALID_INDEX);
    }

    /**
     * Matching uses the first ObjectType whose name occurs anywhere in the text, so enum order
     * decides when several names occur.
     */
    protected ObjectType getStorageType(String recepient)
    {
        if (recepient == null)
        {
            return null;
        }

        //try to find Type name in variable name...
        for (ObjectType type : ObjectType.values())
        {
            if (recepient.contains(type.name()))
            {
                return type;
            }
        }

        //in case of variable name has no type in name, return Item
        return ObjectType.Item;
    }

    /**
     * @return The current implementation of the {@link IMathRounder} interface.
     */
    public IMathRounder getMathRounder() {
        return _mathRounder;
    }
}
