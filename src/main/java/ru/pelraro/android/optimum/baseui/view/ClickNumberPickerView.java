package ru.pelraro.android.optimum.baseui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.pelraro.android.optimum.baseui.R;

/**
 * Необходим для отображения значения числа с помощью {@link android.widget.Button}.
 * Если доступен {@link android.widget.NumberPicker}, необходимо использовать его.
 * Если же неоходимо отображать только одно число в центре, а переключать уменьшать или увеличивать это число с помощью
 * кнопок, то может пригодиться этот класс
 */
public class ClickNumberPickerView extends LinearLayout {

    /**
     * Минимальное значение числового пикера
     */
    private int _minValue = 0;
    /**
     * Максимальное значение
     */
    private int _maxValue = 10;
    /**
     * Шаг
     */
    private int _step = 1;
    /**
     * Значние лэйаута
     */
    private int _value;

    /**
     * Кнопка влево
     */
    private Button _btnLeft;
    /**
     * Кнопка вправо
     */
    private Button _btnRight;
    /**
     * Редактируемый текст
     */
    private EditText _editValue;

    /**
     * Реализовать этот интерфейс, если требуется получить значение, которое поменяли кликом
     */
    private ClickNumberPickerListener _clickNumberPickerListener;

    /**
     * Buttons step the value up and down by the step size, kept within min and max.
     */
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
        View root = inflate(getContext(), R.layout.baseui_view_click_numberpicker, this);

        _btnLeft = (Button) root.findViewById(R.id.btn_left);
        _btnRight = (Button) root.findViewById(R.id.btn_right);

        _editValue = (EditText) root.findViewById(R.id.value);

        _btnLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePickerValueByStep( -1 * _step);
            }
        });

        _btnRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePickerValueByStep(_step);
            }
        });
    }

    /**
     * Устанавливаем занчение из кода
     */
    public void setPickerValue(int value){
        // Values outside the bounds are ignored without notice; the listener is called before the
        // field and text are updated.
        if (value >= _minValue && value <= _maxValue){
            if (_clickNumberPickerListener != null) {
                _clickNumberPickerListener.onValueChange(value);
            }
            this._value = value;
            _editValue.setText(String.valueOf(value));
        }
    }

    /**
     * Геттер для получения значения
     */
    public int getValue(){
        return _value;
    }

    public void updatePickerValueByStep(int step)
    {
        // A step that would leave the bounds clamps the value to the nearest bound; otherwise
        // the value is stepped.
        if (_value + step < _minValue)
            setPickerValue(_minValue);
        else if (_value + step > _maxValue)
            setPickerValue(_maxValue);
        else
            setPickerValue(_value + step);
    }
    public void setClickNumberPickerListener(ClickNumberPickerListener clickNumberPickerListener) {
        _clickNumberPickerListener = clickNumberPickerListener;
    }

    /**
     * Интерфейс для реагирования на событие нажатие на кнопку
     */
    public interface ClickNumberPickerListener{
        void onValueChange(int value);
    }

    /**
     * Changing the bounds does not re-check the current value.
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
}
