/*
 * A numeric stepper widget: a minus button, an editable number and a plus button in a horizontal
 * row, placed inside this vertical layout, holding an integer kept between 0 and 100. Taps, typed
 * keys and the long-press repeat loop all change the value through setValue. setValue clamps the
 * value, writes it back into the text field and notifies the registered listener. _value starts as
 * null, so increment, decrement, getValue and the key listener need setValue to have run once
 * before they are used.
 */
package ru.pelraro.android.optimum.ui.common;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Customized NumberPicker than can be assign to any int property or attribute.
 *
 */
public class NumberPicker extends LinearLayout {

	private OnValueChangeListener	_callback;
	private final long		REPEAT_DELAY			= 50;
	private final int ELEMENT_WIDTH = 70;
	private final int ELEMENT_HEIGHT = 50;
	private final int DEDAULT_WIDTH = 320;
	private final int DEDAULT_HEIGHT = 480;
	private final int		MINIMUM					= 0;
	private final int		MAXIMUM					= 100;
	private Integer			_value;

	private Button			increment;
	private Button			decrement;
	private EditText		valueText;

	private Handler			repeatUpdateHandler	= new Handler();
	private boolean			autoIncrement		= false;
	private boolean			autoDecrement		= false;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Read before the next line overwrites it, so orient still holds the orientation taken
		// from the XML attributes.
		int orient = getOrientation();
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		initDecrementButton(context);
		initValueEditText(context);
		initIncrementButton(context);

		LinearLayout llNumber = new LinearLayout(context);
		

		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Scales the 70x50 base element size by the screen's ratio to 320x480; for example, a
		// 640x960 screen gives elements of 140x100 pixels.
		int widht = (int) ((dm.widthPixels / (float)DEDAULT_WIDTH) * ELEMENT_WIDTH);
		int height = (int) ((dm.heightPixels / (float)DEDAULT_HEIGHT) * ELEMENT_HEIGHT);
		LayoutParams elementParams = new LayoutParams(widht, height);
		// 1 is LinearLayout.VERTICAL, which puts plus before the field; otherwise minus comes
		// first. llNumber keeps LinearLayout's default horizontal orientation either way.
		if (orient == 1) {
			llNumber.addView(increment, elementParams);
			llNumber.addView(valueText, elementParams);
			llNumber.addView(decrement, elementParams);
		} else {
			llNumber.addView(decrement, elementParams);
			llNumber.addView(valueText, elementParams);
			llNumber.addView(increment, elementParams);
		}
		
		this.addView(llNumber);
	}

	public void setOnChangeListener(OnValueChangeListener onValueChangeListener) {
		_callback = onValueChangeListener;
	}

	private void
			initIncrementButton(Context context) {
		// Increment Button
		increment = new Button(context);
		increment.setTextSize(25);
		increment.setText("+");
		increment.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				increment();
			}
		});
		increment.setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				// The flag starts a self-reposting loop in RepetetiveUpdater, and only the touch
				// listener below clears it.
				autoIncrement = true;
				repeatUpdateHandler.post(new RepetetiveUpdater());
				return false;
			}
		});

		increment.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the button still runs its own click and long-press detection
				// for this event.
				if (event.getAction() == MotionEvent.ACTION_UP && autoIncrement) {
					autoIncrement = false;
				}
				return false;
			}
		});
			
	}

	private void initValueEditText(Context context) {
		valueText = new EditText(context);
		valueText.setTextSize(25);
		// Value EditText
		valueText.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the text does not parse, for example when the field is empty, the current
				// value is kept, and setValue rewrites the field with it.
				int value = _value;
				try {
					value = Integer.parseInt(((EditText) v).getText().toString());
				} catch (NumberFormatException e) {
				}
				setValue(value);
				return false;
			}
		});
		valueText.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				// Selecting all on focus makes the next typed digits replace the old number.
				if (hasFocus) {
					((EditText) v).selectAll();
				}
			}

		});
		valueText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		valueText.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	private void initDecrementButton(Context context) {
		// Decrement Button
		decrement = new Button(context);
		decrement.setTextSize(25);
		decrement.setText("-");
		decrement.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				decrement();
			}
		});
		decrement.setOnLongClickListener(new OnLongClickListener() {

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
		// The check at 193 compares the raw argument, but the check at 196 compares the clamped
		// one. For example, with _value 100 and an input of 150, the early return is skipped, the
		// text is rewritten to "100", and notify turns false, so no callback fires.
		boolean notify = true;
		int limited = value;
		
		if(limited > MAXIMUM) {
			limited = MAXIMUM;
		}
		if(limited < MINIMUM) {
			limited = MINIMUM;
		}
		
		if(_value != null && _value == value)
			return;
		
		if(_value != null && _value == limited)
			notify = false;
		_value = limited;

		valueText.setText(String.valueOf(_value));
		// Moves the caret to the end of the new text after each rewrite.
		valueText.setSelection(valueText.getText().length());

		
		if(_callback != null && notify) {
			_callback.OnChange(_value);
		}
	}

	/**
	 * Each run steps once and posts a fresh instance 50 ms later; the loop ends once both flags
	 * are false. Increment wins if both flags are set.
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

	/**
	 * Called with the clamped value whenever setValue actually changes it.
	 */
	public interface OnValueChangeListener {
		public abstract void OnChange(int value);
	}
}
