/*
 * Holds one printable value together with its declared type. setValue normalises the input: it
 * rounds Doubles, truncates them for Integer, and fills in defaults for null. getInteger,
 * getDouble and toString then convert the stored object according to the declared type. For the
 * String type, getInteger goes through getDouble, which parses toString(). For the Integer type,
 * getDouble goes through getInteger.
 */
package ru.pelraro.android.optimum.printing.storage;

import android.annotation.SuppressLint;

import ru.pelraro.android.optimum.common.MathUtils;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.printing.utils.Utils;

/**
 * Storage of Variable's value.
 *
 */
@SuppressLint("DefaultLocale")
public class Value {

	/**
	 * The character is the letter Variable.getType looks for in a format spec, for example "m" in
	 * "w10m" marks Currency.
	 */
	public enum Type {
		String(100, "s"),
		Quantity(80, "q"),
		Currency(75, "m"),
		Double(50, "d"),
		Integer(25, "i");
		
		public final int width;
		public final String character;
		
		private Type(int width, String characher) {
			this.width = width;
			this.character  = characher;
		}
	}
	
	protected Type _type = Type.String;
	protected Object _value = null;
	
	public Value(Type type, Object value) {
		_type = type;
		setValue(value);
	}
	
	public Value(Type type) {
		this(type, null);
	}
	
	public Type getType() {
		return _type;
	}
	
	public Object getValue() {
		return _value;
	}
	
	/**
	 * Set object to storage and try to convert it to corresponding type.
	 * @param value is object to be stored
	 */
	public void setValue(Object value) {
		if (value != null) {
			// Preliminary rounding of double values: amount rounding for Quantity, currency rounding otherwise.
			if (value instanceof Double && _type == Type.Quantity) {
				_value = new Double(MathUtils.roundAmountToWriteToSQL((Double) value));
			} else if (value instanceof Double) {
				_value = new Double(MathUtils.roundCurrency((Double) value));
			} else {
				_value = value;
			}
			
			switch (_type) {
				case Quantity:
				case Currency:
				case Double:
					break;
				case Integer:
					if (_value instanceof Double) {
						// The already rounded Double is truncated toward zero by intValue, not
						// rounded. Strings given for Integer are kept as text and parsed on each
						// read.
						_value = ((Double) _value).intValue();
					}
					break;				
			}			
		} else {
			// With null input, String gets "", Double and Currency get a Float zero, and Integer
			// gets 0. Quantity only logs a warning and keeps the previous _value.
			switch (_type) {
				case String:
					_value = new String();
					break;
				case Double:
				case Currency:
					// A Float matches none of getDouble's instanceof checks, so reading it back
					// gives 0.
					_value = (float) 0;
					break;
				case Integer:
					_value = 0;
					break;
				default:
					Logger.warn("Value", "Not supporeted Variable type %s", _type);
					break;
			}
		}
	}
	
	public int getInteger() {
		int result = 0;
		
		if (_type == Type.Double || _type == Type.Currency || _type == Type.Quantity) {
			double f = getDouble();
			result = (int) f;
		} else if (_type == Type.Integer) {
			if (_value instanceof String) {
				try {
					result = Integer.valueOf((String) _value);
				} catch (NumberFormatException e) {
					Logger.warn("Value", String.format("Invalid number format \"%s\"", _value));
				}
			} else if (_value instanceof Integer) {
				result = (Integer) _value;
			} else if (_value instanceof Double) {
				result = (int) getDouble();
			}
		} else if (_type == Type.String) {
			// Text goes through toString and Utils.parseDouble, then is truncated. Text that does
			// not parse gives 0.
			double v = getDouble();
			result = (int) v;
		}
		
		return result;
	}
	
	public double getDouble() {
		double result = 0;
		
		if (_type == Type.Quantity || _type == Type.Double || _type == Type.Currency) {
			Double f = new Double(0);
			// A String stored in a numeric type is parsed on every read. A parse failure logs a
			// warning and yields 0.
			if (_value instanceof String) {
				try {
					f = Utils.parseDouble((String) _value);
				} catch (NumberFormatException e) {
					f = 0d;
					Logger.warn("Printing", "Object of type Value attemts to convert %s to Double", _value);
				}
			} else if (_value instanceof Double) {
				f = (Double) _value;
			} else if (_value instanceof Integer) {
				f = ((Integer) _value).doubleValue();
			}
			
			result = f;
		} else if (_type == Type.Integer) {
			result = (double) getInteger();
		} else if (_type == Type.String) {
			String s = toString();
			try {
				result = Utils.parseDouble(s);
			} catch (NumberFormatException e) {
				Logger.warn("Value", "Unsupported value type %s", _type);
			}
		}
		else {
			Logger.warn("Value", "Unsupported value type %s", _type);
		}
		
		return result;
	}
	
	@Override
	public String toString() {
		String result = null;
		double f;
		int i;
		
		switch (_type) {
			case Integer:
				i = getInteger();
				result = String.format("%d", i);
				break;
			case Quantity:
				f = getDouble();
				// The Quantity value is rounded again and printed with three decimals, in the
				// default locale's decimal separator.
				f = MathUtils.roundAmountToWriteToSQL(f);
				result = String.format("%.3f", f);
				break;
			case Double:
				f = getDouble();
				// Whole numbers print without decimals: 3.0 gives "3", while 2.5 gives "2.50".
				// Below 1 in magnitude, (int) f is 0 and the remainder is NaN, so 0.5 prints
				// "0.50" and 0.0 prints "0.00".
				if (	f % (int) f == 0	) {
					// represent as int value
					result = String.format("%d", (int) f);
				} else {
					result = String.format("%.2f", f);
				}
				break;
			case Currency:
				f = getDouble();
				result = String.format("%.2f", f);
				break;
			case String:
				result = String.valueOf(_value);
				break;
			default:
				result = super.toString();
				break;
		}
		
		return result;
	}
}
