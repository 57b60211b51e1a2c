/*
 * Shows either the stored password text or, when there is none, a placeholder message, and edits
 * it through the password dialog.
 */
package ru.pelraro.android.optimum.core.propertyitem;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;

public class PasswordPropertyItem extends PropertyItem {

    private String _password;
    private String _noPasswordMessage;

    public PasswordPropertyItem(int id, String name, String value, String noPassMsg) {
        super(id, name);
        // A null or empty value counts as no password. The resulting flag goes to the superclass
        // through setPassword, and getValue branches on it.
        boolean isPassword = false;

        if (value != null && !value.isEmpty()) {
            isPassword = true;
        }

        _password = isPassword ? value : "";
        _noPasswordMessage = noPassMsg;
        setPassword(isPassword);
    }

    @Override
    public String getValue() {
        if (isPassword()) {
            return _password;
        }
        return _noPasswordMessage;
    }

    @Override
    public void action(Fragment fragment) {
        if (!isEditable()) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("title", name());
        // When there is no password this sends "", never the placeholder message.
        params.putString("string_value", _password);
        DialogsFragment.passwordEnterDialog(fragment, id(), params);
    }

    @Override
    public Type getType() {
        // Reports the String type; no separate password type is returned.
        return Type.String;
    }

}
