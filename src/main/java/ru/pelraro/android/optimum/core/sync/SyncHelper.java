/*
 * Supplies shared synchronization setup. initSyncConfig installs the options manager, process
 * creator and connection parameters as static settings on SyncConfig. getDefaultBuilder updates
 * the connection parameters, then seeds a builder with the active database ID, the app version and
 * the stored agent ID. getAutoSyncParams derives the auto-sync schedule from agent attributes.
 */
package ru.pelraro.android.optimum.core.sync;

import android.content.Context;

import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;
import ru.pelraro.android.optimum.sync.AutoSyncParams;
import ru.pelraro.android.optimum.sync.SyncConfig;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class SyncHelper {
    public static void initSyncConfig() {
        SyncConfig.setOptionsManager(Options.getInstance());
        SyncConfig.setProcessCreator(new SyncProcessCreator());
        SyncConfig.setConnectionParams(ConnectionParams.getInstance());
    }

    public static SyncConfig.Builder getDefaultBuilder(Context context, boolean full) {
        // The shared connection parameters are updated each time a builder is made.
        ConnectionParams.getInstance().update();
        int id = DatabaseController.getActiveDatabase().getDatabaseID();
        VersionInfo vi = VersionInfo.parseFromContext(context);
        // The agent ID falls back to -1 when the "AgentID" option is not stored.
        int agentId = Options.getInstance().get("AgentID", -1);

        return new SyncConfig.Builder(id, full)
            .setAgentId(agentId)
            .setVersionInfo(vi);
    }

    public static AutoSyncParams getAutoSyncParams() {
        AutoSyncParams autoSyncParams = null;
        String lastSessionKey = Persons.getAgentAttributeString(Attributes.ID.ATTR_SYNC_PERIOD_PARAM);
        boolean autoSyncAllDays = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_AUTOSYNC_REQUIRED_WORKING_DAYS);

        // When the agent requires auto-sync on working days, the params get that agent's working
        // days with the time part removed; the TreeSet keeps them sorted and merges two entries on
        // the same date into one.
        if (autoSyncAllDays) {
            TreeSet<Date> days = new TreeSet<Date>();
            DbOperation workingDaysOperation = DbOperations.getWorkingDays(Persons.getAgentId());
            List<Date> workingDays = PersistentFacade.getInstance().getCollection(Date.class, workingDaysOperation);
            for(Date d : workingDays){
                days.add(DateUtils.dateOnly(d));
            }
            autoSyncParams = AutoSyncParams.create(lastSessionKey, days);
        } else {
            // Otherwise only the session-period key from the agent attribute is used.
            autoSyncParams = AutoSyncParams.create(lastSessionKey);
        }

        return autoSyncParams;
    }
}
