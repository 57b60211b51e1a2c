/*
 * Shows a numeric entry dialog whose layout, calculator or numpad, is chosen from the
 * application's input-method setting. Buttons drive the non-focusable editor: digits dispatch key
 * events, and operations pass an Operation to the Calculator. The Calculator watches the editor
 * text and, as an Observable, notifies update(), which writes its result back into the editor. On
 * OK the editor text is parsed and handed to the ResultListener. The calculator and the
 * clear-editor flag are carried through the saved instance state.
 */
package ru.pelraro.android.optimum.ui.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.Convert;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.ui.util.Calculator;
import ru.pelraro.android.optimum.ui.util.Calculator.Operation;

/**
 * Built-in calculator.
 * Represents a number editing dialog. Allows to perform
 * simple arithmetic operations.
 */
public class CalculatorDialog extends AlertDialog implements
		DialogInterface.OnClickListener, View.OnClickListener, Observer {

	private static final String TAG = "CalculatorDialog";
	/**
	 * Bundle keys under which the calculator and the clear-editor flag are saved.
	 */
	private static final String KEY_CALCULATOR = "CalculatorDialog.Calculator";
	private static final String KEY_CLEAREDITOR = "CalculatorDialog.ClearEditor";
	
	private EditText _editor;
	private Calculator _calculator;
	private ResultListener _listener;
	private TextView _title;
	/**
	 * Set after an operation button so the next digit replaces the editor text instead of
	 * appending to it.
	 */
	private boolean _clearEditor;

	/**
	 * Tags the view with what onClick() dispatches on. Clicks are wired only for enabled views, so
	 * a button disabled beforehand stays inert.
	 */
	private void initializeButton(View root, int id, Object tag) {

		View view = root.findViewById(id);
		if (view != null) {
			view.setTag(tag);
			if (view.isEnabled()) {
				view.setOnClickListener(this);
				view.setHapticFeedbackEnabled(isHapticEnabled());
			}
		}
	}
	
	@SuppressLint("InflateParams")
	public CalculatorDialog(Context context, boolean isDecimal, String editorHint) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View layout = null;
		InputMethod input = OptimumApplication.app().getInputMethod();
		switch(input) {
		case Calculator:
			layout = inflater.inflate(R.layout.calculator, null);
			break;
		case Numpad:
			layout = inflater.inflate(R.layout.numpad, null);
			break;
		default:
			Logger.warn(TAG, 
					"Unexpected input type %s", input);
			break;
		}
		this.setView(layout);

		// Setup title and buttons
		if (input == InputMethod.Calculator) {
			_title = (TextView) inflater.inflate(R.layout.calculator_title,
					null);
			setCustomTitle(_title);

			// Calculator mode uses the dialog's own buttons: OK routes to onClick(DialogInterface,
			// int) and Cancel just closes.
			setButton(DialogInterface.BUTTON_POSITIVE,
					context.getText(R.string.btn_ok), this);
			setButton(DialogInterface.BUTTON_NEGATIVE,
					context.getText(R.string.btn_cancel),
					(DialogInterface.OnClickListener) null);
		}
		else {
			
			_title = (TextView) inflater.inflate(R.layout.numpad_title, null);
			setCustomTitle(_title);
			
			// Numpad mode takes OK and Cancel from the inflated layout, so both ids must exist
			// there.
			Button btnOK= (Button) layout.findViewById(R.id.btn_ok) ;  
            btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onOkClicked();
					dismiss();
				}
			});

            Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);  
            btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancel();
				}
			});        
		}
		
		// Get custom views
		_editor = (EditText) layout.findViewById(R.id.editor);

		if (editorHint != null) {
			_editor.setHint(editorHint);
		}

		int flags = InputType.TYPE_CLASS_NUMBER;

		if (isDecimal) {
			flags = flags | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		}
		
		_editor.setInputType(flags);

		// The dot button is enabled or disabled before initializeButton() checks isEnabled(), so
		// integer-only dialogs never attach its click listener.
		Button buttonDot = (Button) layout.findViewById(R.id.button_dot);
		buttonDot.setEnabled(isDecimal);
		buttonDot.setHapticFeedbackEnabled(isHapticEnabled());

		initializeButton(layout, R.id.button_one, KeyEvent.KEYCODE_1);
		initializeButton(layout, R.id.button_two, KeyEvent.KEYCODE_2);
		initializeButton(layout, R.id.button_three, KeyEvent.KEYCODE_3);
		initializeButton(layout, R.id.button_four, KeyEvent.KEYCODE_4);
		initializeButton(layout, R.id.button_five, KeyEvent.KEYCODE_5);
		initializeButton(layout, R.id.button_six, KeyEvent.KEYCODE_6);
		initializeButton(layout, R.id.button_seven, KeyEvent.KEYCODE_7);
		initializeButton(layout, R.id.button_eigth, KeyEvent.KEYCODE_8);
		initializeButton(layout, R.id.button_nine, KeyEvent.KEYCODE_9);
		initializeButton(layout, R.id.button_zero, KeyEvent.KEYCODE_0);
		initializeButton(layout, R.id.button_dot, KeyEvent.KEYCODE_PERIOD);
		initializeButton(layout, R.id.button_delete, KeyEvent.KEYCODE_DEL);
		initializeButton(layout, R.id.button_add, Operation.Add);
		initializeButton(layout, R.id.button_substract, Operation.Substract);
		initializeButton(layout, R.id.button_multiply, Operation.Multiply);
		initializeButton(layout, R.id.button_divide, Operation.Divide);
		// Result and reset get a null tag, so onClick() falls through to matching them by id.
		initializeButton(layout, R.id.button_result, null);
		initializeButton(layout, R.id.button_reset, null);

		// Editor changes reach the Calculator as a text watcher, and the Calculator calls update()
		// as an observer. The editor is not focusable, so input comes only from the buttons.
		_calculator = new Calculator();
		_calculator.addObserver(this);
		_editor.addTextChangedListener(_calculator);
		_editor.setFocusable(false);
	}

	/**
	 * Reads the system haptic setting and treats an absent value as disabled.
	 */
	private boolean isHapticEnabled() {
		int value = Settings.System.getInt(this.getContext().getContentResolver(),
				Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
		return value != 0;
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		_clearEditor = savedInstanceState.getBoolean(KEY_CLEAREDITOR);
		// The restored Calculator replaces the one built in the constructor. The old one is
		// detached, and the new one is hooked to both the editor and this observer.
		_calculator.deleteObserver(this);
		_editor.removeTextChangedListener(_calculator);
		_calculator = (Calculator) savedInstanceState.getParcelable(KEY_CALCULATOR);
		_calculator.addObserver(this);
		_editor.addTextChangedListener(_calculator);
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();

		state.putParcelable(KEY_CALCULATOR, _calculator);
		state.putBoolean(KEY_CLEAREDITOR, _clearEditor);

		return state;
	}

	public interface ResultListener {
		public void onGetResult(Double result);
	}

	public void setInitialValue(double amount) {
		_calculator.setValue(amount);
	}

	public void setResultListener(ResultListener listener) {
		_listener = listener;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Unhooks the calculator from the editor and from this dialog once it stops.
		_calculator.deleteObserver(this);
		_editor.removeTextChangedListener(_calculator);
	}

	public void onClick(DialogInterface dialog, int which) {
		
		// Without a listener, neither button reports a result; the dialog closes in either case.
		if (_listener != null) {
		
			_editor.clearFocus();

			if (which == DialogInterface.BUTTON_POSITIVE)
				onOkClicked();
		}
		dismiss();
	}

	private void onOkClicked() {
		_calculator.result();
		String result = _editor.getText().toString();
		// Empty editor text gives a null result; otherwise text such as "12.5" is converted to
		// 12.5.
		Double value = result.length() == 0 ? null : 
			Double.valueOf(Convert.toDouble(result));
		_listener.onGetResult(value);
	}

	public void onClick(View v) {
		Object tag = v.getTag();

		if (tag instanceof Integer) {
			Integer keyCode = (Integer) tag;
			if (_clearEditor) {
				_editor.setText("");
				_clearEditor = false;
			}
			_editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
					keyCode));
		} else if (tag instanceof Operation) {
			Operation action = (Operation) tag;
			_calculator.setOperation(action);
			_clearEditor = true;
		} else {
			switch (v.getId()) {
			case R.id.button_reset:
				_calculator.reset();
				break;
			case R.id.button_result:
				_calculator.result();
				break;
			}
		}
	}

	public void update(Observable o, Object arg) {
		Calculator calc = (Calculator)o;
		Double value = calc.result();
		// Setting the text also feeds the calculator through its text watcher, and the cursor is
		// then moved to the end.
		_editor.setText(value == null ? "" : ToString.amount(value));
		int len = _editor.getText().length();
		if (len > 0)
			_editor.setSelection(len, len);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Falls back to the standard title while the custom title view is not yet set.
		if (_title == null) {
			super.setTitle(title);
			return;
		}
		_title.setText(title);
	}
	
	
}
