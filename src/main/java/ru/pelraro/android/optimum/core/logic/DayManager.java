/*
 * Decides whether the agent may work today and keeps that answer cached. The answer is built from
 * the agent record, stored options and scripts. updateStatus runs its checks in a fixed order, and
 * the first one that applies sets the cached status. getStatus reads that cached status and
 * rebuilds it once the calendar day has changed. A main-looper Handler also rebuilds it at each
 * midnight and then schedules the next midnight. openDay and closeDay run Lua event scripts, write
 * the day's marks, and then refresh the status.
 */
package ru.pelraro.android.optimum.core.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.logic.actionlog.ActionLog;
import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.app.AppRunner;
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.lua.LuaEngine;
import ru.pelraro.android.optimum.core.lua.LuaScriptNotExistsException;
import ru.pelraro.android.optimum.core.lua.LuaScriptPerformer;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.sync.process.SyncProcess;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Process-wide singleton that tracks whether the agent's working day is blocked (closed day,
 * inactive agent, synchronization required, outside the work time) and refreshes the status at
 * each midnight.
 */
public class DayManager {

	private static final String TAG = "DayManager";

	/**
	 * Created on the first getInstance call; the constructor reads the agent record and posts the
	 * first midnight callback.
	 */
	private static DayManager _instance = null;

	/** Agent attribute 1998, set by StaticSettings when the database loads. */
	private static boolean _useWorkTimeBlocking = false;

	public static DayManager getInstance() {
		if (_instance == null)
			_instance = new DayManager();
		return _instance;
	}

	/**
	 * Changing this flag does not recompute the status; it takes effect on the next updateStatus,
	 * that is after raiseStatusCouldChange or a day change.
	 */
	public static boolean useWorkTimeBlocking() {
		return _useWorkTimeBlocking;
	}

	public static void setUseWorkTimeBlocking(boolean use) {
		_useWorkTimeBlocking = use;
	}

	/**
	 * Option key of the per-database flag "last synchronization had license errors".
	 */
	public static String getKeyLicenseErrors(int databaseId) {
		// For example, database 3 gives "key_license_errors_3".
		return "key_license_errors_" + databaseId;
	}

	private LuaScriptPerformer _lua = new LuaScriptPerformer();
	private Status _status = null;
	private Handler _handler = null;
	/**
	 * Calendar day the cached _status was computed for; getStatus compares it with today.
	 */
	private Date _statusDay = null;

	/**
	 * The handler must exist before scheduleDayOpen posts to it; updateStatus needs no handler, so
	 * it runs first.
	 */
	private DayManager() {
		updateStatus();
		_handler = new Handler(Looper.getMainLooper());
		scheduleDayOpen();
	}

	private void scheduleDayOpen() {
		// Milliseconds left until the next midnight.
		long delaySinceDayStart = DateUtils.nowDate().getTime() + 24 * 60 * 60 * 1000 - DateUtils.now().getTime();
		// postAtTime uses the uptime clock, which stops during deep sleep, so the callback can
		// come after midnight; getStatus also rechecks the date for that case.
		long time = SystemClock.uptimeMillis() + delaySinceDayStart;
		_handler.postAtTime(_dateChanged, time);
	}

	/**
	 * True only if the stored "LastDayOpened" timestamp falls on today.
	 */
	public boolean isDayOpenCalled() {
		// The default "0" is the epoch, so a day never opened reads as not opened.
		String dayOpenedMills = Options.getInstance().get("LastDayOpened", "0");
		Date dayOpenedDate = new Date(Long.parseLong(dayOpenedMills));

		return DateUtils.isToday(dayOpenedDate);
	}

	public void openDay(Context context) {
		Status s = getStatus();
		// Opening is refused while synchronization, or a PIN entry, is still required.
		if (s == Status.BlockedBeforeSync || s == Status.BlockedBeforeSyncOrPin) return;

		Map<LuaEngine.Environment, Object> paramMap = new HashMap<LuaEngine.Environment, Object>();
		paramMap.put(LuaEngine.Environment.Context, context);

		try {
			// The OpenDay script only runs in the foreground. The day is marked opened here only
			// when no such script exists; otherwise the script has to record it.
			if (!AppRunner.isApplicationInBackground(context))
				LuaEngine.getInstance().executeScript(LuaEngine.Events.OpenDay, paramMap);
		} catch (LuaScriptNotExistsException e) {
			// Stores today's midnight, not the current time, so any moment of today passes
			// isToday.
			Options.getInstance().set("LastDayOpened", String.valueOf(DateUtils.nowDate().getTime()));
			// Refreshes the cached status so callers see the new day state at once.
			updateStatus();
		}
	}

	/**
	 * Records the close time in agent attribute 375; updateStatus compares it with today to block
	 * the rest of the day.
	 */
	private void doCloseDay() {
		ActionLog.logSessionBlocked();

		// agent attribute 375: time the day was closed
		AttributeKey attributeKey = new AttributeKey(Attributes.ID.ATTR_DAY_CLOSE_TIME);
		AttributeValue attributeValue = new AttributeValue(DateUtils.now());
		Person person = Persons.getAgent();
		PersonAttributes attributes = person.attributes();
		// Removing first leaves a single value, so getFirstValue in updateStatus reads this close
		// time and not an older one.
		attributes.remove(attributeKey);
		attributes.setValue(attributeKey, attributeValue);
		// Persists the changed agent; updateStatus reads the agent back through Persons.
		Persons.update(person);
	}

	private void startSyncAfterDayClosing(Context context) {
		Intent intent = new Intent(context, SynchronizationService.class);
		try {
			SynchronizationConfig config = SynchronizationHelper.getDefaultBuilder(context, false)
					.setType(SyncProcess.Type.Default).build();
			// If serializing the config fails, the service is still started, just without this
			// extra.
			intent.putExtra(SynchronizationService.KEY_SYNC_CONFIG, SynchronizationConfig.serialize(config));
		} catch (IOException e) {
			Logger.error(TAG, "Sync config after day closing", e);
		}
		context.startService(intent);
	}

	public void closeDay(Context context) {
		Map<LuaEngine.Environment, Object> paramMap = new HashMap<LuaEngine.Environment, Object>();
		paramMap.put(LuaEngine.Environment.Context, context);
		Logger.debug(TAG, "Run script for CloseDayBefore...");
		Object resObj = _lua.run(LuaEngine.Events.CloseDayBefore, paramMap);
		// A null result or Boolean true from the script lets the close go ahead; any other value
		// cancels it.
		if (resObj == null || (resObj instanceof Boolean && (Boolean) resObj)) {
			Logger.debug(TAG, "Script for CloseDayBefore EXECUTED");

			doCloseDay();

			Logger.debug(TAG, "Run script for CloseDayAfter...");
			// The CloseDayAfter result is only logged; the day stays closed and the sync starts
			// whatever it returns.
			resObj = _lua.run(LuaEngine.Events.CloseDayAfter, paramMap);
			if (resObj == null || (resObj instanceof Boolean && (Boolean) resObj))
				Logger.debug(TAG, "Script for CloseDayAfter EXECUTED");
			else
				Logger.debug(TAG, "Script for CloseDayAfter FAILED!!!");

			startSyncAfterDayClosing(context);
			updateStatus();
		} else {
			Logger.debug(TAG, "Script for CloseDayBefore FAILED!!!");
		}
	}

	/**
	 * Checks run in a fixed order: no agent, inactive agent, synchronization block, work time,
	 * closing not allowed (1046 false), no close time, close time today or later.
	 */
	private Status updateStatus() {
		// Set before any early return, so every outcome records the day it was computed for.
		_statusDay = DateUtils.nowDate();
		Person person = Persons.getAgent();
		if (person == null) {
			_status = Status.NotBlocked;
			return _status;
		}
		PersonAttributes attributes = person.attributes();

		if (person.getActive() == 0) {
			_status = Status.BlockedAgentDeactive;
			return _status;
		}

		// 375: time the day was closed
		AttributeValue dateClose = attributes.getFirstValue(Attributes.ID.ATTR_DAY_CLOSE_TIME);
		// Invalid.Time marks "no close time"; the check further down treats it as not blocked.
		Date date = Invalid.Time;
		if (dateClose != null)
			date = dateClose.getDate();

		// Synchronization blocking wins over the work-time and close-day checks.
		Status blocking = getSynchronizationBlocking();
		if (blocking != Status.NotBlocked) {
			_status = blocking;
			return _status;
		}

		if (_useWorkTimeBlocking && !WorkTimeManager.getInstance().isWorkTime(DateUtils.now())) {
			_status = Status.BlockedWorkTime;
			return _status;
		}

		// 1046: whether closing the day is allowed
		AttributeValue attrLock = attributes.getFirstValue(Attributes.ID.ATTR_CAN_CLOSE_DAY);
		// A missing 1046 attribute counts as allowed, so only an explicit false skips the
		// close-time check.
		if (attrLock != null && !attrLock.getBoolean()) {
			_status = Status.NotBlocked;
			return _status;
		}

		if (date.equals(Invalid.Time)) {
			_status = Status.NotBlocked;
			return _status;
		}

		Date currentDate = DateUtils.nowDate();
		Date dateLastDayClose = DateUtils.dateOnly(date);
		// A close time in the future also blocks, so a clock moved backwards does not reopen the
		// day.
		if (dateLastDayClose.equals(currentDate) || dateLastDayClose.after(currentDate)) {
			_status = Status.BlockedCloseDay;
			return _status;
		}

		_status = Status.NotBlocked;
		return _status;
	}

	/**
	 * Agent attribute 1366 blocks until a synchronization succeeds today; it is also lifted by a
	 * PIN entered today.
	 */
	private Status getSynchronizationBlocking() {
		// 1366: blocking before synchronization
		int blockingBeforeSync = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_BLOCK_BEFORE_SYNC_SUCCESS);
		if (blockingBeforeSync > 0) {
			// Without a stored sync the default "0" gives 1970, which is never today, so the PIN
			// date is checked next.
			String timeSuccessfulSyncString = Options.getInstance().get("LastSuccessfulSync", "0");
			Date timeSuccessfulSync = new Date(Long.parseLong(timeSuccessfulSyncString));
			Date dateSuccessfulSync = DateUtils.dateOnly(timeSuccessfulSync);
			Date currentDate = DateUtils.nowDate();
			if (!dateSuccessfulSync.equals(currentDate)) {
				String timePinCodeString = Options.getInstance().get("LastPinCodeInserted", "0");
				Date timePinCode = new Date(Long.parseLong(timePinCodeString));
				Date datePinCode = DateUtils.dateOnly(timePinCode);
				// A PIN entered at any time today lifts the block even if no sync has succeeded.
				if (!datePinCode.equals(currentDate)) {
					return Status.BlockedBeforeSyncOrPin;
				}
			}
		}
		return Status.NotBlocked;
	}

	public static enum Status {
		NotBlocked,
		BlockedBeforeSync,
		BlockedBeforeSyncOrPin,
		BlockedCloseDay,
		BlockedAgentDeactive,
		BlockedWorkTime
	}

	/**
	 * Runs at midnight: refreshes the status and schedules the next midnight.
	 */
	private Runnable _dateChanged = new Runnable() {
		@Override
		public void run() {
			// Recompute first, then reschedule, so every midnight run queues the next one.
			updateStatus();
			scheduleDayOpen();
		}
	};

	/**
	 * Cached value from the last updateStatus, refreshed when the day has changed; call
	 * raiseStatusCouldChange after the underlying data changes.
	 */
	public Status getStatus() {
		// Only a date change triggers a recompute here; other changes need raiseStatusCouldChange.
		if (!DateUtils.nowDate().equals(_statusDay))
			updateStatus();
		return _status;
	}

	public boolean isNotBlocked() {
		return getStatus() == Status.NotBlocked;
	}

	/**
	 * Data of the working day may not be changed while the day is blocked.
	 */
	public boolean isReadOnly() {
		return !isNotBlocked();
	}

	public void raiseStatusCouldChange() {
		updateStatus();
	}
}
