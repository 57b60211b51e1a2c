/*
 * Keeps two-operand arithmetic state for a number pad: the watched editor text is the current
 * operand, and an accumulator plus a pending operation hold the rest. An operation key stores the
 * typed number or first applies the pending operation. Each replacement of the accumulator
 * notifies observers, which may write it back into the editor and so into the current operand.
 */
package ru.pelraro.android.optimum.baseui.numpad;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.Observable;

import ru.pelraro.android.optimum.common.util.Convert;

public class Calculator extends Observable implements TextWatcher, Parcelable
{
	private Operation _action;
	private double _current;

	/**
	 * True from an operation key until the next text change; while true, another operation key
	 * only swaps the pending operation without computing.
	 */
	private boolean _expectNumber;

	private Double _value;

	public static final Parcelable.Creator<Calculator> CREATOR
	= new Parcelable.Creator<Calculator>() {
		public Calculator createFromParcel(Parcel in) {
			return new Calculator(in);
		}

		public Calculator[] newArray(int size) {
			return new Calculator[size];
		}
	};

	/**
	 * Fields are read in the order writeToParcel writes them; the value is read only when the
	 * preceding flag says it was written, since a null value is not written at all.
	 */
	private Calculator(Parcel in) {
		int actionOrdinal = in.readInt();
		_action = Operation.toOperation(actionOrdinal);
		_current = in.readDouble();
		_expectNumber = in.readInt() > 0;
		if(in.readInt() != 0)
		_value = in.readDouble();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// -1 matches no ordinal, so toOperation turns it back into null.
		int actionOrdinal = _action == null ? -1 : _action.ordinal();
		dest.writeInt(actionOrdinal);
		dest.writeDouble(_current);
		dest.writeInt(_expectNumber ? 1 : 0);
		dest.writeInt(_value != null ? 1 : 0);
		if(_value != null)
		dest.writeDouble(_value);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static enum Operation {
		Add {
			@Override
			double execute(double v1, double v2) { return v1+v2; }
			@Override
			String sign() { return "+"; }
		}, Substract {
			@Override
			double execute(double v1, double v2) { return v1-v2; }
			@Override
			String sign() { return "-"; }
		}, Multiply {
			@Override
			double execute(double v1, double v2) { return v1*v2; }
			@Override
			String sign() { return "*"; }
		}, Divide {
			@Override
			double execute(double v1, double v2) { return v2 == 0 ? 0 : v1/v2; }
			@Override
			String sign() { return "/"; }
		};

		abstract double execute(double v1, double v2);
		abstract String sign();

		public static Operation toOperation(int value) {
			for(Operation o : Operation.values())
				if(o.ordinal() == value)
					return o;
			return null;
		}
	}

	public Calculator() {
	}

	public void setOperation(Operation action) {
		// Example: typing 5 then Add stores 5 here; typing 3 then Multiply skips this because Add
		// is pending, and result() below makes the accumulator 8.
		if(_action == null && (_value == null || !_expectNumber))
			_value = _current;

		if(!_expectNumber)
			result();

		_action = action;
		_expectNumber = true;
	}

	public void reset() {
		assign(null);
	}

	public Double result() {
		if(_action != null && _value != null)
			assign(_action.execute(_value, _current));
		return _value;
	}

	/**
	 * Every replacement also drops the pending operation before observers run, so an observer
	 * calling result() just reads the stored value.
	 */
	private void assign(Double value) {
		_value = value;
		_action = null;

		setChanged();
		notifyObservers();
		clearChanged();
	}

	@Override
	public void afterTextChanged(Editable s) {
		_current = Convert.toDouble(s.toString());
		_expectNumber = false;
	}

	public void setValue(double value)
	{
		assign(value);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
