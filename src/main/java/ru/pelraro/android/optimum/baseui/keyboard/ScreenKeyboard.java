/*
 * On-screen numeric keypad that drives an EditText through synthetic key events. inflateKeyboard
 * must run first: it inflates the subclass layout and wires the buttons. It also installs a filter
 * that limits the text to nine integer digits and three decimals, and a watcher that reports each
 * edit. setValue, setSpinnerVisibility and updateSpinner act on the views found there.
 */
package ru.pelraro.android.optimum.baseui.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.util.regex.Pattern;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.MathUtils;

public abstract class ScreenKeyboard implements IKeyboard {

    private Context _context;
    private OnValueChangeListener _valueListener;
    private OnEnterClickListener _enterListener;
    private boolean _isSpinnerUsed;

    private View _view;
    private EditText _edit;
    private Spinner _spinner;
    private ImageButton _btnClear;
    private ImageButton _btnEnter;

    /**
     * Matches up to 9 digits, optionally followed by a point and up to 3 digits; "", "." and
     * "123456789.123" pass, while "1.2345" does not.
     */
    private Pattern _pattern = Pattern.compile("^\\d{0,9}(\\.\\d{0,3})?$");

    private TextWatcher _textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The listener receives the whole current text under the key "string_value".
            if (_valueListener != null) {
                Bundle bundle = new Bundle();
                bundle.putString("string_value", s.toString());
                _valueListener.onValueChange(bundle);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    private InputFilter _inputFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                int dend) {

            // An empty source means text is being removed; returning null accepts the change
            // unaltered.
            if (source.length() <= 0) {
                return null;
            }

            // Whitespace is stripped from the inserted text before it is checked and returned.
            String symbol = source.subSequence(start, end).toString();
            if (symbol.contains("")) {
                symbol = symbol.replaceAll("\\s+", "");
            }

            // Rebuilds the text the field would hold after the edit: dest "12.34" with "5" typed
            // at the end gives "12.345", which matches, but a further "6" gives "12.3456", which
            // is rejected.
            StringBuilder text = new StringBuilder(dest.subSequence(0, dstart));
            text.append(symbol).append(dest.subSequence(dend, dest.length()));

            if (!_pattern.matcher(text.toString()).matches()) {
                // Returning an empty string drops the insertion and leaves the field unchanged.
                symbol = "";
            }

            return symbol;
        }
    };

    public ScreenKeyboard(Context context, OnValueChangeListener valueListener, OnEnterClickListener enterListener) {
        _context = context;
        _valueListener = valueListener;
        _enterListener = enterListener;
    }

    public static ScreenKeyboard createSmall(Context context, OnValueChangeListener valueListener, OnEnterClickListener enterListener) {
        return new KeyboardSmall(context, valueListener, enterListener);
    }

    public static ScreenKeyboard createLarge(Context context, OnValueChangeListener valueListener, OnEnterClickListener enterListener) {
        return new KeyboardLarge(context, valueListener, enterListener);
    }

    @Override
    public View inflateKeyboard(LayoutInflater inflater, ViewGroup parentView) {
        _view = inflater.inflate(getLayoutResourceId(), parentView, false);
        _edit = (EditText) _view.findViewById(R.id.edit);
        _spinner = (Spinner) _view.findViewById(R.id.spinner);
        _btnClear = (ImageButton) _view.findViewById(R.id.clear);
        _btnEnter = (ImageButton) _view.findViewById(R.id.enter);

        configButton(R.id.zero, KeyEvent.KEYCODE_0);

        configButton(R.id.one, KeyEvent.KEYCODE_1);
        configButton(R.id.two, KeyEvent.KEYCODE_2);
        configButton(R.id.three, KeyEvent.KEYCODE_3);

        configButton(R.id.four, KeyEvent.KEYCODE_4);
        configButton(R.id.five, KeyEvent.KEYCODE_5);
        configButton(R.id.six, KeyEvent.KEYCODE_6);

        configButton(R.id.seven, KeyEvent.KEYCODE_7);
        configButton(R.id.eight, KeyEvent.KEYCODE_8);
        configButton(R.id.nine, KeyEvent.KEYCODE_9);

        configButton(R.id.point, KeyEvent.KEYCODE_NUMPAD_DOT);
        configButton(R.id.erase, KeyEvent.KEYCODE_DEL);

        _edit.setRawInputType(Configuration.KEYBOARD_NOKEYS);
        _edit.setTextIsSelectable(true);
        _edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        _edit.addTextChangedListener(_textWatcher);
        // Replaces any filters set in the layout, so only the pattern check applies.
        _edit.setFilters(new InputFilter[] { _inputFilter });

        _spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Unit changes are reported with an empty Bundle, and only after
                // setSpinnerVisibility or updateSpinner has marked the spinner as used.
                if (_isSpinnerUsed && _valueListener != null) {
                    Bundle value = new Bundle();
                    _valueListener.onValueChange(value);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        _btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing goes through the watcher, so the listener receives an empty string.
                _edit.setText(null);
            }
        });

        if (_enterListener != null) {
            _btnEnter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    _enterListener.onEnterClick();
                }
            });
        } else {
            // Without an enter listener, the enter button is removed from the layout.
            _btnEnter.setVisibility(View.GONE);
        }

        // The view is inflated with attachToRoot false so that the keyboard root itself is
        // returned; it is then added to the parent here.
        parentView.addView(_view);
        return _view;
    }

    @Override
    public void setValue(String value) {
        String oldValue = _edit.getText().toString();
        // Skips the update when both the old and new text are non-empty and numerically equal, so
        // "1.50" is not rewritten as "1.5" and the cursor stays where it is.
        if (!oldValue.isEmpty() && (value == null || !value.isEmpty())) {
            if (checkEquality(oldValue, value)) {
                return;
            }
        }
        // The watcher is detached while the text is set, so a programmatic value is not reported
        // to the listener; it is reattached at the end.
        _edit.removeTextChangedListener(_textWatcher);
        _edit.setText(value);
        _edit.requestFocus();
        if (value != null) {
            // Puts the cursor after the new text so that typing continues at the end.
            _edit.setSelection(_edit.getText().length());
        }
        _edit.addTextChangedListener(_textWatcher);
    }

    private boolean checkEquality(String oldValue, String value) {
        if (oldValue == null || value == null) {
            return false;
        }
        double oldDouble = Convert.toDouble(oldValue);
        double newDouble = Convert.toDouble(value);
        return MathUtils.compareDoubles(oldDouble, newDouble);
    }

    @Override
    public void setSpinnerVisibility(boolean visible) {
        _isSpinnerUsed = visible;
        _spinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateSpinner(String[] strings, int selectPos) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(_context, R.layout.baseui_item_unit_spinner, strings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinner.setAdapter(adapter);
        _spinner.setSelection(selectPos);
        // Filling the spinner always makes it visible and turns on selection reports.
        setSpinnerVisibility(true);
    }

    private void configButton(int id, final int key_code) {
        final View button = _view.findViewById(id);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only the key-down event is sent; the EditText handles it as a typed key, so
                // digits and the point pass through the input filter, and KEYCODE_DEL erases a
                // character.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, key_code);
                _edit.dispatchKeyEvent(event);
            }
        });
    }

    /**
     * The layout must contain the edit, spinner, clear, enter, digit, point and erase views,
     * because inflateKeyboard uses them without null checks.
     */
    protected abstract int getLayoutResourceId();
}
