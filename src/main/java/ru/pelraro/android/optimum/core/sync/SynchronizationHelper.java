/*
 * Assembles sync settings from the active database, stored options and agent attributes.
 * getDefaultBuilder returns an unbuilt builder so callers can adjust fields such as the auto flag
 * and type before build. getAutoSyncParams reads the agent's sync period parameter string and,
 * when the agent requires working days, adds the agent's working dates.
 */
package ru.pelraro.android.optimum.core.sync;

import android.content.Context;

import java.util.Collection;
import java.util.Date;
import java.util.TreeSet;

import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.recognition.RecognitionPanorama;
import ru.pelraro.android.optimum.core.util.FileUtils2;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;
import ru.pelraro.android.optimum.sync.AutoSyncParams;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class SynchronizationHelper {

	public static SynchronizationConfig.Builder getDefaultBuilder(Context context, boolean showProcessingActivity) {
		Logger.info("Sync config", "Preparing from " + FileUtils2.getSource());
		int dbId = DatabaseController.getActiveDatabase().getDatabaseID();
		VersionInfo info = VersionInfo.parseFromContext(context);
		// The AgentID option defaults to -1 when unset, and that value is passed on as the agent
		// id.
		int userId = Options.getInstance().get("AgentID", -1);

		SynchronizationConfig.Builder config = new SynchronizationConfig.Builder(dbId, showProcessingActivity);
		config.setAgentId(userId)
				.setConnectionParams(new ConnectionParams())
				.setSyncProcessCreator(new SyncProcessCreator())
				.setVersionInfo(info)
				.setCameraVersionInfo(RecognitionPanorama.getVersionInfo(context.getPackageManager()));
		// The attribute defaults to true when absent, so the default buffer is used unless the
		// agent sets it to false.
		if (Persons.getAgentAttributeBoolean(16000140, true)) {
			config.useDefaultBuffer();
		}
		return config;
	}

	public static AutoSyncParams getAutoSyncParams() {
		final String commands =
				Persons.getAgentAttributeString(Attributes.ID.ATTR_SYNC_PERIOD_PARAM);
		final AutoSyncParams params;
		if (Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_AUTOSYNC_REQUIRED_WORKING_DAYS)) {
			// The agent's working dates are normalized with DateUtils.dateOnly; the TreeSet keeps
			// them sorted and drops entries that normalize to equal dates.
			final TreeSet<Date> workingDays = new TreeSet<>();
			final DbOperation wds = DbOperations.getWorkingDays(Persons.getAgentId());
			final Collection<Date> wdDates = PersistentFacade.getInstance().getCollection(Date.class, wds);
			for (Date wdDate : wdDates) {
				workingDays.add(DateUtils.dateOnly(wdDate));
			}
			params = AutoSyncParams.create(commands, workingDays);

		} else {
			params = AutoSyncParams.create(commands);
		}
		return params;
	}

}
