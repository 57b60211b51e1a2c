/*
 * A compound widget, inflated from a layout, with decrement and increment buttons around an
 * EditText that shows an int value. Each button click calls updatePickerValueByStep with -_step or
 * _step, which clamps the target to [_minValue, _maxValue]. All changes then go through
 * setPickerValue, which checks the range, notifies the listener, stores the value and writes its
 * text. The value starts at 0, and the field shows no text until setPickerValue is first called.
 */
package ru.pelraro.android.optimum.core.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import ru.pelraro.android.optimum.core.R;

public class ClickNumberPickerView extends LinearLayout {

    private ImageButton _btnLeft;
    private ImageButton _btnRight;
    private EditText _editValue;

    private int _minValue = 0;
    private int _maxValue = 10;
    private int _step = 1;
    /**
     * This is only ever changed by setPickerValue, so it stays inside the range that was in force
     * at the time it was set.
     */
    private int _value;

    private ClickNumberPickerListener _clickNumberPickerListener;

    public ClickNumberPickerView(Context context) {
        this(context, null);
    }

    public ClickNumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickNumberPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout to the widget, so the child views
        // can be found through the returned view.
        View view = inflate(getContext(), R.layout.view_click_numberpicker, this);
        _btnLeft = (ImageButton) view.findViewById(R.id.btn_left);
        _btnRight = (ImageButton) view.findViewById(R.id.btn_right);
        _editValue = (EditText) view.findViewById(R.id.value);

        _btnLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePickerValueByStep(-1 *_step);
            }
        });

        _btnRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePickerValueByStep(_step);
            }
        });
    }

    public void setPickerValue(int pickerValue) {
        // A value outside the range is silently ignored: the listener is not called and the text
        // stays the same.
        if(pickerValue < _minValue || pickerValue > _maxValue)
            return;

        // The listener runs before _value is updated, so getValue() called inside onValueChange
        // still returns the old value.
        if(_clickNumberPickerListener != null)
            _clickNumberPickerListener.onValueChange(pickerValue);
        _value = pickerValue;
        _editValue.setText(String.valueOf(_value));
    }

    public int getValue() {
        return _value;
    }

    /**
     * Clamps to the range when the step would cross a bound; otherwise the value is stepped.
     */
    public void updatePickerValueByStep(int step) {
        // With min 0, max 10, value 9 and step 3, the sum 12 is above 10, so the value becomes 10;
        // a sum of -2 would give 0.
        if(_value + step < _minValue)
            setPickerValue(_minValue);
        else if(_value + step > _maxValue)
            setPickerValue(_maxValue);
        else
            setPickerValue(_value + step);
    }

    public void setClickNumberPickerListener(ClickNumberPickerListener clickNumberPickerListener) {
        _clickNumberPickerListener = clickNumberPickerListener;
    }

    /**
     * Changing a bound does not re-check the current value, which can stay outside the new range
     * until the next step.
     */
    public void setMinValue(int minValue) {
        _minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        _maxValue = maxValue;
    }

    public void setStep(int step) {
        _step = step;
    }

    public interface ClickNumberPickerListener {

        public void onValueChange(int value);

    }
}
