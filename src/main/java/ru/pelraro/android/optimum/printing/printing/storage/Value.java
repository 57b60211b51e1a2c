/*
 * Typed value used by printing storage. setValue normalizes input by type, and getInteger,
 * getDouble and getString convert the stored object back. The getters accept String, Double or
 * Integer contents, logging and returning 0 rather than throwing when parsing fails. Quantity
 * doubles are rounded through MathUtils when stored and again when formatted. A null input stores
 * a type-specific default, except for Quantity, which logs a warning and keeps the previous value.
 */
package ru.pelraro.android.optimum.printing.printing.storage;

import android.annotation.SuppressLint;

import ru.pelraro.android.optimum.common.util.MathUtils;
import ru.pelraro.android.optimum.printing.log.Logger;

@SuppressLint("DefaultLocale")
public class Value {
    /**
     * character is the format letter Variable.getType searches for; types are tried in declaration
     * order, so 's' is checked before 'q'.
     */
    public enum Type {
        String(100, "s"), Quantity(80, "q"), Currency(75, "m"), Double(50, "d"), Integer(25, "i");
        
        public final int width;
        public final String character;
        
        private Type(int w, String str) {
            width = w;
            character = str;
        }
        
    };

    protected Type _type = Type.String;
    protected Object _value = null;

    public Value(Type type, Object value) {
        this._type = type;
        // The constructor goes through setValue, so rounding and defaults apply from the start.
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

    public void setValue(Object value) {
        if (value != null) {
            if ((value instanceof Double) && _type == Type.Quantity) {
                _value = MathUtils.roundAmountToWriteToSQL((Double) value);
            } else if (value instanceof Double) {
                _value = ((Double) value).doubleValue();
            } else {
                _value = value;
            }

            switch (_type) {
            case Integer:
                // Doubles are truncated toward zero for Integer; for example, 3.7 becomes 3 and
                // -3.7 becomes -3.
                if (_value instanceof Double) {
                    _value = ((Double) _value).intValue();
                }
                break;
            default:
                break;
            }
        } else {
            switch (_type) {
            case Integer:
                _value = 0;
                break;
            case Currency:
                // Stores a Float, which getDouble does not match, so it reads back as 0.
                _value = 0f;
                break;
            case Double:
                _value = 0f;
                break;
            case String:
                _value = new String();
                break;
            default:
                    // Only Quantity reaches this branch.
                    Logger.warn("Value", "Not supported Variable type %s",
                            _type);
                break;
            }
        }
    }

    /**
     * Numeric types truncate getDouble's result, and String parses through getDouble.
     */
    public int getInteger() {
        switch (_type) {
        case Quantity:
        case Currency:
            return (int) getDouble();
        case Double:
            return (int) getDouble();
        case Integer:
            // Unparsable text logs a warning and ends at the return of 0 below.
            if (_value instanceof String) {
                try {
                    return Integer.valueOf((String) _value);
                } catch (NumberFormatException e) {
                    Logger.warn("Value", String.format(
                            "Invalid number format \"%s\"", _value));
                }
            } else if (_value instanceof Integer) {
                return ((Integer) _value).intValue();
            } else if (_value instanceof Double) {
                return (int) getDouble();
            }
            return 0;
        case String:
            return (int) getDouble();
        default:
            return 0;
        }
    }

    public double getDouble() {
        if (_type == Type.Quantity || _type == Type.Double
                || _type == Type.Currency) {
            double res = 0;
            if (_value instanceof String) {
                try {
                    res = MathUtils.parseDouble((String) _value);
                } catch (NumberFormatException e) {
                    Logger.warn("Printing",
                            "Object of type Value attemts to convert %s to Double",
                            _value);
                }
            } else if (_value instanceof Double) {
                res = ((Double) _value).doubleValue();
            } else if (_value instanceof Integer) {
                res = ((Integer) _value).intValue();
            }
            return res;
        } else if (_type == Type.Integer) {
            return getInteger();
        } else if (_type == Type.String) {
            // Parses the String.valueOf text; on failure it falls through to the warning and
            // returns 0.
            String val = toString();
            try {
                return MathUtils.parseDouble(val);
            } catch (NumberFormatException e) {
            }
        }
        Logger.warn("Value", "Unsupported value type %s", _type);
        return 0;
    }

    @Override
    public String toString() {
        return getString(true);
    }

    /**
     * Currency prints whole values as integers only when forVan is false. toString passes true, so
     * Currency there always has two decimals. The decimal separator follows the default locale.
     */
    public String getString(boolean forVan) {
        switch (_type) {
        case Integer:
            int val = getInteger();
            return String.format("%d", val);
        case Currency: {
            double valD = getDouble();
            int valI = (int) valD;
            // With a value below 1, valI is 0 and the remainder is NaN, so 0.0 prints "0.00". For
            // example, 12.0 prints "12" and 12.5 prints "12.50".
            if (valD % valI == 0 && !forVan) {
                return String.format("%d", valI);
            } else {
                return String.format("%.2f", valD);
            }
        }
        case Double: {
            double valD = getDouble();
            int valI = (int) valD;
            // 5.0 prints "5", while 2.5 prints "2.50" and 0.0 prints "0.00" through the NaN
            // remainder.
            if (valD % valI == 0) {
                return String.format("%d", valI);
            } else {
                return String.format("%.2f", valD);
            }
        }
        case String:
            return String.valueOf(_value);
        case Quantity:
            // Rounds again before formatting to three decimals.
            double valD = MathUtils.roundAmountToWriteToSQL(getDouble());
            return String.format("%.3f", valD);
        default:
            return "";
        }

    }
}
