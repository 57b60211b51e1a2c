/*
 * Sets and checks the user's password against the records stored in DS_MobUsers and the agent's
 * default-password attribute. Element 0 of DbOperations.getLastPasswords is treated as the current
 * password. A successful check returns normally, and every failure is signalled by an exception
 * whose type tells the caller whether to retry or to force a new password.
 */
package ru.pelraro.android.optimum.password;

import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.password.exceptions.PasswordException;
import ru.pelraro.android.optimum.password.exceptions.PasswordFormatException;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class PasswordController {
	
	/**
	 *  Проверка и установка пароля.
	 * @param password
	 * @param confirm
	 * @throws PasswordFormatException
	 */
	public void setPassword(String password, String confirm) throws PasswordFormatException {
		// The match check comes before any format validation, so a mismatch is always reported as
		// NotTheSame.
		if (!password.equals((confirm))) {
			throw new PasswordFormatException(PasswordFormatException.Type.NotTheSame);
		}
		// The constructor validates the password and sets its validity dates, so it throws before
		// anything is stored when the password is rejected.
		UserPassword pw = new UserPassword(password);		
		PersistentFacade.getInstance().put(pw, null);
	}
	
	/**
	 *  Проверка правильности пароля.
	 * @param password
	 * @throws PasswordException
	 */
	public void isPasswordCorrect(String password) throws PasswordException {
		
		String defaultPassword = Persons.getAgentAttributeString(Attributes.ID.ATTR_PASSWORD_DEFAULT);	
		List<UserPassword> passwords = PersistentFacade.getInstance()
				.getCollection(UserPassword.class, DbOperations.getLastPasswords());
		
		if (passwords != null && passwords.size() > 0) {
						
			UserPassword deviceUserPassword = passwords.get(0);
			String deviceUserPasswordValue = deviceUserPassword.getPassword();
			
			// The password is compared before the expiry check, so a wrong entry is always
			// Invalid, even when the stored password has expired.
			if (!deviceUserPasswordValue.equals(password)) {
				throw new PasswordException(PasswordException.Type.Invalid);
			}
			
			Date now = DateUtil.now();
			// A correct password is still refused as Expired after its end date, or while it
			// equals the agent's default password, which forces the user to choose a new one.
			if (now.after(deviceUserPassword.getDateEnd()) || deviceUserPasswordValue.equals(defaultPassword)) {
				throw new PasswordException(PasswordException.Type.Expired);
			}
			
		} else {
			// With no stored password, only the default one is accepted, and it is accepted as
			// Expired so that a first real password gets created.
			if (defaultPassword.equals(password)) {
				throw new PasswordException(PasswordException.Type.Expired);
			} else {
				throw new PasswordException(PasswordException.Type.Invalid);
			}
		}
	}
	
	/**
	 *  Проверка активности пароля по умолчанию.
	 * @return 
	 */
	public boolean isActivtyDefault() {
		// true only when a stored password exists and the latest one equals the agent's default;
		// with no stored password it is false.
		List<UserPassword> passwords = PersistentFacade.getInstance()
				.getCollection(UserPassword.class, DbOperations.getLastPasswords());
		
		boolean activityDefualt = false;
		
		if (passwords != null && passwords.size() > 0) {
			
			String defaultPassword = Persons.getAgentAttributeString(Attributes.ID.ATTR_PASSWORD_DEFAULT);
			String lastPassword = passwords.get(0).getPassword();
			
			activityDefualt = defaultPassword.equals(lastPassword);	
			
		}
		return activityDefualt;
	}
}
