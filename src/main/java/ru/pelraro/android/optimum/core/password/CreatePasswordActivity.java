/*
 * Shows a two-field password form, labelled with the current agent's name when there is one.
 * Pressing the button hands both entries to PasswordController.setPassword. The activity closes
 * only when that call returns normally; a PasswordFormatException leaves the form open and shows
 * its message as a long toast.
 */
package ru.pelraro.android.optimum.core.password;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.exception.PasswordFormatException;

/**
 * Activity for creating new password
 *
 */
public class CreatePasswordActivity extends Activity 
{
	private View.OnClickListener _listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			
			EditText text1 = (EditText)findViewById(R.id.password1);
			EditText text2 = (EditText)findViewById(R.id.password2);
			
			PasswordController controller = new PasswordController(CreatePasswordActivity.this);
			
			try
			{
				// Both raw entries go to setPassword as typed, and finish is reached only if it
				// throws nothing.
				controller.setPassword(text1.getText().toString(), text2.getText().toString());

				finish();
			}
			catch (PasswordFormatException e)
			{
				Toaster.showLongToast(CreatePasswordActivity.this, e.getMessage());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.password_create);
		
		Person agent = Persons.getAgent();
		
		// Persons.getAgent can return null, and then the message view keeps the text from the
		// layout.
		if (agent != null)
		{
			TextView tv = (TextView)findViewById(R.id.message);
			
			tv.setText(agent.name());
		}
		
		Button button = (Button)findViewById(R.id.button);
		
		button.setOnClickListener(_listener);
		
		super.onCreate(savedInstanceState);
	}
}
