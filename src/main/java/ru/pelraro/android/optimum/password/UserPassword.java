/*
 * Password record persisted in table DS_MobUsers, with the password text and its start and end of
 * validity. The validating constructor first checks length, complexity, reuse and the default
 * password, and only then sets the dates from the agent's lifetime attribute. The no-argument
 * constructor leaves every field null.
 */
package ru.pelraro.android.optimum.password;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.password.exceptions.PasswordFormatException;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 *  Пароль.
 */
@PersistentObject(table = "DS_MobUsers")
public class UserPassword {

	/**
	 * The DatabaseField names map each field to a column of DS_MobUsers.
	 */
	@DatabaseField(name = "Password")
	private String _password = null;
	@DatabaseField(name = "StartDate")
	private Date _dateStart = null;
	@DatabaseField(name = "EndDate")
	private Date _dateEnd = null;

	public UserPassword() {
	}

	public UserPassword(String password) throws PasswordFormatException {

		validate(password);

		// The lifetime is counted in days. With 90, the end date is 90 days after the start, and
		// Calendar.add carries into the next year where needed.
		int lifetime = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_PASSWORD_LIFETIME);

		Calendar calendar = Calendar.getInstance();
		_dateStart = calendar.getTime();
		calendar.add(Calendar.DAY_OF_YEAR, lifetime);
		_dateEnd = calendar.getTime();

		_password = password;
	}

	/**
	 * Возвращает пароль.
	 * @return значение пароля.
	 */
	public String getPassword() {
		return _password;
	}

	/**
	 * Возвращает дату начала действия пароля.
	 * @return дата начала действия пароля.
	 */
	public Date getDateStart() {
		return _dateStart;
	}

	/**
	 * Возвращает дату окончания пароля.
	 * @return дата окончания пароля.
	 */
	public Date getDateEnd() {
		return _dateEnd;
	}

	/**
	 * Each pattern requires at least one character of its class. Only Latin letters count, so
	 * "abc12" fails LetterBig.
	 */
	private enum ValidationPatterns {

		LetterBig(Pattern.compile(".*[A-Z].*")), LetterSmall(Pattern.compile(".*[a-z].*")), Digit(
				Pattern.compile(".*[0-9].*"));

		private final Pattern _pattern;

		ValidationPatterns(Pattern pattern) {
			_pattern = pattern;
		}

		public Pattern getPattern() {
			return _pattern;
		}
	};

	/**
	 * Проверка пароля на соответствие всем параметрам.
	 * @param newPassword новое значение пароля.
	 * @throws PasswordFormatException в случае несоответствия пароля выбрасывается исключение.
	 */
	private void validate(String newPassword) throws PasswordFormatException {

		int minLength = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_PASSWORD_MIN_LENGTH);

		// A password shorter than the agent's minimum length is rejected before any other check.
		if (newPassword.length() < minLength) {
			throw new PasswordFormatException(PasswordFormatException.Type.Length);
		}

		// The complexity rules apply only when the attribute is set; a missing attribute means
		// false.
		if (Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_PASSWORD_DIFFICULT, false)) {

			for (ValidationPatterns patterns : ValidationPatterns.values()) {
				Matcher matcher = patterns.getPattern().matcher(newPassword);
				if (!matcher.find()) {
					throw new PasswordFormatException(PasswordFormatException.Type.Format);
				}
			}
		}

		// Any password in the stored history is refused as Repeated, regardless of whether it has
		// expired.
		List<UserPassword> passwords = PersistentFacade.getInstance().getCollection(
				UserPassword.class, DbOperations.getLastPasswords());
		if (passwords != null) {
			for (UserPassword oldPassword : passwords) {
				if (oldPassword.getPassword().equals(newPassword)) {
					throw new PasswordFormatException(PasswordFormatException.Type.Repeated);
				}
			}
		}

		String defaultPassword = Persons.getAgentAttributeString(Attributes.ID.ATTR_PASSWORD_DEFAULT);
		// The default password is refused with the same Repeated type, so the user cannot keep it
		// as a chosen password.
		if (defaultPassword.equals(newPassword)) {
			throw new PasswordFormatException(PasswordFormatException.Type.Repeated);
		}
	}

}
