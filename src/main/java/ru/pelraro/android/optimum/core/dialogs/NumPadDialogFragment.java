/*
 * Shows a numeric keypad dialog that edits one number, with optional unit conversion, min/max
 * limits and a calculator mode, and reports the result to its target fragment. onCreateView parses
 * the arguments into fields, then builds the view and wires every button to onClick. Digit keys
 * reach the EditText as key events. The editor feeds the Calculator as a text watcher, and the
 * Calculator calls update() to write its result back into the editor. OK checks the editor value
 * against the limits before sendResult; Cancel and OK both end in sendResult, which passes the
 * arguments bundle to the target fragment and dismisses the dialog.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import ru.pelraro.android.optimum.baseui.dialog.BaseDialogFragment;
import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.PerfectStoreFragmentData;
import ru.pelraro.android.optimum.core.keyboard.AmountInputFilter;
import ru.pelraro.android.optimum.core.util.Calculator;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;

public class NumPadDialogFragment extends BaseDialogFragment implements View.OnClickListener, Observer {

    public final static String TAG = "NumPadDialogFragment";

    /**
     * Argument keys for decimal input and for the inclusive lower and upper limits checked when OK
     * is pressed.
     */
    public final static String IS_DECIMAL = "is_decimal";
    public final static String EXTRA_MIN_BORDER = "extra_min_border";
    public final static String EXTRA_MAX_BORDER = "extra_max_border";

    private TextView _titleView;
    private String _title;
    private EditText _editor;
    /**
     * This instance is replaced in onCreateView before any listener can use it; only the
     * replacement is registered as text watcher and observed.
     */
    private Calculator _calculator = new Calculator();
    private InputFilter _inputFilter = new AmountInputFilter();
    private Double _minBorder = null;
    private Double _maxBorder = null;
    private DecimalFormat decimalFormat = PerfectStoreFragmentData.getDecimalFormat();

    /**
     * The value handed back by sendResult: the initial argument, set again by OK from the editor
     * text and by unit switches, and null when the editor is empty.
     */
    private Double _value;
    private boolean _isDecimal;
    /**
     * Set after an operation key so the next digit starts a new operand instead of appending to
     * the shown result.
     */
    private boolean _clearEditor;

    /**
     * Parallel arrays: _units[i] is shown in the spinner and _rates[i] is its conversion factor;
     * _currentPosition indexes both.
     */
    private String[] _units;
    private double[] _rates;
    private Spinner _spinner;
    private int _currentPosition;

    /**
     * Operation and result buttons, collected so setCalculatorVisible can show or hide them
     * together.
     */
    ArrayList<View> _calculatorViews;

    public static NumPadDialogFragment newInstance(Bundle args) {
        NumPadDialogFragment fragment = new NumPadDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void updateTitle() {
        _titleView.setText(_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Saved state is merged into the arguments bundle itself, so saved keys override the
        // original ones and later also travel back in sendResult.
        Bundle extras = getArguments();
        if (savedInstanceState != null) {
            extras.putAll(savedInstanceState);
        }

        parseArguments(extras);

        final SettingsManager settings = new SettingsManager(getActivity());

        View view = inflater.inflate(R.layout.dialog_numpad, null);

        _titleView = (TextView) view.findViewById(R.id.title);

        View okButton = view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the calculator a chance to finish a pending operation, which it publishes
                // into the editor through update(), before the text is read.
                _calculator.result();

                String valueStr = _editor.getText().toString();
                // An empty editor gives null; a null value skips both limit checks and is returned
                // as an empty string.
                _value = (valueStr.length() == 0) ? null : Convert.toDouble(valueStr);

                if (_value != null) {
                    // Both limits are inclusive: a value equal to a limit passes. On failure an
                    // error dialog is shown and this dialog stays open with no result sent.
                    if (_minBorder != null && _value < _minBorder) {
                        Bundle args = new Bundle();
                        args.putString("message", getString(R.string.numpad_error_border_exceed_min,
                                decimalFormat.format(_minBorder)));
                        DialogsFragment.oneButtonDialog(NumPadDialogFragment.this, 0, args);
                        return;
                    }

                    if (_maxBorder != null && _value > _maxBorder) {
                        Bundle args = new Bundle();
                        args.putString("message", getString(R.string.numpad_error_border_exceed_max,
                                decimalFormat.format(_maxBorder)));
                        DialogsFragment.oneButtonDialog(NumPadDialogFragment.this, 0, args);
                        return;
                    }
                }

                sendResult(Activity.RESULT_OK);
            }
        });

        View cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendResult(Activity.RESULT_CANCELED);
            }
        });

        View popupButton = view.findViewById(R.id.popup);
        popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), v, Gravity.RIGHT);
                popupMenu.inflate(R.menu.popup_numpad_dialog);

                if (settings.isCalculatorNumpad()) {
                    popupMenu.getMenu().findItem(R.id.calculator).setChecked(true);
                } else {
                    popupMenu.getMenu().findItem(R.id.numpad).setChecked(true);
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        if (itemId == R.id.calculator) {
                            settings.setCalculatorNumpad(true);
                            setCalculatorVisible(true);
                            return true;
                        }
                        if (itemId == R.id.numpad) {
                            settings.setCalculatorNumpad(false);
                            setCalculatorVisible(false);
                            return true;
                        }
                        return false;
                    }
                });

                popupMenu.show();
            }
        });

        // Removes the window title; the layout's own title view shows _title instead.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Runs after _titleView is found; the title comes from parseArguments above.
        updateTitle();

        _editor = (EditText) view.findViewById(R.id.editor);
        // Without the decimal flag the dot button is also disabled below, so integer mode takes no
        // fraction digits.
        _editor.setInputType(_isDecimal ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);
        _editor.setFilters(new InputFilter[] {_inputFilter});

        // Must run before initializeButton for button_dot, because a disabled button gets no click
        // listener there.
        view.findViewById(R.id.button_dot).setEnabled(_isDecimal);

        _spinner = (Spinner) view.findViewById(R.id.spinner);

        if (_units != null && _units.length > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_numpad_spinner, _units);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            _spinner.setAdapter(adapter);
            _spinner.setVisibility(View.VISIBLE);
        } else {
            _spinner.setVisibility(View.GONE);
        }

        // Restores the unit chosen in the arguments; the listener is attached afterwards, so this
        // selection does not convert the value.
        _spinner.setSelection(_currentPosition);
        _spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (pos != _currentPosition) {
                    // Converts the shown amount from the old unit to the new one by the rate
                    // ratio. Example: rates {1, 12}, editor 24 at position 0, choosing 1 gives 24
                    // * 1 / 12 = 2.
                    _value = Convert.toDouble(_editor.getText().toString());
                    _value = _value * _rates[_currentPosition] / _rates[pos];

                    _currentPosition = pos;

                    setValue();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Digit, dot and delete buttons carry an Integer key code tag; onClick turns the tag into
        // a key event for the editor.
        initializeButton(view, R.id.button_one, KeyEvent.KEYCODE_1);
        initializeButton(view, R.id.button_two, KeyEvent.KEYCODE_2);
        initializeButton(view, R.id.button_three, KeyEvent.KEYCODE_3);

        initializeButton(view, R.id.button_four, KeyEvent.KEYCODE_4);
        initializeButton(view, R.id.button_five, KeyEvent.KEYCODE_5);
        initializeButton(view, R.id.button_six, KeyEvent.KEYCODE_6);

        initializeButton(view, R.id.button_seven, KeyEvent.KEYCODE_7);
        initializeButton(view, R.id.button_eigth, KeyEvent.KEYCODE_8);
        initializeButton(view, R.id.button_nine, KeyEvent.KEYCODE_9);

        initializeButton(view, R.id.button_zero, KeyEvent.KEYCODE_0);
        initializeButton(view, R.id.button_dot, KeyEvent.KEYCODE_PERIOD);

        initializeButton(view, R.id.button_delete, KeyEvent.KEYCODE_DEL);

        // A null tag makes onClick fall through to its id check, which routes this button to
        // Calculator.reset().
        initializeButton(view, R.id.button_reset, null);

        // Keeps the system keyboard from opening, so input comes only from the on-screen keypad.
        _editor.setFocusable(false);

        _calculatorViews = new ArrayList<>();

        initializeCalculatorButton(view, R.id.button_add, Calculator.Operation.Add);
        initializeCalculatorButton(view, R.id.button_substract, Calculator.Operation.Substract);
        initializeCalculatorButton(view, R.id.button_multiply, Calculator.Operation.Multiply);
        initializeCalculatorButton(view, R.id.button_divide, Calculator.Operation.Divide);
        initializeCalculatorButton(view, R.id.button_result, null);

        // Must follow the initializeCalculatorButton calls, since it only touches views already in
        // _calculatorViews.
        setCalculatorVisible(settings.isCalculatorNumpad());

        _calculator = new Calculator();
        _calculator.addObserver(this);

        _editor.addTextChangedListener(_calculator);
        _editor.setFocusable(false);

        // Writes the initial value after the watcher is attached, so the calculator also sees the
        // starting text.
        setValue();

        TextView minValueView = (TextView) view.findViewById(R.id.minValue);
        if (_minBorder != null) {
            minValueView.setText(getString(R.string.numpad_min_border, decimalFormat.format(_minBorder)));
            minValueView.setVisibility(View.VISIBLE);
        } else {
            minValueView.setVisibility(View.GONE);
        }

        TextView maxValueView = (TextView) view.findViewById(R.id.maxValue);
        if (_maxBorder != null) {
            maxValueView.setText(getString(R.string.numpad_max_border, decimalFormat.format(_maxBorder)));
            maxValueView.setVisibility(View.VISIBLE);
        } else {
            maxValueView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Sizes a square window at eight tenths of the shorter screen side, dividing first.
            // Example: 1080 x 1920 gives 1080 / 10 * 8 = 864 pixels per side.
            int height = Math.min(size.x, size.y) / 10 * 8;
            int width = height;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Shows _value formatted by ToString.amount, or an empty field for null, and moves the cursor
     * to the end so key events append.
     */
    private void setValue(){
        _editor.setText(_value == null ? "" : ToString.amount(_value));

        int length = _editor.getText().length();
        if (length > 0)
            _editor.setSelection(length, length);
    }

    /**
     * Skips ids the layout lacks. Only enabled buttons get this fragment as click listener and the
     * system haptic setting.
     */
    private void initializeButton(View view, int id, Object tag) {
        View button = view.findViewById(id);
        if (button != null) {
            button.setTag(tag);
            if (button.isEnabled()) {
                button.setOnClickListener(this);
                button.setHapticFeedbackEnabled(isHapticEnabled());
            }
        }
    }

    private void initializeCalculatorButton(View view, int id, Object tag) {
        _calculatorViews.add(view.findViewById(id));
        initializeButton(view, id, tag);
    }

    private void setCalculatorVisible(boolean visible) {
        for(View view: _calculatorViews) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isHapticEnabled() {
        // Reads the system-wide haptic setting; a missing setting counts as off.
        return Settings.System.getInt(getActivity().getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            Integer keyCode = (Integer) tag;
            // The first digit after an operation key first clears the result of the earlier
            // operand.
            if (_clearEditor) {
                _editor.setText("");
                _clearEditor = false;
            }

            // Sending a key event instead of setting the text lets the editor apply its input
            // filter and cursor position.
            _editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        } else if (tag instanceof Calculator.Operation) {
            // Subtract on an empty editor starts a negative number instead of queuing an
            // operation.
            if (tag == Calculator.Operation.Substract && _editor.getText().length() == 0) {
                // Minus is the first symbol
                _editor.setText("-");
                _editor.setSelection(1, 1);
            } else {
                Calculator.Operation op = (Calculator.Operation) tag;
                _calculator.setOperation(op);
                _clearEditor = true;
            }
        } else {
            int id = v.getId();
            if (id == R.id.button_result) {
                _calculator.result();
            } else if (id == R.id.button_reset) {
                _calculator.reset();
            }
        }
    }

    protected void parseArguments(Bundle args) {
        // A title resource id wins over a literal title string; without either, _title stays null.
        if (args.containsKey("title_resid")) {
            _title = getString(args.getInt("title_resid"));
        } else if (args.containsKey("title")) {
            _title = args.getString("title");
        }

        if (args.containsKey("double_value")) {
            _value = args.getDouble("double_value");
        }

        _isDecimal = args.getBoolean(IS_DECIMAL, false);

        // The rates array and the starting position are read only when a unit list is present; the
        // two arrays are expected to match in length.
        if (args.containsKey("string_array")) {
            _units = args.getStringArray("string_array");
            _rates = args.getDoubleArray("double_array");

            _currentPosition = args.getInt("number_value");
        }

        if (args.containsKey(EXTRA_MIN_BORDER)) {
            _minBorder = args.getDouble(EXTRA_MIN_BORDER);
        }

        if (args.containsKey(EXTRA_MAX_BORDER)) {
            _maxBorder = args.getDouble(EXTRA_MAX_BORDER);
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        Calculator calc = (Calculator) observable;
        Double value = calc.result();

        // Mirrors setValue, but shows the calculator's result instead of _value; _value itself is
        // changed only when OK is pressed.
        _editor.setText(value == null ? "" : ToString.amount(value));

        int length = _editor.getText().length();
        if (length > 0)
            _editor.setSelection(length, length);
    }

    protected void sendResult(int resultCode) {
        // Without a target fragment nothing is sent and the dialog is not dismissed.
        if (getTargetFragment() == null) {
            return;
        }

        // The result goes into the arguments bundle, so the caller also gets back its own input
        // keys.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }

        // The returned unit index comes from the spinner. A value converted by a unit switch is
        // already expressed in that unit.
        if (_units != null && _units.length > 0) {
            args.putInt("key_units", _spinner.getSelectedItemPosition());
        }

        if (_value != null) {
            args.putString("string_value", ToString.amount(_value));
        } else {
            args.putString("string_value", "");
        }

        Intent intent = new Intent();
        intent.putExtra("KEY_BUNDLE", args);

        getTargetFragment().onActivityResult(getTargetRequestCode(),
                resultCode, intent);
        dismiss();
    }
}
