/*
 * Holds the state of a chain calculator fed by a text field. As a TextWatcher it turns each edit
 * into the current operand. setOperation folds that operand into the accumulated value with the
 * pending operation, and result() applies the last pending one. Every assignment of the
 * accumulated value notifies observers, and the whole state can be written to and restored from a
 * Parcel.
 */
package ru.pelraro.android.optimum.ui.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.Observable;

import ru.pelraro.android.optimum.common.Convert;

public class Calculator extends Observable implements TextWatcher, Parcelable {
	public static final Parcelable.Creator<Calculator> CREATOR = new Parcelable.Creator<Calculator>() {
        public Calculator createFromParcel(Parcel in) {
            return new Calculator(in);
        }

        public Calculator[] newArray(int size) {
            return new Calculator[size];
        }
    };
    
    private Calculator(Parcel in) {
    	_action = Operation.toOperation(in.readInt());
    	_current = in.readDouble();
    	_expectNumber = in.readInt() > 0;
    	// The accumulated value is written only when non-null, so it is read only when the
    	// preceding flag says it was written.
    	if (in.readInt() != 0)
    		_value = in.readDouble();
    }
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in the exact order the Parcel constructor reads them; -1 marks no
		// pending operation and maps back to null in toOperation.
		dest.writeInt(_action == null ? -1 : _action.ordinal());
		dest.writeDouble(_current);
		dest.writeInt(_expectNumber ? 1 : 0);
		dest.writeInt(_value != null ? 1 : 0);
		if (_value != null)
			dest.writeDouble(_value);
	}
	
    public Calculator() {
	}

    public enum Operation {
    	Add {
    		double execute(double v1, double v2) {
    			return v1+v2;
    		}    		
    	},
    	Substract {
    		double execute(double v1, double v2) {
    			return v1-v2;
    		}    		
    	},
    	Multiply {
    		double execute(double v1, double v2) {
    			return v1*v2;
    		}
    	},
    	Divide {
    		double execute(double v1, double v2) {
    			// A zero divisor yields 0.0 instead of an infinite or NaN result.
    			return (v2 != 0.0) ? v1/v2 : 0.0;
    		}    		
    	};
    	
    	abstract double execute(double v1, double v2);
    	
    	/**
    	 * Linear search; any ordinal with no matching constant, such as the -1 written for a
    	 * missing operation, gives null.
    	 */
    	public static Operation toOperation(int ordinal) {
    		for (Operation o : Operation.values()) {
    			if (o.ordinal() == ordinal)
    				return o;
    		}
    		return null;
    	}
    }
    
	/**
	 * Two operations in a row only replace the pending one, because no operand arrived in between.
	 * Example: type 6, Add (value becomes 6), type 4, then Multiply: result() gives 6+4=10 and
	 * Multiply becomes pending.
	 */
	public void setOperation(Operation action) {
    	// With nothing pending, the typed operand seeds the accumulated value; an existing value
    	// is kept if no new number was typed since.
    	if (_action == null && (_value == null || !_expectNumber))
    		_value = _current;

    	if (!_expectNumber)
    		result();

    	_action = action;
    	_expectNumber = true;
    }
    
    public void reset() {
    	assign(null);
    }
    
    public Double result() {
    	if (_action != null && _value != null)
    		assign(_action.execute(_value, _current));
    	return _value;
    }
    
    private void assign(Double value) {
    	_value = value;
    	_action = null;
		// Without setChanged, notifyObservers sends nothing.
		setChanged();
		notifyObservers();
		clearChanged();
    }
    
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		_current = Convert.toDouble(s.toString());
		_expectNumber = false;
	}

    private Operation _action;
    private double _current;
	private boolean _expectNumber;
	private Double _value;

	public void setValue(double value) {
		assign(value);
	}	
}
