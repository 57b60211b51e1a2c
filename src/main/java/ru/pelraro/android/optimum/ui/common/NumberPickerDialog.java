/*
 * An AlertDialog around an inflated layout that holds a minus button, a numeric field and a plus
 * button, with the same stepping, typing and long-press repeat as the inline picker. Here the
 * bounds default to 1..100 and can be changed through setMinValue and setMaxValue. setValue only
 * updates the field and never notifies anyone. The listener receives getValue only when the OK
 * button is pressed; the negative button has no listener of its own.
 */
package ru.pelraro.android.optimum.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ru.pelraro.android.optimum.R;

/**
 * Customized NumberPicker than can be assign to any int property or attribute.
 *
 */
public class NumberPickerDialog extends AlertDialog
		implements DialogInterface.OnClickListener {

	public interface OnValueChangeListener {
		public abstract void OnValueSet(int value);
	}
	private final long		REPEAT_DELAY		= 50;
	/**
	 * Not final, so the setters can change it, but a new bound only takes effect on the next
	 * setValue call.
	 */
	private int		MINIMUM	= 1;
	private int		MAXIMUM	= 100;
	private Integer			_value;
	private OnValueChangeListener _listener;

	private Button			increment;
	private Button			decrement;
	private EditText valueText;

	private Handler			repeatUpdateHandler	= new Handler();
	private boolean			autoIncrement		= false;
	private boolean			autoDecrement		= false;

	public NumberPickerDialog(Context context, String title, int value) {
		super(context);

		setTitle(title);
		// The constructor's value is stored and shown without clamping, so it can lie outside the
		// bounds until the first step or key press.
		_value = value;
		
		View view = LayoutInflater.from(context)
				.inflate(R.layout.discount_picker_dialog, null);
		setView(view);
		initDecrementButton(view);
		initValueEditText(view);
		initIncrementButton(view);
		
		setButton(BUTTON_POSITIVE, context.getText(R.string.btn_ok), this);
		setButton(BUTTON_NEGATIVE, context.getText(R.string.btn_no), (DialogInterface.OnClickListener)null);
	}
	
	public void setMinValue(int value) {
		MINIMUM = value;
	}
	
	public void setMaxValue(int value) {
		MAXIMUM = value;
	}
	
	public void setOnValueChangeListener(OnValueChangeListener listener) {
		_listener = listener;
	}
		
	public void onClick(DialogInterface dialog, int which) {
		valueText.clearFocus();
		// getValue returns the last value that went through setValue, which includes typed digits
		// only as far as the key listener has parsed them.
		if (which == BUTTON_POSITIVE && _listener != null)
			_listener.OnValueSet(getValue());
		// Dismisses explicitly for both buttons, since this class is registered only as the
		// positive button's listener.
		dismiss();
	}

	private void initIncrementButton(View view) {
		// Increment Button
		increment = (Button) view.findViewById(R.id.btn_increment);
		increment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				increment();
			}
		});
		increment.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				autoIncrement = true;
				repeatUpdateHandler.post(new RepetetiveUpdater());
				return false;
			}
		});

		increment.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && autoIncrement) {
					autoIncrement = false;
				}
				return false;
			}
		});

	}

	private void initValueEditText(View view) {
		valueText = (EditText) view.findViewById(R.id.edit_value);
		valueText.setText(String.valueOf(_value));
		
		// Value EditText
		valueText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Unparseable text, such as an empty field, falls back to the current value, which
				// is then clamped and written back.
				int value = _value;
				try {
					value = Integer.parseInt(((EditText) v).getText().toString());
				} catch (NumberFormatException e) {
				}
				setValue(value);
				return false;
			}
		});
		valueText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((EditText) v).selectAll();
				}
			}

		});
		valueText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		valueText.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	private void initDecrementButton(View view) {
		decrement = (Button) view.findViewById(R.id.btn_decrement);
		decrement.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				decrement();
			}
		});
		decrement.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				autoDecrement = true;
				repeatUpdateHandler.post(new RepetetiveUpdater());
				return false;
			}
		});

		decrement.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && autoDecrement) {
					autoDecrement = false;
				}
				return false;
			}
			
		});

	}

	public void increment() {
		setValue(_value + 1);
	}

	public void decrement() {
		setValue(_value - 1);
	}

	public int getValue() {
		return _value;
	}

	public void setValue(int value) {
		// For example, with MAXIMUM 100, _value 100 and an input of 150, the early return at 413
		// is skipped because 150 differs from 100, so "100" is rewritten into the field.
		int limited = value;

		if (limited > MAXIMUM) {
			limited = MAXIMUM;
		}
		if (limited < MINIMUM) {
			limited = MINIMUM;
		}

		if (_value != null && _value == value)
			return;

		_value = limited;
		valueText.setText(String.valueOf(_value));
		valueText.setSelection(valueText.getText().length());
	}

	/**
	 * Steps once and reposts itself every 50 ms while a flag is set; touch-up on the matching
	 * button clears the flag and ends the loop.
	 */
	class RepetetiveUpdater implements Runnable {
		public void run() {
			if (autoIncrement) {
				increment();
				repeatUpdateHandler.postDelayed(new RepetetiveUpdater(),
						REPEAT_DELAY);
			} else if (autoDecrement) {
				decrement();
				repeatUpdateHandler.postDelayed(new RepetetiveUpdater(),
						REPEAT_DELAY);
			}
		}
	}

}
