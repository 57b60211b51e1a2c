/*
 * Shows a number-pad dialog that edits one amount, optionally in one of several units and
 * optionally with calculator keys, and returns it to a target fragment. Arguments merged with
 * saved state are parsed first, then the view is built: digit buttons inject key events into the
 * editor, operation buttons drive a Calculator, and the Calculator's notifications rewrite the
 * editor text. Two input filters reject edits that break the configured decimal digit count or the
 * min/max bounds, compared in base units through the selected unit's rate. OK, cancel, back and
 * dialog cancel all go through sendResult, which calls the target's onActivityResult and
 * dismisses.
 */
package ru.pelraro.android.optimum.baseui.numpad;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.view.AmountEditText;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.ToString;

@Deprecated(forRemoval = true, since = "Use the one from Core")
public class NumPadDialogFragment extends DialogFragment implements OnClickListener, Observer {
	
	@SuppressWarnings("unused")
	public static final String TAG = "NumPadDialogFragment";
	
	/**
	 * DIGITS_AFTER_POINT sets both the digit-count pattern and the rounding of the bounds and of
	 * the error hints.
	 */
	public static final String DIGITS_AFTER_POINT = "DIGITS_AFTER_POINT";	
	public static final String DOUBLE_MIN_VALUE = "DOUBLE_MIN_VALUE";
	public static final String DOUBLE_MAX_VALUE = "DOUBLE_MAX_VALUE";
	
	public static final String	KEY_IS_CALCULATOR	= "is_calculator";
	public static final String	KEY_IS_DECIMAL		= "is_decimal";
	private String _title;
	/**
	 * _rates and _units are parallel arrays handed to the editor; _currentPosition is the selected
	 * unit index, read from arguments and updated on OK.
	 */
	private double[] _rates;
	private String[] _units;
	private boolean _isDecimal;
	/**
	 * Null means no value, which sendResult reports as 0.0.
	 */
	private Double _value;
	private TextView _titleView;
	private AmountEditText _editor;
	private TextInputLayout _editorLayout;
	/**
	 * Replaced in onCreateView by a fresh observed instance, so this initial one receives no
	 * input.
	 */
	private Calculator _calculator = new Calculator();
	/**
	 * Set after an operation key so the next digit starts a new operand instead of appending to
	 * the shown one.
	 */
	private boolean _clearEditor;
	ArrayList<View> _calculatorViews;
	private boolean _isCalculator;
	private int _currentPosition;
	private Pattern _numberFormatPattern;
	private Integer _digitsAfterPoint;
	private BigDecimal _absoluteMinValue;
	private BigDecimal _absoluteMaxValue;
	
	/**
	 * Rebuilds the text as it would read after the edit and multiplies it by the selected unit's
	 * rate before comparing with the bounds. Example: rate 1000 and max 5000; typing 0 after "5"
	 * gives 50 * 1000 = 50000 > 5000, so the edit is dropped and the hint shows 5000 / 1000 = 5 in
	 * the current unit.
	 */
	private InputFilter _minMaxFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// A null result tells the framework to keep the edit unchanged.
			if (_absoluteMinValue == null && _absoluteMaxValue == null)
				return null;
			
			String destStr = dest.subSequence(0, dstart).toString();
			String sourceStr = source.subSequence(start, end).toString();
			String afterDstStr = dest.subSequence(dend, dest.length()).toString();
			String input = destStr + sourceStr + afterDstStr;
			
			BigDecimal rate = _editor.getCurrentUnitRate();
			
				try
				{
					// Text that does not parse, such as a lone ".", throws here and the edit is
					// replaced by nothing.
					BigDecimal valueBaseUnits = new BigDecimal(input).multiply(rate);
					String currentUnitName = _editor.getCurrentUnitName();
					
					if (_absoluteMinValue != null && valueBaseUnits.compareTo(_absoluteMinValue) < 0)
					{
						_editorLayout.setErrorEnabled(true);
						// The bound is converted back into the current unit for the message,
						// rounded half-up to the configured digits, or to 16 significant digits
						// when no digit count is set.
						BigDecimal valueCurrentUnits = (_digitsAfterPoint != null ? _absoluteMinValue.divide(rate, _digitsAfterPoint, RoundingMode.HALF_UP) : _absoluteMinValue.divide(rate, MathContext.DECIMAL64)).stripTrailingZeros();
						String hint = getString(R.string.baseui_numpad_error_value_cannot_be_less, valueCurrentUnits.toPlainString(), currentUnitName);
						_editorLayout.setError(hint);
					}
					else if (_absoluteMaxValue != null && valueBaseUnits.compareTo(_absoluteMaxValue) > 0)
					{
						_editorLayout.setErrorEnabled(true);
						BigDecimal valueCurrentUnits = (_digitsAfterPoint != null ? _absoluteMaxValue.divide(rate, _digitsAfterPoint, RoundingMode.HALF_UP) : _absoluteMaxValue.divide(rate, MathContext.DECIMAL64)).stripTrailingZeros();
						String hint = getString(R.string.baseui_numpad_error_value_cannot_be_greater, valueCurrentUnits.toPlainString(), currentUnitName);
						_editorLayout.setError(hint);
					}
					else
					{
						// Within bounds: the error is cleared and the edit is kept.
						_editorLayout.setErrorEnabled(false);
						return null;
					}
				}
				catch (NumberFormatException e)
				{
					// Do nothing - fall through to return ""
				}
			
			// If a non-digit character is entered or the limit has been reached, then don't allow it.
			return "";
		}
	};
	
	/**
	 * Accepts an edit only if the resulting text matches the pattern built in parseArguments; with
	 * 2 digits, "12.34" passes and "12.345" is dropped.
	 */
	private InputFilter _digitsCountFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			if (_numberFormatPattern == null) return null;
			
			String destStr = dest.subSequence(0, dstart).toString();
			String sourceStr = source.subSequence(start, end).toString();
			String afterDstStr = dest.subSequence(dend, dest.length()).toString();
			String input = destStr + sourceStr + afterDstStr;
			
			if(!_numberFormatPattern.matcher(input).matches())
				return "";
			
			return null;
		}
	};
	
	public static NumPadDialogFragment newInstance(Bundle b) {
		NumPadDialogFragment f = new NumPadDialogFragment();
		f.setArguments(b);
		
		return f;
	}
	
	private void updateTitle()
	{
		_titleView.setText(_title);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Back skips the default handling and goes through sendResult, which dismisses only when a
		// target fragment is set.
		return new Dialog(getActivity(), getTheme()) {
			@Override
			public void onBackPressed() {
				sendResult(Activity.RESULT_CANCELED);
			}
		};
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Bundle args = getArguments();
		// Saved values override the arguments key by key, written into the argument bundle itself.
		if (savedInstanceState != null)
			args.putAll(savedInstanceState);
		
		parseArguments(args);
		
		View view = inflater.inflate(R.layout.baseui_dialog_numpad, null);
		_titleView = (TextView) view.findViewById(R.id.title);
		
		view.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Double value = null;
				// Applies any pending operation first; its notification rewrites the editor
				// synchronously, so the text read next already holds the computed result.
				_calculator.result();
				String str = _editor.getText().toString();
				// An empty editor leaves the value null, which is reported as 0.0.
				if (str.length() != 0) {
					value = Convert.toDouble(str);
				}
				
				_value = value;
				_currentPosition = _editor.getCurrentUnitIndex();

				sendResult(Activity.RESULT_OK);
			}
		});
		
		view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendResult(Activity.RESULT_CANCELED);
			}
		});
		
		view.findViewById(R.id.popup).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(getActivity(), v);
				// Item ids 1 and 2 are the ones matched in the listener below.
				popup.getMenu().add(0, 1, 1, R.string.baseui_calculator).setChecked(_isCalculator);
				popup.getMenu().add(0, 2, 2, R.string.baseui_numpad).setChecked(!_isCalculator);
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case 1:
							_isCalculator = true;
							setCalculatorVisible(true);
							return true;
							
						case 2:
							_isCalculator = false;
							setCalculatorVisible(false);
							return true;
						}
						return false;
					}
				});
				popup.show();
			}
		});
		
		// Must run before the dialog's content view is set, which DialogFragment does after
		// onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		updateTitle();
		
		_editorLayout = (TextInputLayout) view.findViewById(R.id.rowEditor);
		_editor = (AmountEditText) view.findViewById(R.id.editor);
		// Filters run in array order, min/max first; each also returns early when its own part is
		// not configured.
		if (_absoluteMinValue != null || _absoluteMaxValue != null || _digitsAfterPoint != null)
		{
			_editor.setFilters(new InputFilter[] {_minMaxFilter, _digitsCountFilter});
		}
		// Without the decimal flag the dot button is disabled below, so initializeButton attaches
		// no click listener to it.
		int inputType = _isDecimal ? android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
				: android.text.InputType.TYPE_CLASS_NUMBER;
		_editor.setInputType(inputType);
		_editor.setTextIsSelectable(false);
		
		view.findViewById(R.id.button_dot).setEnabled(_isDecimal);
		_editor.setUnitsList(_units, _rates, _currentPosition);
		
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
		// Reset gets a null tag, so onClick routes it by view id.
		initializeButton(view, R.id.button_reset, null);
		
		_editor.setFocusable(false);
		
		// Must exist before initializeCalculatorButton adds to it and before setCalculatorVisible
		// iterates it.
		_calculatorViews = new ArrayList<View>();
		
		initializeCalculatorButton(view, R.id.button_add, Calculator.Operation.Add);
		initializeCalculatorButton(view, R.id.button_substract, Calculator.Operation.Substract);
		initializeCalculatorButton(view, R.id.button_multiply, Calculator.Operation.Multiply);
		initializeCalculatorButton(view, R.id.button_divide, Calculator.Operation.Divide);
		// The result button is handled by id, yet it is collected so it hides together with the
		// operation keys.
		initializeCalculatorButton(view, R.id.button_result, null);
		
		setCalculatorVisible(_isCalculator);
		
		// A fresh calculator starts with empty state; it is attached as text watcher before
		// setValue so the initial text becomes its current operand.
		_calculator = new Calculator();
		_calculator.addObserver(this);
		
		_editor.addTextChangedListener(_calculator);
		_editor.setFocusable(false);
		
		setValue();
		
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Any cancel of the dialog is reported as well; onDismiss removes this listener again.
		getDialog().setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				sendResult(Activity.RESULT_CANCELED);
			}
		});
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		Dialog d = (Dialog) dialog;
		d.setOnCancelListener(null);
		super.onDismiss(dialog);
	}

	private void setValue() {
		_editor.setText(_value == null ? "" : ToString.amount(_value.doubleValue()));
		// The cursor goes after the last character so injected digits append.
		int pos = _editor.getText().length();
		if(pos > 0)
			_editor.setSelection(pos, pos);
	}
	
	private void initializeButton(View view, int buttonResId, Object arg) {
		View button = view.findViewById(buttonResId);
		
		if (button != null) {
			button.setTag(arg);
			
			if (button.isEnabled()) {
				button.setOnClickListener(this);
				// Haptic feedback follows the system setting as read when the button is set up.
				button.setHapticFeedbackEnabled(isHapticEnabled());
			}
		}
	}
	
	private void initializeCalculatorButton(View view, int buttonResId, Object arg) {
		_calculatorViews.add(view.findViewById(buttonResId));
		initializeButton(view, buttonResId, arg);
	}
	
	private void setCalculatorVisible(boolean visible) {
		for (View v : _calculatorViews)
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	private boolean isHapticEnabled() {
		return Settings.System.getInt(getActivity().getContentResolver(),
				Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
	}
	
	@Override
	public void onClick(View v) {
		Object arg = v.getTag();
		// Integer tags are key codes, Operation tags are calculator keys, and null tags (result
		// and reset) are told apart by view id.
		if (arg instanceof Integer) {
			Integer keyCode = (Integer) arg;
			// Clearing also fires the text watcher, so the calculator's current operand follows
			// the editor.
			if (_clearEditor) {
				_editor.setText("");
				_clearEditor = false;
			}
			// Only a key-down event is sent; the editor handles it as a typed key, so the input
			// filters apply to pad input too.
			_editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,	keyCode.intValue()));
		}
		else if (arg instanceof Calculator.Operation) {
			Calculator.Operation action = (Calculator.Operation) arg;
			_calculator.setOperation(action);
			_clearEditor = true;
		}
		else {
			int id = v.getId();
			if (id == R.id.button_result) {
				_calculator.result();
			} else if (id == R.id.button_reset) {
				_calculator.reset();
			}
		}
	}
	
	protected void parseArguments(Bundle args) {
		// A title resource id takes precedence over a literal title.
		if (args.containsKey("title_resid"))
			_title = getString(args.getInt("title_resid"));
		else if (args.containsKey("title"))
			_title = args.getString("title");
		
		if (args.containsKey("double_value"))
			_value = Double.valueOf(args.getDouble("double_value"));
		
		_isDecimal = args.getBoolean(KEY_IS_DECIMAL, false);
		
		_isCalculator = args.getBoolean(KEY_IS_CALCULATOR, false);
		
		// The unit names, rates and position are read only together, gated on the names array.
		if (args.containsKey("string_array"))
		{
			_units = args.getStringArray("string_array");
			_rates = args.getDoubleArray("double_array");
			_currentPosition = args.getInt("number_value");
		}
		
		if (args.containsKey(DIGITS_AFTER_POINT))
		{
			_digitsAfterPoint = args.getInt(DIGITS_AFTER_POINT);
			
			// Locale.ROOT keeps the count in ASCII digits; 2 gives "[0-9]*(\.[0-9]{0,2})?", which
			// also accepts empty text and a trailing dot.
			_numberFormatPattern = Pattern.compile(String.format(Locale.ROOT, "[0-9]*(\\.[0-9]{0,%d})?", _digitsAfterPoint));
		}
		
		if (args.containsKey(DOUBLE_MIN_VALUE))
		{
			_absoluteMinValue = BigDecimal.valueOf(args.getDouble(DOUBLE_MIN_VALUE));
			// Nonzero bounds are rounded half-up to the digit count; 0.125 with 2 digits becomes
			// 0.13.
			if (_absoluteMinValue.compareTo(BigDecimal.ZERO) != 0 && _digitsAfterPoint != null)
			{
				_absoluteMinValue = _absoluteMinValue.setScale(_digitsAfterPoint, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
			}
		}
		
		if (args.containsKey(DOUBLE_MAX_VALUE))
		{
			_absoluteMaxValue = BigDecimal.valueOf(args.getDouble(DOUBLE_MAX_VALUE));
			if (_absoluteMaxValue.compareTo(BigDecimal.ZERO) != 0 && _digitsAfterPoint != null)
			{
				_absoluteMaxValue = _absoluteMaxValue.setScale(_digitsAfterPoint, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// After a reset the value is null and the editor is emptied.
		Double value = ((Calculator) observable).result();
		_editor.setText(value == null ? "" : ToString.amount(value.doubleValue()));
		int pos = _editor.getText().length();
		if(pos > 0)
			_editor.setSelection(pos, pos);
	}
	
	
	protected void sendResult(int resultCode) {
		// Without a target fragment nothing is sent and the dialog stays open.
		if (getTargetFragment() == null) return;
		
		Intent i = new Intent();
		Bundle b = new Bundle();
		
		b.putBoolean(KEY_IS_CALCULATOR, _isCalculator);
		// The unit index is returned only when units were supplied.
		if (_units != null && _units.length > 0) {
			b.putInt("number_value", _currentPosition);
		}

		if(_value != null)
			b.putDouble("double_value", _value.doubleValue());
		else
			b.putDouble("double_value", 0.0);
		i.putExtra("KEY_BUNDLE", b);
		// The result is delivered straight to the target's onActivityResult with the original
		// request code, not through an activity.
		getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
		dismiss();
	}
}
