/*
 * A dialog-themed activity that asks for one decimal number. It returns the number under KEY_VALUE
 * with RESULT_OK, or RESULT_CANCELED when cancelled.
 */
package ru.pelraro.android.optimum.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;

public class DoubleChooser extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the window.
		setTheme(OptimumApplication.app().getCurrentDialogTheme());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.double_chooser);
		
		Button ok = (Button)findViewById(R.id.ok);
		ok.setOnClickListener(_listenerOk);
		
		Button cancel = (Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(_listenerCancel);
	}
	
	
	private View.OnClickListener _listenerOk = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent();
			
			EditText text = (EditText)findViewById(R.id.edit);
			
			// Unparsable input is logged and 0.0 is still returned with RESULT_OK, so for example
			// "abc" reaches the caller as 0.0, the same as a typed zero.
			double value = 0.0;
			try{
				value = Double.parseDouble(text.getText().toString());
			}catch (NumberFormatException e) {
				Log.e("DoubleChooser", "Could not parse input value");
			}
			
			intent.putExtra(KEY_VALUE, value);			
			setResult(RESULT_OK, intent);
			finish();
			
		}
	};
	
	private View.OnClickListener _listenerCancel = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};
	
	
	public static final String KEY_VALUE = "key_value";
}
