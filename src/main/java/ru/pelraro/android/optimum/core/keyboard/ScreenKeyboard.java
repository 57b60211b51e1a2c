/*
 * On-screen numeric keypad that types into an EditText, with an optional units spinner and clear
 * and enter buttons. create chooses the large or small layout from the input-method setting, and
 * inflateKeyboard must run before the other methods because it looks up the views they use. Digit
 * keys dispatch key events into the EditText, an input filter keeps its text within the number
 * pattern, and a text watcher reports every change to the value listener under string_value.
 * setValue detaches that watcher so values set from code are not reported back, and spinner
 * choices are reported under key_units while the spinner is shown.
 */
package ru.pelraro.android.optimum.core.keyboard;

import android.content.Context;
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

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.MathUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.prefs.InputMethod;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;
import ru.pelraro.android.optimum.logic.common.Attributes;

public abstract class ScreenKeyboard implements IKeyboard {

	private OnValueChangeListener _valueListener;
	private OnEnterClickListener _enterListener;

	private Context _context;

	private View _view;
	private EditText _edit;
	private Spinner _spinner;
	private ImageButton _btnClear;
	private ImageButton _btnEnter;

	/**
	 * True only while the spinner is visible; selections are reported only then.
	 */
	private boolean _isSpinnerUsed;

	/**
	 * Up to nine integer digits, then optionally a point with up to three decimals:
	 * "123456789.125" and "" match, while "1.2345" or a tenth integer digit do not.
	 */
	private Pattern _pattern = Pattern.compile("^\\d{0,9}(\\.\\d{0,3})?$");

	/**
	 * Each edit sends the whole current text, not just the change, under string_value.
	 */
	private TextWatcher _textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// do nothing
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (_valueListener != null) {
				Bundle bundle = new Bundle();
				bundle.putString("string_value", s.toString());
				_valueListener.onValueChange(bundle);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// do nothing
		}
	};

	public static ScreenKeyboard create(Context context,
	                                    OnValueChangeListener valueListener,
	                                    OnEnterClickListener enterListener) {

		// The agent attribute decides only the default passed to the settings lookup: Numpad when
		// set, Keyboard otherwise.
		InputMethod defaultInput = Persons.getAgentAttributeBoolean(Attributes.ID.OFID_USE_CALC)
				? InputMethod.Numpad
				: InputMethod.Keyboard;
		InputMethod inputMethod = new SettingsManager(context).getInputMethod(defaultInput);
		// Only ExtendedKeyboard gets the large layout; Numpad and Keyboard both get the small one.
		if (inputMethod == InputMethod.ExtendedKeyboard) {
			return new KeyboardLarge(context, valueListener, enterListener);
		} else {
			return new KeyboardSmall(context, valueListener, enterListener);
		}
	}

	public ScreenKeyboard(Context context,
	                      OnValueChangeListener valueListener,
	                      OnEnterClickListener enterListener) {
		_context = context;
		_valueListener = valueListener;
		_enterListener = enterListener;
	}

	@Override
	public View inflateKeyboard(LayoutInflater inflater, ViewGroup parent) {
		// Inflated without attaching so the view can be set up and then added to parent explicitly
		// at the end.
		_view = inflater.inflate(getLayoutResourceId(), parent, false);
		_edit = ((EditText) _view.findViewById(R.id.edit));
		_spinner = (Spinner) _view.findViewById(R.id.spinner);
		_btnClear = (ImageButton) _view.findViewById(R.id.clear);
		_btnEnter = (ImageButton) _view.findViewById(R.id.enter);

		// Each key feeds its key code into the edit field, so digits, point and erase pass the
		// input filter and reach the text watcher like hardware keys.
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

		_edit.setRawInputType(InputType.TYPE_CLASS_TEXT);
		_edit.setTextIsSelectable(true);
		_edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		_edit.addTextChangedListener(_textWatcher);
		// The filter replaces any filters previously set on the field.
		_edit.setFilters(new InputFilter[]{_inputFilter});

		_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The listener gets the selected position under key_units.
				if (_isSpinnerUsed) {
					Bundle bundle = new Bundle();
					int selectedItem = _spinner.getSelectedItemPosition();
					bundle.putInt("key_units", selectedItem);
					_valueListener.onValueChange(bundle);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		_btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Clearing goes through setText while the watcher is attached, so the emptied text
				// is reported.
				_edit.setText(null);
			}
		});

		// Without an enter listener the enter button is hidden instead of left inert.
		if (_enterListener != null) {
			_btnEnter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_enterListener.onEnterClick();
				}
			});
		} else {
			_btnEnter.setVisibility(View.GONE);
		}

		parent.addView(_view);

		return _view;
	}

	@Override
	public void setValue(String value) {
		// A value equal as a number to the current text leaves it untouched, e.g. current "1.50"
		// and new "1.5" keep "1.50" when compareDoubles reports them equal; an empty current or
		// new value always replaces.
		String prev = _edit.getText().toString();
		// Values are compared only when both the previous and the new one are not empty
		boolean freshInput = prev.isEmpty() || (value != null && value.isEmpty());
		// If double values are equal, not change the text of the view
		if (!freshInput && checkEquality(prev, value)) {
			return;
		}

		// Detaching the watcher keeps this change from being reported to the value listener as
		// user input; it is reattached at the end.
		_edit.removeTextChangedListener(_textWatcher);
		_edit.setText(value);
		_edit.requestFocus();
		if (value != null) {
			// The cursor goes to the end so further keystrokes append; skipped for null, which
			// leaves no text.
			_edit.setSelection(_edit.getText().length());
		}

		_edit.addTextChangedListener(_textWatcher);
	}

	/**
	 * Check equality of two values in string representation.
	 *
	 * @param s1 first value
	 * @param s2 second value
	 * @return true if equals, otherwise false
	 */
	private boolean checkEquality(String s1, String s2) {
		// Null on either side counts as different, so setValue(null) clears non-empty text.
		if (s1 == null || s2 == null) {
			return false;
		}

		double d1 = Convert.toDouble(s1);
		double d2 = Convert.toDouble(s2);

		return MathUtils.compareDoubles(d1, d2);
	}

	@Override
	public void setSpinnerVisibility(boolean visible) {
		// The flag follows visibility, so hiding the spinner also stops its selection reports.
		_isSpinnerUsed = visible;
		_spinner.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void updateSpinner(String[] units, int selectionIndex) {
		// Each call installs a fresh adapter over units; selectionIndex is an index into that
		// array.
		ArrayAdapter<String> adapter =
				new ArrayAdapter<>(_context, R.layout.item_unit_spinner, units);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_spinner.setAdapter(adapter);
		_spinner.setSelection(selectionIndex);
		// Updating the units always shows the spinner and turns on selection reporting.
		setSpinnerVisibility(true);
	}

	/**
	 * Wires one layout button to send keyCode to the edit field; needs _view inflated first.
	 */
	private void configButton(int buttonId, final int keyCode) {
		_view.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				_edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			}
		});
	}

	private InputFilter _inputFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence srcAll, int start, int end, Spanned dest, int dstart, int dend) {
			String replacement = null;
			// An empty source means a deletion; it skips the check, and returning null keeps the
			// edit as made.
			if (srcAll.length() > 0) {
				String sNew = srcAll.subSequence(start, end).toString();
				if (sNew.contains("")) {
					sNew = sNew.replaceAll("\\s+", "");
				}
				replacement = sNew;

				// The check runs on the text as it would look after the edit: dest "12.34" with
				// "5" appended gives "12.345", which passes, while one more digit gives "12.3456"
				// and the empty replacement drops the keystroke.
				String sResult = dest.subSequence(0, dstart) + replacement + dest.subSequence(dend, dest.length());
				if (!_pattern.matcher(sResult).matches()) {
					replacement = "";
				}
			}
			return replacement;
		}
	};

	/**
	 * Layout each subclass inflates; it must contain the edit, spinner, clear and enter views and
	 * the digit, point and erase buttons that inflateKeyboard looks up.
	 */
	protected abstract int getLayoutResourceId();
}
