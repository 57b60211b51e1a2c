/*
 * Keeps a running arithmetic result driven by a text field and operation choices. As a TextWatcher
 * it parses every edit into _current. setOperation first folds any earlier pending operation
 * through result, which applies that operation to _value and _current, and then stores the new
 * one. Every change of the result goes through assign, which clears the pending operation and
 * notifies Observable listeners. writeToParcel and the Parcel constructor handle the fields in the
 * same order, so the two must change together.
 */
package ru.pelraro.android.optimum.core.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.Observable;

import ru.pelraro.android.optimum.common.util.Convert;

/**
 * Простой калькулятор. Позволяет отслеживать изменения текущего значения и вносить изменения в это значение.
 * Выполняет простейшие арифметические операции над числами.
 */
public class Calculator extends Observable implements TextWatcher, Parcelable {
    public static final Parcelable.Creator<Calculator> CREATOR = new Parcelable.Creator<Calculator>() {
        @Override
        public Calculator createFromParcel(Parcel in) {
            return new Calculator(in);
        }

        @Override
        public Calculator[] newArray(int size) {
            return new Calculator[size];
        }
    };

    /**
     * _action is the pending operation or null; _value is the accumulated result, null until set;
     * _expectNumber is true after an operation is chosen and stays true until the field text
     * changes.
     */
    private Operation _action;
    private double _current;
    private Double _value;
    private boolean _expectNumber;

    private Calculator(Parcel in) {
        // The -1 written for a null action matches no ordinal, so toOperation returns null.
        _action = Operation.toOperation(in.readInt());
        _current = in.readDouble();
        _expectNumber = in.readInt() > 0;
        // The optional value is read only when the preceding flag says it was written.
        if (in.readInt() != 0) { // _value is written only when it is set
            _value = in.readDouble();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_action == null ? -1 : _action.ordinal());
        dest.writeDouble(_current);
        dest.writeInt(_expectNumber ? 1 : 0);
        dest.writeInt(_value != null ? 1 : 0);
        if (_value != null) {
            dest.writeDouble(_value);
        }
    }

    public Calculator() {
    }

    public enum Operation {
        Add {
            @Override
            double execute(double m1, double m2) {
                return m1 + m2;
            }

            @Override
            String sign() {
                return "+";
            }
        },
        Substract {
            @Override
            double execute(double m1, double m2) {
                return m1 - m2;
            }

            @Override
            String sign() {
                return "-";
            }
        },
        Multiply {
            @Override
            double execute(double m1, double m2) {
                return m1 * m2;
            }

            @Override
            String sign() {
                return "*";
            }
        },
        Divide {
            @Override
            double execute(double m1, double m2) {
                // Division by zero yields 0 instead of infinity or NaN.
                return m2 != 0 ? m1 / m2 : 0;
            }

            @Override
            String sign() {
                return "/";
            }
        };

        abstract double execute(double m1, double m2);

        abstract String sign();

        public static Operation toOperation(int id) {
            // Linear lookup by ordinal; any id outside the enum's range gives null.
            for (Operation type : values()) {
                if (type.ordinal() == id) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Устанавливает операцию для калькулятора
     *
     * @param action Требуемая арифметическая операция
     */
    public void setOperation(Operation action) {
        // Trace: type 5, then choose Add, and _value takes 5; result does nothing because no
        // action is pending yet, and Add becomes pending. Then type 3 and call result: Add gives
        // 8, which is assigned and observers are notified.
        if (_action == null && (_value == null || !_expectNumber)) {
            _value = _current;
        }

        // If a number was typed after the last operation, a chain such as 5 + 3 followed by
        // Multiply evaluates 8 first and keeps it as the left operand.
        if (!_expectNumber)
            result();

        _action = action;
        _expectNumber = true;
    }

    public void reset() {
        // Clears the result and the pending operation and notifies observers; _current keeps the
        // last typed number.
        assign(null);
    }

    /**
     * Проводит вычисления по всем введёным данным, результат присваивается значению _value
     *
     * @return результат вычисления
     */
    public Double result() {
        // With no pending action or no left operand, the stored value is returned unchanged, and
        // it may be null.
        if (_action != null && _value != null) {
            assign(_action.execute(_value, _current));
        }
        return _value;
    }

    private void assign(Double value) {
        _value = value;
        _action = null;

        setChanged();
        notifyObservers();
        // setChanged must come before notifyObservers, because Observable notifies nobody unless
        // the changed flag is set.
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
        // Marks that a number is now present, so the next setOperation or result call evaluates
        // it.
        _expectNumber = false;
    }

    public void setValue(double value) {
        assign(value);
    }
}
