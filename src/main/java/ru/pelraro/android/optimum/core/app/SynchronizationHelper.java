/*
 * Builds synchronization settings from the active database's preferences, the agent's attributes
 * and the installed versions. getDefaultBuilder returns an unbuilt SynchronizationConfig.Builder,
 * so callers can still set the automatic flag or the sync type before calling build, as
 * SynchronizationCompleteReceiver does. getAutoSyncParams turns the agent's schedule attribute,
 * and optionally the agent's working days, into AutoSyncParams.
 */
package ru.pelraro.android.optimum.core.app;

import android.content.Context;
import android.os.Environment;

import java.util.Date;
import java.util.TreeSet;

import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.docs.Order;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;
import ru.pelraro.android.optimum.sync.AutoSyncParams;
import ru.pelraro.android.optimum.sync.HistoryCleaner;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.sync.recognition.RecognitionPanorama;
import ru.pelraro.android.optimum.sync.util.NetworkUtils;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class SynchronizationHelper {

    /**
     * Minutes used for the maximum time divergence when the agent has no such attribute.
     */
    private static final int ALLOWED_DIVERGENCE_IN_MINUTES = 5;

    /**
     * isUI goes only to the Builder constructor; the high-speed flag decides which of the
     * database's network addresses are offered.
     */
    public static SynchronizationConfig.Builder getDefaultBuilder(Context context, boolean isUI) {
        int databaseId = DatabaseController.getActiveDatabase().getDatabaseID();
        DatabaseController.DatabasePrefs dbPrefs = DatabaseController.getActiveDatabase();
        boolean allowHighSpeed = NetworkUtils.isHighSpeedConnectionAllowed(context);
        VersionInfo versionInfo = VersionInfo.parseFromContext(context);

        SynchronizationConfig.Builder builder = new SynchronizationConfig.Builder(databaseId, isUI);

        // Trim mode is true only when Order.getTrimmingMode() is 1, a value StaticSettings sets on
        // database load. The SD card flag is true only for the exact MEDIA_MOUNTED state, so a
        // read-only mount counts as not mounted.
        builder.setAgentsId(Persons.getAgentId())
                .setNetworkAddresses(dbPrefs.getAvailableNetworkAddresses(allowHighSpeed))
                .setTypeOwnFirm(5)
                .setNetworkTimeout(dbPrefs.getNetworkTimeout())
                .setProtectedModeCode(dbPrefs.getProtectedModeCode())
                .setSslEnabled(dbPrefs.isSSLEnabled())
                .setSdCardMounted(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                .setVpnEnabled(dbPrefs.isVPNEnabled())
                .setAttrGprsMaxFileSize(Persons.getAgentAttributeInteger(Attributes.ID.ATTR_GPRS_MAX_FILE_SIZE, 0))
                .setAttrSyncImagesGprs(Persons.getAgentAttributeBoolean(Attributes.ID.OFID_SYNC_IMAGES_GPRS, false))
                .setAttrMaxAllowedTimeDivergence(Persons.getAgentAttributeInteger(Attributes.ID.OFID_MAX_ALLOWED_TIME_DIVERGENCE, ALLOWED_DIVERGENCE_IN_MINUTES))
                .setAttrUseTrimOrdersMode(Order.getTrimmingMode() == 1)
                .setDocumentAvailableChecker(new DocumentAvailableChecker())
                .setHistoryCleanerParams(getHistoryCleanerParams())
                .setOptionsManager(Options.getInstance())
                .setAttributeIdsProvider(new AttributeIdsProvider())
                .setPathProvider(new PathProvider())
                .setVersionInfo(versionInfo)
                .setCameraVersionInfo(RecognitionPanorama.getVersionInfo(context.getPackageManager()))
                .setIsNeedSendSyncLogs(Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_NEED_SEND_SYNC_LOGS, false));

        return builder;
    }

    /**
     * The general storage period is the fallback for the three specific ones: with all = 30 and no
     * keep-events attribute, rem is also 30. The mask of all databases is passed along.
     */
    private static HistoryCleaner.Params getHistoryCleanerParams() {
        int all = Persons.getAgentAttributeInteger(Attributes.ID.OFID_DAYS_TO_STORE_DATA);

        int ord = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_KEEP_ANOTHERS_DOCUMENTS, all);
        int rem = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_KEEP_EVENTS, all);
        int pay = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_CLEAN_PHOTOS_PERIOD, all);

        return new HistoryCleaner.Params(all, ord, rem, pay, DatabaseController.getAllDatabasesMask());
    }

    /**
     * When the working-days attribute is true, the agent's working days are loaded and cut to date
     * only, and the TreeSet keeps them sorted, so two timestamps on one day become a single entry.
     * Otherwise only the schedule string is used.
     */
    public static AutoSyncParams getAutoSyncParams() {
        String schedulePath = Persons.getAgentAttributeString(Attributes.ID.ATTR_SYNC_PERIOD_PARAM);
        AutoSyncParams params;
        boolean useSyncProfile = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_AUTOSYNC_REQUIRED_WORKING_DAYS);
        if (useSyncProfile) {
            TreeSet<Date> allowedDates = new TreeSet<>();
            DbOperation op = DbOperations.getWorkingDays(Persons.getAgentId());
            for (Date date : PersistentFacade.getInstance().getCollection(Date.class, op)) {
                allowedDates.add(DateUtils.dateOnly(date));
            }
            params = AutoSyncParams.create(schedulePath, allowedDates);
        } else {
            params = AutoSyncParams.create(schedulePath);
        }

        return params;
    }
}
