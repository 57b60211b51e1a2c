/*
 * A password property. The item counts as a password only when non-empty text was given, so the
 * adapter's common row masks the value only in that case. With no password, getValue returns the
 * no-password message, which is shown unmasked.
 */
package ru.pelraro.android.optimum.baseui.property.item;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment;

/**
 * Редактируемый класс, который позволяет задавать значение вручную.
 */
public class PasswordPropertyItem extends PropertyItem {

	/** Текущее значение. */
	private String _password;
	
	/** Сообщение при отсутствии пароля. */
	private String _noPasswordMessage;

	public PasswordPropertyItem(int id, String name, String value, String noPassword) {
		super(id, name);

		// Null and "" are both treated as no password and stored as "".
		boolean hasPassword = value != null && !value.isEmpty();
		_password = hasPassword ? value : "";
		_noPasswordMessage = noPassword;
		setPassword(hasPassword);
	}

	/**
	 * Получить текущее значение.
	 *
	 * @return Текущее значение.
	 */
	@Override
	public String getValue() {
		return isPassword() ? _password : _noPasswordMessage;
	}

	@Override
	public void action(Fragment fragment) {
		if( !isEditable() ) {
			return;
		}

		Bundle b = new Bundle();
		b.putString("title", name());
		// The dialog receives the current password, which is "" when none was set.
		b.putString("string_value", _password);
		DialogsFragment.passwordEnterDialog(fragment, id(), b);
	}

	@Override
	public boolean hasUniqueView() {
		return false;
	}

}
