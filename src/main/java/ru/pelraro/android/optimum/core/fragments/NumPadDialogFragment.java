/*
 * Shows a dialog with an on-screen numeric keypad that edits one number, can convert it between
 * units, and can act as a simple calculator. The arguments, merged with any saved state, set the
 * title, starting value, decimal mode, and a unit list with rates. onCreateView wires every
 * button, and each button's tag decides how onClick handles it. Digit keys are replayed as key
 * events into a non-focusable editor, and operation keys go to a Calculator that watches the
 * editor text and notifies this fragment to redraw. OK and Cancel report to the target fragment
 * through onActivityResult and then dismiss the dialog.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.widget.PopupMenu;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.util.Calculator;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;

public class NumPadDialogFragment extends DialogFragment implements View.OnClickListener, Observer {
    public final static String TAG = "NumPadDialogFragment";

    /**
     * Argument key read in parseArguments. When it is false, the editor accepts whole numbers only
     * and the dot button is disabled.
     */
    public final static String IS_DECIMAL = "is_decimal";

    private EditText _editor;
    private TextView _titleView;
    private String _title;
    /**
     * Current number in the selected unit. Null means the editor is empty, and then OK sends no
     * value.
     */
    private Double _value;
    private String[] _units;
    private Spinner _spinner;
    /**
     * Conversion rates parallel to _units and indexed by spinner position. A value in unit i
     * multiplied by _rates[i] gives the common base amount.
     */
    private double[] _rates;
    private boolean _isDecimal;
    /**
     * Index of the unit the editor value is expressed in. It is compared with each new spinner
     * selection to decide whether to convert.
     */
    private int _currentPosition;
    /**
     * Operator and result buttons, collected so setCalculatorVisible can show or hide them
     * together.
     */
    ArrayList<View> _calculatorViews;

    private Calculator _calculator = new Calculator();
    /**
     * Set after an operation key, so the next digit starts a fresh operand instead of appending to
     * the number shown.
     */
    private boolean _clearEditor;

    public static NumPadDialogFragment newInstance(final Bundle arguments) {
        NumPadDialogFragment f = new NumPadDialogFragment();
        f.setArguments(arguments);
        return f;
    }

    private void updateTitle() {
        _titleView.setText(_title);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // Saved state is merged into the original arguments bundle, so values saved before
        // recreation override those first passed in.
        Bundle args = getArguments();
        if (savedInstanceState != null)
            args.putAll(savedInstanceState);
        parseArguments(args);
        final SettingsManager sm = new SettingsManager(getActivity());

        View view = inflater.inflate(R.layout.dialog_numpad, null);

        _titleView = (TextView) view.findViewById(R.id.title);

        View btnOk = view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _calculator.result();
                String value = _editor.getText().toString();
                // An empty editor gives a null value, and sendResult then omits "string_value".
                _value = value.length() == 0 ? null : Convert.toDouble(value);

                sendResult(Activity.RESULT_OK);
            }
        });

        View btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(Activity.RESULT_CANCELED);
            }
        });

        View btnPopup = view.findViewById(R.id.popup);
        btnPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(getActivity(), v);
                menu.inflate(R.menu.popup_numpad_dialog);
                // The checked item mirrors the stored preference. Picking an item saves the mode
                // and shows or hides the operator keys at once.
                if (sm.isCalculatorNumpad()) {
                    menu.getMenu().findItem(R.id.calculator).setChecked(true);
                } else {
                    menu.getMenu().findItem(R.id.numpad).setChecked(true);
                }
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        final int id = item.getItemId();
                        if (id == R.id.calculator) {
                            sm.setCalculatorNumpad(true);
                            setCalculatorVisible(true);
                            return true;
                        } else if (id == R.id.numpad) {
                            sm.setCalculatorNumpad(false);
                            setCalculatorVisible(false);
                            return true;
                        }   
                        return false;
                        
                    }
                });
                menu.show();
            }
        });
        // Removes the system title bar, because the layout supplies its own title view filled by
        // updateTitle.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        updateTitle();
        _editor = (EditText) view.findViewById(R.id.editor);
        int value = InputType.TYPE_CLASS_NUMBER;
        if (_isDecimal) {
            value = InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
        }
        _editor.setInputType(value);
        // initializeButton later skips disabled buttons, so in whole-number mode the dot button
        // gets no click listener.
        view.findViewById(R.id.button_dot).setEnabled(_isDecimal);

        _spinner = (Spinner) view.findViewById(R.id.spinner);
        if (_units != null && _units.length > 0) {
            ArrayAdapter<String> ada = new ArrayAdapter<>(getActivity(), R.layout.item_numpad_spinner,
                    _units);
            ada.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            _spinner.setAdapter(ada);
            _spinner.setVisibility(View.VISIBLE);
        } else {
            _spinner.setVisibility(View.GONE);
        }
        // Restores the unit from the arguments. _currentPosition stays 0 when no unit array was
        // passed.
        _spinner.setSelection(_currentPosition);
        _spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The guard skips the callback for the position already shown. Example: value 2
                // with rates {1, 1000}, moving from position 0 to 1, gives 2 * 1 / 1000 = 0.002,
                // which setValue then displays.
                if (position != _currentPosition) {
                    _value = Convert.toDouble(_editor.getText().toString());
                    _value = _value * _rates[_currentPosition] / _rates[position];
                    _currentPosition = position;
                    setValue();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Digit, dot and delete buttons carry Integer key codes as tags. Reset gets a null tag, so
        // onClick recognises it by view id.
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
        initializeButton(view, R.id.button_reset, null);
        // The editor is not focusable, so its text changes only through the on-screen buttons and
        // the code below.
        _editor.setFocusable(false);

        _calculatorViews = new ArrayList<View>();
        // Operation buttons carry a Calculator.Operation tag. The result button gets null and is
        // matched by id in onClick.
        initializeCalculatorButton(view, R.id.button_add, Calculator.Operation.Add);
        initializeCalculatorButton(view, R.id.button_substract, Calculator.Operation.Substract);
        initializeCalculatorButton(view, R.id.button_multiply, Calculator.Operation.Multiply);
        initializeCalculatorButton(view, R.id.button_divide, Calculator.Operation.Divide);
        initializeCalculatorButton(view, R.id.button_result, null);
        setCalculatorVisible(sm.isCalculatorNumpad());

        // Replaces the instance from the field initializer, so the observer and text watcher are
        // registered on the calculator that onClick uses.
        _calculator = new Calculator();
        _calculator.addObserver(this);
        // The calculator sees every edit of the editor text, both from dispatched key events and
        // from setText in setValue and update.
        _editor.addTextChangedListener(_calculator);
        _editor.setFocusable(false);

        setValue();

        return view;
    }

    /**
     * Formats _value with ToString.amount and moves the cursor to the end, so dispatched digit
     * keys append rather than insert before the existing text.
     */
    private void setValue() {
        _editor.setText(_value == null ? "" : ToString.amount(_value));
        final int length = _editor.getText().length();
        if (length > 0)
            _editor.setSelection(length, length);
    }

    /**
     * Buttons absent from the layout are skipped. Disabled buttons keep their tag but get no
     * listener. Haptic feedback follows the system setting.
     */
    private void initializeButton(View view, int id, Object tag) {
        View btn = view.findViewById(id);
        if (btn != null) {
            btn.setTag(tag);
            if (btn.isEnabled()) {
                btn.setOnClickListener(this);
                btn.setHapticFeedbackEnabled(isHapticEnabled());
            }
        }
    }

    private void initializeCalculatorButton(View view, int id, Object tag) {
        _calculatorViews.add(view.findViewById(id));
        initializeButton(view, id, tag);
    }

    private void setCalculatorVisible(boolean value) {
        for (View each : _calculatorViews) {
            each.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads the system haptic setting and treats a missing value as off.
     */
    private boolean isHapticEnabled() {
        return Settings.System.getInt(getActivity().getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
    }

    @Override
    public void onClick(View v) {
        // Handling depends on the tag type: Integer key codes go to the editor,
        // Calculator.Operation goes to the calculator, and anything else is matched by view id.
        Object tag = v.getTag();

        if (tag instanceof Integer) {
            Integer keyCode = (Integer) tag;
            // After an operation key, the number on screen is the previous operand. It is cleared
            // before the first digit of the next one is typed.
            if (_clearEditor) {
                _editor.setText("");
                _clearEditor = false;
            }
            _editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        } else if (tag instanceof Calculator.Operation) {
            Calculator.Operation operation = (Calculator.Operation) tag;
            _calculator.setOperation(operation);
            _clearEditor = true;
        } else {
            int id = v.getId();
            if (id == R.id.button_result) {
                _calculator.result();
            } else if (id == R.id.button_reset) {
                _calculator.reset();
            }
        }
    }

    /**
     * A title resource id takes priority over a literal title. Units, rates and the selected
     * position are read only when the unit array is present, and the rates array is indexed with
     * the same positions.
     */
    protected void parseArguments(Bundle args) {
        if (args.containsKey("title_resid")) {
            _title = getString(args.getInt("title_resid"));
        } else if (args.containsKey("title")) {
            _title = args.getString("title");
        }

        if (args.containsKey("double_value")) {
            _value = args.getDouble("double_value");
        }

        _isDecimal = args.getBoolean(IS_DECIMAL, false);

        if (args.containsKey("string_array")) {
            _units = args.getStringArray("string_array");
            _rates = args.getDoubleArray("double_array");
            _currentPosition = args.getInt("number_value");
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Called when the Calculator notifies its observers. The calculator's current result
        // replaces the editor text, and the cursor moves to the end as in setValue.
        Double value = ((Calculator) observable).result();
        _editor.setText(value == null ? "" : ToString.amount(value));
        final int length = _editor.getText().length();
        if (length > 0)
            _editor.setSelection(length, length);
    }

    /**
     * Does nothing, not even dismiss, when no target fragment is set. Otherwise the target
     * receives two onActivityResult calls with the same codes: first with the unit position under
     * "key_units", then with the value under "string_value". The same Intent is reused, and its
     * "KEY_BUNDLE" extra is replaced between the calls.
     */
    protected void sendResult(int resultCode) {
        if (getTargetFragment() == null) {
            return;
        }
        Intent data = new Intent();
        Bundle b = new Bundle();
        if (_units != null && _units.length > 0)
            b.putInt("key_units", _spinner.getSelectedItemPosition());

        data.putExtra("KEY_BUNDLE", b);
        getTargetFragment().onActivityResult(
                getTargetRequestCode(), resultCode, data);
        b = new Bundle();
        if (_value != null)
            b.putString("string_value", ToString.amount(_value));

        data.putExtra("KEY_BUNDLE", b);
        getTargetFragment().onActivityResult(
                getTargetRequestCode(), resultCode, data);

        dismiss();
    }

}
