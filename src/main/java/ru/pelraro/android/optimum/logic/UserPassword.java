/*
 * Builds a new password for the current agent and enforces the password rules in the agent's
 * attributes before accepting it. The constructor validates the password first and only then sets
 * the validity period. The rules run in order: minimum length, character classes when complexity
 * is on, earlier passwords from DbOperations.getLastPasswords, then the default password. Each
 * failure throws PasswordFormatException with its own type, and the default-password match reuses
 * Repeated.
 */
package ru.pelraro.android.optimum.logic;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.exception.PasswordFormatException;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * User password class
 */
@PersistentObject(table="DS_MobUsers")
public class UserPassword
{
  /**
   * Password string representation
   */
  @DatabaseField(name="Password")
  private String _password = null;

  /**
   * Start date of the password
   */
  @DatabaseField(name="StartDate")
  private Date _dateStart = null;

  /**
   * Stop date of the password
   */
  @DatabaseField(name="EndDate")
  private Date _dateEnd = null;

  /**
   * Each pattern, used with find(), is satisfied by at least one ASCII character of its class
   * anywhere in the password.
   */
  private enum ValidationPatterns
  {
    LetterBig   (Pattern.compile(".*[A-Z].*")),
    LetterSmall (Pattern.compile(".*[a-z].*")),
    Digit       (Pattern.compile(".*[0-9].*"));

    private final Pattern _pattern;

    private ValidationPatterns(Pattern pattern)
    {
      _pattern = pattern;
    }

    public Pattern getPattern()
    {
      return _pattern;
    }
  }

  /**
   * Leaves all fields null; the password string and both dates stay unset.
   */
  public UserPassword()
  {

  }

  /**
   * Конструктор
   * @param XMLpassword Значение пароля
   */
  public UserPassword(String XMLpassword) throws PasswordFormatException
  {
    // Runs before anything is assigned, so a rejected password throws and no object is produced.
    validate(XMLpassword);
    int growOldDays = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_PASSWORD_LIFETIME);

    Calendar cal = Calendar.getInstance();
    _dateStart = cal.getTime();
    // Example: a lifetime of 30 sets the end 30 days after the start; 0 makes both dates equal.
    cal.add(Calendar.DAY_OF_YEAR, growOldDays); // establishing password validity period
    _dateEnd = cal.getTime();
    _password = XMLpassword;
  }

  /**
   * Геттер для поля <code>_password</code>
   * @return  Значение пароля
   */	
  public String getPassword() 
  {
    return _password;
  }

  /**
   * Стартовая дата действия пароля
   * @return  Исходная дата
   */
  public Date getDateStart() 
  {
    return _dateStart;
  }

  /**
   * Конечная дата действия пароля
   * @return  Исходная дата
   */
  public Date getDateEnd() 
  {
    return _dateEnd;
  }

  // Password validation based on required attributes
  private void validate(String password) throws PasswordFormatException
  {
    // A null password fails here with a NullPointerException from length().
    int minLength = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_PASSWORD_MIN_LENGTH);

    if (password.length() < minLength)
      throw new PasswordFormatException(PasswordFormatException.Type.Length);

    // Complexity checks run only when this attribute is true; if it is absent, false is used.
    boolean param = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_PASSWORD_DIFFICULT, false);
    if (param)
    {
      for (ValidationPatterns pattern : ValidationPatterns.values())
      {
        Matcher m = pattern.getPattern().matcher(password);
        // Example: "abc123" has no uppercase letter and is rejected with Format.
        if (!m.find())
        {
          throw new PasswordFormatException(PasswordFormatException.Type.Format);
        }
      }
    }

    List<UserPassword> passwords = PersistentFacade.getInstance().getCollection(UserPassword.class, DbOperations.getLastPasswords());
    // A null list from the store means no earlier passwords, so the history check is skipped.
    if (passwords != null)
    {
      for (UserPassword oldPassword : passwords)
      {
        if (oldPassword.getPassword().equals(password))
        {
          throw new PasswordFormatException(PasswordFormatException.Type.Repeated);
        }
      }
    }

    // Matching the agent's default password is rejected with the same Repeated type as a reused
    // one.
    if (Persons.getAgentAttributeString(Attributes.ID.ATTR_PASSWORD_DEFAULT).equals(password))
    {
      throw new PasswordFormatException(PasswordFormatException.Type.Repeated);
    }
  }
}
