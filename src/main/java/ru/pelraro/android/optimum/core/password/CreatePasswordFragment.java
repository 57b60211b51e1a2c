/*
 * Dialog in which the user types a new password twice. The button builds a PasswordController and
 * calls setPassword. On success it marks the password as confirmed in AuthenticationManager and
 * closes. On a PasswordFormatException it shows a long toast chosen by the exception type, using
 * the agent's minimum password length attribute in the format and length messages.
 */
package ru.pelraro.android.optimum.core.password;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.states.AuthenticationManager;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.exception.PasswordFormatException;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class CreatePasswordFragment extends DialogFragment {
    private EditText _editPasswordCreate;
    private EditText _editPasswordRepeat;

    /**
     * Without arguments the fragment gets a null argument bundle.
     */
    public static CreatePasswordFragment newInstance() {
        return newInstance(null);
    }

    public static CreatePasswordFragment newInstance(Bundle args) {
        CreatePasswordFragment fragment = new CreatePasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.frament_create_password, container, false);

        _editPasswordCreate = (EditText) layout.findViewById(R.id.password1);
        _editPasswordRepeat = (EditText) layout.findViewById(R.id.password2);
        // Shows the agent's name in the message view; with no agent, the layout's own text stays.
        Person person = Persons.getAgent();
        if (person != null) {
            ((TextView)layout.findViewById(R.id.message)).setText(person.name());
        }
        Button button = (Button) layout.findViewById(R.id.button);
        button.setOnClickListener(_listener);

        return layout;
    }

    private View.OnClickListener _listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PasswordController controller = new PasswordController(getActivity());
            try {
                controller.setPassword(_editPasswordCreate.getText().toString(),
                        _editPasswordRepeat.getText().toString());
                // Reached only when setPassword returned normally, so the session is marked
                // confirmed only after the new password was stored.
                AuthenticationManager.setPasswordConfirmed(true);
                dismiss();
            } catch (PasswordFormatException e) {
                String error = null;
                // Read on every failure, though only the Format and Length messages take it as a
                // format argument; e.g. a minimum of 6 fills that number into those strings.
                int length = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_PASSWORD_MIN_LENGTH);
                switch (e.getType()) {
                    case Format:
                        error = getString(R.string.password_exception_format, length);
                        break;
                    case Repeated:
                        error = getString(R.string.password_exception_repeat);
                        break;
                    case NotTheSame:
                        error = getString(R.string.password_exception_not_the_same);
                        break;
                    case Length:
                        error = getString(R.string.password_exception_length, length);
                        break;
                }
                Toaster.showLongToast(getActivity(), error);
            }
        }
    };
}
