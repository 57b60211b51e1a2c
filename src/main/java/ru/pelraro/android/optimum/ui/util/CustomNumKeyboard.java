/*
 * Builds a numeric keypad of digits, a period key and a delete key inside a given LinearLayout.
 * makeKeyboard clears the layout first. For the Keyboard style it lays every key out in one
 * horizontal strip of styled TextViews with spacers. For any other style it stacks two horizontal
 * rows of standard Buttons and places each key by its row number. Every key shares one click
 * listener and carries its KeyEvent code as its tag, and the period key is remembered so its
 * visibility can be switched later.
 */
package ru.pelraro.android.optimum.ui.util;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.common.InputMethod;

public class CustomNumKeyboard {

	private static final int ROW0 = 0;
	private static final int ROW1 = 1;
	private LinearLayout _parent;
	private OnClickListener _clickListener;
	/**
	 * Desired period-key visibility, applied each time the keyboard is built.
	 */
	private boolean _pointKeyVisible;
	/**
	 * Set only by makeKeyboard; points at the period key of the most recent build.
	 */
	private View _periodButton;
	
	
	public CustomNumKeyboard(LinearLayout parent, OnClickListener clickListener,
			boolean isPeriodVisible){
		_parent = parent;
		_clickListener = clickListener;
		_pointKeyVisible = isPeriodVisible;
	}
	
	public void setVisibility(int visibility){
		_parent.setVisibility(visibility);
	}
	
	public void makeKeyboard(InputMethod style){

		// Clearing first lets the keyboard be rebuilt in another style without duplicating keys.
		_parent.removeAllViews();
		_parent.setOrientation(LinearLayout.HORIZONTAL);
		_parent.setGravity(Gravity.FILL_HORIZONTAL);
		
		switch(style) {
		case Keyboard:
			for(ButtonDescription bd : _buttonList){
				TextView b = new TextView(_parent.getContext());
				// Equal weight 1.0 makes the keys share the row width evenly.
				b.setLayoutParams(new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, 1.0f));
				b.setText(bd.getDisplayText());
				// The tag holds the key's KeyEvent code, e.g. KEYCODE_DEL for the < key; it is the
				// only per-key data attached to the view the listener receives.
				b.setTag(bd.getKeyCode());
				b.setHapticFeedbackEnabled(true);
				b.setFocusable(false);
				b.setFocusableInTouchMode(false);
				b.setOnClickListener(_clickListener);
				b.setBackgroundResource(R.drawable.num_keyboard_button_background);
				b.setPadding(5, 5, 5, 5);
				b.setTextAppearance(_parent.getContext(), R.style.CustomKeyboardButtonText);
				b.setGravity(Gravity.CENTER_HORIZONTAL);
				
				if(bd.getKeyCode() == KeyEvent.KEYCODE_PERIOD) {
					_periodButton = b;
					// GONE rather than INVISIBLE, so the remaining keys expand into its space.
					_periodButton.setVisibility(_pointKeyVisible ? View.VISIBLE : View.GONE);
				}
				_parent.addView(b);				
				// A 2-pixel-wide empty view follows every key, the last one included, as a gap.
				TextView separator = new TextView(_parent.getContext()); 
				separator.setWidth(2);
				_parent.addView(separator);
			}
			break;
		default:
			_parent.removeAllViews();
			_parent.setOrientation(LinearLayout.VERTICAL);
			LinearLayout topLayout = new LinearLayout(_parent.getContext());
			topLayout.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			LinearLayout bottomLayout = new LinearLayout(_parent.getContext());
			bottomLayout.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			_parent.addView(topLayout);
			_parent.addView(bottomLayout);
			for(ButtonDescription bd : _buttonList){
				Button b = new Button(_parent.getContext());
				b.setLayoutParams(new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, 1.0f));
				b.setText(bd.getDisplayText());
				b.setTag(bd.getKeyCode());
				b.setHapticFeedbackEnabled(true);
				b.setFocusable(false);
				b.setFocusableInTouchMode(false);
				b.setOnClickListener(_clickListener);
				
				if(bd.getKeyCode() == KeyEvent.KEYCODE_PERIOD) {
					_periodButton = b;
					_periodButton.setVisibility(_pointKeyVisible ? View.VISIBLE : View.GONE);
				}

				// Example: the top row gets 1 2 3 4 5 <, the bottom row 0 6 7 8 9 and the period
				// key, in array order.
				if(bd.getRowNum() == ROW0)
					topLayout.addView(b);
				else
					bottomLayout.addView(b);
			}
			break;
		}
		
	}
	
	/**
	 * Must follow makeKeyboard, since _periodButton is null until then; the flag is also kept for
	 * later rebuilds.
	 */
	public void showPeriodButton(boolean isPeriodVisible) {
		_pointKeyVisible = isPeriodVisible;
		_periodButton.setVisibility(_pointKeyVisible ? View.VISIBLE : View.GONE);
	}
	
	private class ButtonDescription {
		private String _displayText;
		private int _keyCode;
		private int _row;

		public ButtonDescription(String text, int key, int row) {
			_displayText = text;
			_keyCode = key;			
			_row = row;
		}
		public String getDisplayText() {
			return _displayText;
		}
		public int getKeyCode() {
			return _keyCode;
		}
		public int getRowNum() {
			return _row;
		}
	}
	
	/**
	 * Array order sets key order within each row; the row constant matters only for styles other
	 * than Keyboard.
	 */
	private final ButtonDescription[] _buttonList = new ButtonDescription[]{
		new ButtonDescription("0", KeyEvent.KEYCODE_0, ROW1),
		new ButtonDescription("1", KeyEvent.KEYCODE_1, ROW0),
		new ButtonDescription("2", KeyEvent.KEYCODE_2, ROW0),
		new ButtonDescription("3", KeyEvent.KEYCODE_3, ROW0),
		new ButtonDescription("4", KeyEvent.KEYCODE_4, ROW0),
		new ButtonDescription("5", KeyEvent.KEYCODE_5, ROW0),
		new ButtonDescription("6", KeyEvent.KEYCODE_6, ROW1),
		new ButtonDescription("7", KeyEvent.KEYCODE_7, ROW1),
		new ButtonDescription("8", KeyEvent.KEYCODE_8, ROW1),
		new ButtonDescription("9", KeyEvent.KEYCODE_9, ROW1),
		new ButtonDescription(" .", KeyEvent.KEYCODE_PERIOD, ROW1),
		new ButtonDescription("<", KeyEvent.KEYCODE_DEL, ROW0),
	};
}
