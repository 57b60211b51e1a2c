/*
 * Screen where the agent enters a new password twice. Pressing the button hands both entries to
 * PasswordController.setPassword, which checks that they match, validates and stores the password.
 * The screen closes on success and shows the rejection reason otherwise.
 */
package ru.pelraro.android.optimum.password;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.password.exceptions.PasswordFormatException;
import ru.pelraro.android.optimum.ui.util.Toaster;

/**
 *  Активити для ввода нового пароля.
 */
public class CreatePasswordActivity extends Activity {
	
	/**
	 * On any PasswordFormatException the screen stays open with the entered text kept, so the user
	 * can correct it.
	 */
	private View.OnClickListener _listener = new View.OnClickListener() {
		
		public void onClick(View v) {
			EditText t1 = (EditText) findViewById(R.id.password1);
			EditText t2 = (EditText) findViewById(R.id.password2);
			PasswordController pwController = new PasswordController();
			
			try {
				pwController.setPassword(t1.getText().toString(), t2.getText().toString());
				finish();
			} catch (PasswordFormatException e) {
				Toaster.showLongToast(CreatePasswordActivity.this, e.getMessage());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme has to be set before setContentView, because the layout's views are styled by
		// the theme active when they are inflated.
		setTheme(OptimumApplication.app().getCurrentDialogTheme());
		setContentView(R.layout.password_create);
		
		Person agent = Persons.getAgent();
		if (agent != null) {
			TextView message = (TextView) findViewById(R.id.message);
			message.setText(agent.getShortName());
		}
		
		Button b = (Button) findViewById(R.id.button);
		b.setOnClickListener(_listener);
		
		super.onCreate(savedInstanceState);
	}

}
