/*
 * Tracks whether the agent's working day is open, closed or blocked, through a lazily created
 * singleton. updateStatus derives the status from the agent's attributes and stored options (last
 * day opened, last successful sync, last PIN entry) and caches it for getStatus. A Handler
 * callback is posted for the next midnight; when it fires, or when the broadcast receiver runs,
 * the status is recomputed, the next midnight is scheduled, and the application is reset if the
 * day was not opened today. openDay and closeDay run Lua event scripts; closing stores the close
 * time on the agent and starts an automatic sync.
 */
package ru.pelraro.android.optimum.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ActionLog;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.db.Null;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.docs.AbstractDocument;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.lua.LuaEngine;
import ru.pelraro.android.optimum.lua.LuaScriptNotExistsException;
import ru.pelraro.android.optimum.lua.LuaScriptPerformer;
import ru.pelraro.android.optimum.sync.process.SyncProcess;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.ui.NavigationActivity;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DayManager {

	private static final String TAG = "DayManager";
	
	/**
	 * Set by getInstance; until then the receiver below ignores every broadcast.
	 */
	private static DayManager _instance = null;
	
	public static class DayManagerReciever extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context ctx, Intent intet) {
			if (_instance != null){
				// Removing the pending midnight callback before rescheduling keeps a single one
				// queued; the reset follows only when the day was not opened today.
				_instance.clearSchedule();
				_instance.scheduleDayOpen();
				_instance.updateStatus();
				if (! _instance.isDayOpenCalled())
					OptimumApplication.app().forceReset();
			}
		}
		
	}
	
	/**
	 * The constructor creates a Handler on the calling thread's Looper, so the first call must
	 * come from a thread that has one, such as the main thread.
	 */
	public static DayManager getInstance(){
		if (_instance == null)
			_instance = new DayManager();
		return _instance;
	}
	
	
	private LuaScriptPerformer _lua = new LuaScriptPerformer();
	private Status _status = null;
	private Handler _handler = null;
	private DayManager() {
		updateStatus();
		_handler = new Handler();
		scheduleDayOpen();
	}
	
	private void clearSchedule(){
		_handler.removeCallbacks(_dateChanged);
	}
	private void scheduleDayOpen(){
		// Milliseconds until the next midnight: with nowDate at today's 00:00 and now at 22:30,
		// 00:00 + 24 h - 22:30 gives 1.5 h, or 5,400,000 ms.
		long delaySinceDayStart = DateUtil.nowDate().getTime() + 24*60*60*1000 - DateUtil.now().getTime();
		// postAtTime takes a time on the uptimeMillis clock, so the delay is added to the current
		// uptime.
		long time = SystemClock.uptimeMillis() + delaySinceDayStart;
		_handler.postAtTime(_dateChanged, time);
	}
	
	public boolean isDayOpenCalled(){
		// LastDayOpened holds epoch milliseconds as text; the default "0" is the 1970 epoch, which
		// is never today, so a missing value counts as not opened.
		String dayOpenedMills = Options.get("LastDayOpened", "0");
		Date dayOpenedDate = new Date(Long.parseLong(dayOpenedMills));
		
		return DateUtil.isToday(dayOpenedDate);
	}
	
	/**
	 * True only when today's day-result document exists and passes checkBeginMileage; any
	 * exception from either call counts as false.
	 */
	public boolean isDayResultExists(){
			try {
				AbstractDocument dayResult = DayResults.getDayResultDocument();
				DayResults.checkBeginMileage(dayResult);
				return true;
			} catch (Exception ex) {
			}
		return false;
	}
	public void openDay(Context context){
		Status s = getStatus();
		// While a sync block is active the day cannot be opened and nothing is recorded.
		if (s == Status.BlockedBeforeSync || s == Status.BlockedBeforeSyncOrPin) return;
		
		Map<LuaEngine.Environment, Object> paramMap = new HashMap<LuaEngine.Environment, Object>();
		paramMap.put(LuaEngine.Environment.Context, context);
		
		try {
			// In the background the script is skipped and the day is not marked opened. When the
			// script exists this method records nothing itself; only a missing OpenDay script
			// makes it store today's date and refresh the status.
			if (!OptimumApplication.isApplicationInBackground())
				LuaEngine.getInstance().executeScript(LuaEngine.Events.OpenDay, paramMap);
		} catch (LuaScriptNotExistsException e) {
			Options.set("LastDayOpened", String.valueOf(DateUtil.nowDate().getTime()));
			updateStatus();
		}
		
	}

	/**
	 * If checkCanExitDayResultEditing throws, the day is not marked opened and the status stays as
	 * it was.
	 */
	public void exitDayResultEditing() throws BusinessLogicException{
		DayResults.checkCanExitDayResultEditing();
		
		Options.set("LastDayOpened", String.valueOf(DateUtil.nowDate().getTime()));
		updateStatus();
	
	}
	private void doCloseDay(){
		
		ActionLog.logSessionBlocked();
		
		// agent attribute 375: time the day was closed
		AttributeKey attributeKey = new AttributeKey(Attributes.ID.ATTR_DAY_CLOSE_TIME);
		Date currentDate = DateUtil.now();
		AttributeValue attributeValue = new AttributeValue(currentDate);
		Person person = Persons.getAgent();
		PersonAttributes attributes = person.attributes();
		// Any earlier close time is removed first so the agent keeps a single value, the current
		// time, which updateStatus later compares with today.
		attributes.remove(attributeKey);
		attributes.setValue(attributeKey, attributeValue);
		Persons.update(person);
	}
	private void startSyncAfterDayClosing(){
		Intent intent = new Intent(OptimumApplication.app(), SynchronizationService.class);
		intent.putExtra("key_is_full", false);
		intent.putExtra("key_auto_sync", true);
		intent.putExtra("key_type", SyncProcess.Type.Default);
		OptimumApplication.app().startService(intent);
	}
	
	public void closeDay(NavigationActivity context){
		Map<LuaEngine.Environment, Object> paramMap = new HashMap<LuaEngine.Environment, Object>();
		paramMap.put(LuaEngine.Environment.Context, (Context)context);
		Logger.debug(TAG, "Run script for CloseDayBefore...");
		// A null result or Boolean true lets closing go on; false or any other object aborts
		// before anything is changed.
		Object resObj = _lua.run(LuaEngine.Events.CloseDayBefore, paramMap);
		if (resObj == null || (resObj instanceof Boolean && (Boolean) resObj)){
			Logger.debug(TAG, "Script for CloseDayBefore EXECUTED");
			
			doCloseDay();
			
			Logger.debug(TAG, "Run script for CloseDayAfter...");
			// The CloseDayAfter result is only logged; the automatic sync and the status refresh
			// run whether it succeeds or not.
			resObj = _lua.run(LuaEngine.Events.CloseDayAfter, paramMap);
			if (resObj == null || (resObj instanceof Boolean && (Boolean) resObj))
				Logger.debug(TAG, "Script for CloseDayAfter EXECUTED");
			else
				Logger.debug(TAG, "Script for CloseDayAfter FAILED!!!");
			
			startSyncAfterDayClosing();
			Logger.debug(TAG, "updateStatus");
			updateStatus();
		} else{
			Logger.debug(TAG, "Script for CloseDayBefore FAILED!!!");
		}
		
	}
	
	/**
	 * Checks run in a fixed order and the first match wins: no agent, inactive agent, sync block,
	 * day closing disallowed by attribute 1046, no close time, then the close date. Example:
	 * closed yesterday at 19:00, its date-only value is before today, so NotBlocked; closed
	 * earlier today gives BlockedCloseDay.
	 */
	private Status updateStatus() {
		Person person = Persons.getAgent();
		if (person == null){
			_status = Status.NotBlocked;
			return _status;
		}
		PersonAttributes attributes = person.attributes();
		
		if (person.getActive() == 0){
			_status = Status.BlockedAgentDeactive;
			return _status;
		}
		
		// 375: time the day was closed
		AttributeValue dateClose = attributes.getFirstValue(Attributes.ID.ATTR_DAY_CLOSE_TIME);
		// Null.Time stands for no recorded close time and is tested further down.
		Date date = Null.Time;
		if (dateClose != null)
			date = dateClose.getDate();
		
		Status blocking = getSynchronizationBlocking();
		if (blocking != Status.NotBlocked)
		{
			_status =  blocking;
			return _status;
		}
		
		// 1046: whether closing the day is allowed
		AttributeValue attrLock = attributes.getFirstValue(Attributes.ID.ATTR_CAN_CLOSE_DAY);
		if (attrLock != null && !attrLock.getBoolean())
		{
			_status = Status.NotBlocked;
			return _status;
		}

		if (date.equals(Null.Time))
		{
			_status = Status.NotBlocked;
			return _status;
		}

		Date currentDate = DateUtil.nowDate();
		Date dateLastDayClose = DateUtil.dateOnly(date);
		if (dateLastDayClose.equals(currentDate) || dateLastDayClose.after(currentDate)){
			_status = Status.BlockedCloseDay;
			return _status;
		}
		
		_status = Status.NotBlocked;
		return _status;

	}
		
	/**
	 * Applies only when attribute 1366 is positive and the last successful sync, taken as a date,
	 * is not today; a PIN entered today then lifts the block, otherwise BlockedBeforeSyncOrPin is
	 * returned.
	 */
	private Status getSynchronizationBlocking() {
		// 1366: blocking before synchronization
		int blockingBeforeSync = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_BLOCK_BEFORE_SYNC_SUCCESS);
		if (blockingBeforeSync > 0){
			String timeSuccessfulSyncString = Options.get("LastSuccessfulSync", "0");
			Date timeSuccessfulSync = new Date(Long.parseLong(timeSuccessfulSyncString));
			Date dateSuccessfulSync = DateUtil.dateOnly(timeSuccessfulSync);
			Date currentDate = DateUtil.nowDate();
			if (!dateSuccessfulSync.equals(currentDate)){
				if (blockingBeforeSync<1){
					return Status.BlockedBeforeSync;
				}
				
				String timePinCodeString = Options.get("LastPinCodeInserted", "0");
				Date timePinCode = new Date(Long.parseLong(timePinCodeString));
				Date datePinCode = DateUtil.dateOnly(timePinCode);
				if (!datePinCode.equals(currentDate)){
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
		BlockedAgentDeactive
	}

	/**
	 * Runs on the handler's thread at midnight and schedules itself again, so it fires once each
	 * night.
	 */
	private Runnable _dateChanged = new Runnable() {
		@Override
		public void run() {
			updateStatus();
			scheduleDayOpen();
			if (!isDayOpenCalled())
				OptimumApplication.app().forceReset();
		}
	};
	
	/**
	 * Returns the value cached by the last updateStatus; after agent attributes or options change,
	 * raiseStatusCouldChange refreshes it.
	 */
	public Status getStatus() {
		return _status;
	}
	
	public void raiseStatusCouldChange(){
		updateStatus();
	}
	
}
