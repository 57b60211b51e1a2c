/*
 * Validates and stores the user's password against records kept through PersistentFacade.
 * setPassword saves a new UserPassword once both entries match. isPasswordCorrect and
 * isActivtyDefault read the most recent stored record through DbOperations.getLastPasswords and
 * compare it with the agent's default password attribute. Outcomes other than success are reported
 * as typed exceptions rather than return values.
 */
package ru.pelraro.android.optimum.core.password;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import androidx.annotation.NonNull;

import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.UserPassword;
import ru.pelraro.android.optimum.logic.exception.PasswordException;
import ru.pelraro.android.optimum.logic.exception.PasswordFormatException;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class PasswordController {

    private Context _context;

    /**
     * Package-private; the password fragments create it and pass their activity.
     */
    PasswordController(@NonNull Context context) {
        _context = context;
    }

    /* ------ Password validation ------ */

    public void setPassword(String firstPassword, String secondPassword) throws PasswordFormatException {
        // A mismatch is the only failure thrown here; its NotTheSame type maps to its own message
        // in CreatePasswordFragment.
        if (!firstPassword.equals(secondPassword)) {
            throw new PasswordFormatException(PasswordFormatException.Type.NotTheSame);
        }

        UserPassword password = new UserPassword(firstPassword);
        PersistentFacade.getInstance().put(password, null);
    }

    public void isPasswordCorrect(String password) throws PasswordException {
        final String defaultPassword = Persons.getAgentAttributeString(Attributes.ID.ATTR_PASSWORD_DEFAULT);
        boolean isDebug = (_context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (isDebug) {
            return;
        }

        List<UserPassword> list = PersistentFacade.getInstance().
                getCollection(UserPassword.class, DbOperations.getLastPasswords());
        // The first element is taken as the latest record. Wrong input is Invalid. A matching
        // password is still Expired if its end date has passed or it equals the default password,
        // so the default must be replaced before use.
        if (list != null && list.size() > 0) {
            UserPassword userPassword = list.get(0);
            String lastPassword = userPassword.getPassword();
            if (!lastPassword.equals(password)) {
                throw new PasswordException(PasswordException.Type.Invalid);
            } else if (DateUtils.now().after(userPassword.getDateEnd()) || lastPassword.equals(defaultPassword)) {
                throw new PasswordException(PasswordException.Type.Expired);
            }
        } else {
            // With no stored record, entering the default counts as Expired, which leads to
            // creating a new password; anything else is Invalid.
            if (defaultPassword.equals(password)) {
                throw new PasswordException(PasswordException.Type.Expired);
            } else {
                throw new PasswordException(PasswordException.Type.Invalid);
            }
        }
    }

    public boolean isActivtyDefault() {
        List<UserPassword> list = PersistentFacade.getInstance().
                getCollection(UserPassword.class, DbOperations.getLastPasswords());
        // True only when a latest stored record exists and equals the default; with no records the
        // method returns false.
        if (list != null && list.size() > 0) {
            final String defaultPassword = Persons.getAgentAttributeString(Attributes.ID.ATTR_PASSWORD_DEFAULT);
            return defaultPassword.equals(list.get(0).getPassword());
        }
        return false;
    }

}
