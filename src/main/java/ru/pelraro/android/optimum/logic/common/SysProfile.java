/*
 * Loads the system profile logo path from persistent storage and expands it to a full path with
 * PathManager; when none is stored, getLogo returns null.
 */
package ru.pelraro.android.optimum.logic.common;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.prefs.PathManager;

/**
 * Class for access to the system profile.
 *
 */
public class SysProfile {

    public static String getLogo() {
        String logo = PersistentFacade.getInstance().get(String.class,
                DbOperations.getSysProfileLogo());

        if (logo != null) {
            logo = PathManager.getFullPath(logo);
        }

        return logo;
    }

}
