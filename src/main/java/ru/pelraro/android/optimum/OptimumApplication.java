/*
 * Sets up process-wide state at startup and serves as a shared entry point afterwards. onCreate
 * starts and binds the synchronization service, registers the integration objects and persistence
 * mappers, and fills the Services registry with database maintainers, the load event source and
 * extension managers. It then opens the database, and the load event drives the license-dependent
 * tabs and GPS setup through OnDatabaseLoaded. Preferences are migrated in two passes:
 * mergeOldPreferences before the database opens and mergePreferences right after it. The instance
 * also replaces the default uncaught-exception handler, writing logcat and, on memory exhaustion,
 * a heap dump before it delegates to the previous handler.
 */
package ru.pelraro.android.optimum;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.multidex.MultiDex;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.ViewConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.android.optimum.common.LicenseBundle;
import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.network.NetworkAddresses;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.CoreService;
import ru.pelraro.android.optimum.core.UpdateActivity;
import ru.pelraro.android.optimum.core.app.PersistentFacadeManager;
import ru.pelraro.android.optimum.core.app.StaticSettings;
import ru.pelraro.android.optimum.core.app.SynchronizationCompleteReceiver;
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import ru.pelraro.android.optimum.core.app.SynchronizationInternalEventReceiver;
import ru.pelraro.android.optimum.core.app.SynchronizationStatusReceiver;
import ru.pelraro.android.optimum.core.log.LoggerManager;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.logic.WorkTimeManager;
import ru.pelraro.android.optimum.baseui.activity.extension.BaseUIExtensions;
import ru.pelraro.android.optimum.core.states.AppExitExtension;
import ru.pelraro.android.optimum.core.states.AuthenticationManager;
import ru.pelraro.android.optimum.core.states.BaseActivityExtensionManager;
import ru.pelraro.android.optimum.core.states.CountDownActivityTimer;
import ru.pelraro.android.optimum.core.states.DatabaseManager;
import ru.pelraro.android.optimum.core.states.FaithfulActivityTimer;
import ru.pelraro.android.optimum.core.states.GpsDisabledActivityBlocker;
import ru.pelraro.android.optimum.core.states.DiskMemoryAnalyzer;
import ru.pelraro.android.optimum.core.states.MockCoordinatesActivityBlocker;
import ru.pelraro.android.optimum.core.states.PermissionsChecker;
import ru.pelraro.android.optimum.core.states.S3CertificatesValidator;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.core.states.UpdateChecker;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.core.util.CrashlyticsHelper;
import ru.pelraro.android.optimum.database.DatabaseLoadedEventSource;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.DbMaintainer;
import ru.pelraro.android.optimum.database.IDatabaseLoadedListener;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.gps.PositionManager;
import ru.pelraro.android.optimum.integration.CoreIntegration;
import ru.pelraro.android.optimum.integration.LogicIntegration;
import ru.pelraro.android.optimum.integration.PrintIntegration;
import ru.pelraro.android.optimum.integration.SynchronizationIntegration;
import ru.pelraro.android.optimum.logic.ActiveEditTimeCounter;
import ru.pelraro.android.optimum.logic.AgentClientLinkage;
import ru.pelraro.android.optimum.logic.DocumentNumberManager;
import ru.pelraro.android.optimum.logic.Messages;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.RouteServiceItem;
import ru.pelraro.android.optimum.logic.Schedule;
import ru.pelraro.android.optimum.logic.TempRoute;
import ru.pelraro.android.optimum.logic.TerritoryChange;
import ru.pelraro.android.optimum.logic.TerritoryChangeError;
import ru.pelraro.android.optimum.logic.actionlog.ActionLog;
import ru.pelraro.android.optimum.logic.common.LogicService;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.filters.CustomFilter;
import ru.pelraro.android.optimum.logic.gps.GPSPropertiesProvider;
import ru.pelraro.android.optimum.logic.gps.db.GPSDatabaseWrapper;
import ru.pelraro.android.optimum.logic.navigation.NavigatorsManager;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.persistent.mappers.AgentClientLinkageMapper;
import ru.pelraro.android.optimum.logic.persistent.mappers.CustomFilterMapper;
import ru.pelraro.android.optimum.logic.persistent.mappers.RouteServiceItemMapper;
import ru.pelraro.android.optimum.logic.persistent.mappers.ScheduleMapper;
import ru.pelraro.android.optimum.logic.persistent.mappers.TempRouteMapper;
import ru.pelraro.android.optimum.logic.persistent.mappers.TerritoryChangeErrorMapper;
import ru.pelraro.android.optimum.logic.persistent.mappers.TerritoryChangeMapper;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;
import ru.pelraro.android.optimum.logic.prefs.InputMethod;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.printing.PrintService;
import ru.pelraro.android.optimum.printing.printing.RemoteSettings;
import ru.pelraro.android.optimum.sync.AutoSync;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.sync.database.SyncDatabaseMaintainer;
import ru.pelraro.android.optimum.sync.database.SyncLogsPersistent;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Класс приложения
 */
public class OptimumApplication extends Application implements Thread.UncaughtExceptionHandler, IDatabaseLoadedListener 
{
	public static final boolean EVALUATION = false;

	/**
	 * Log tag for most messages written here; getLock creates the wake lock with the same string
	 * as its tag.
	 */
	public static final String TAG = "OPTIMUM";

	/**
	 * Each crash file is named by the crash timestamp plus this suffix and is placed in the folder
	 * returned by getPathCrash.
	 */
	public static final String EXTENSION_CRASH = ".crash";
	/**
	 * Fixed name of the heap dump written by saveHPOF, so each dump replaces the previous one.
	 */
	public static final String REPORT_HPOF = "optimum.hpof";
	/**
	 * Local broadcast action sent by OnDatabaseLoaded, only when the loaded database is non-null.
	 */
	public static final String ACTION_DATABASE_LOADED = "ru.pelraro.android.optimum.DATABASE_LOADED";
	
	/**
	 * Assigned in onCreate; app() and getLock read it, so both depend on onCreate having reached
	 * that assignment.
	 */
	private static OptimumApplication application;
	/**
	 * Created lazily by getLock and then shared, so every caller gets the same lock object.
	 */
	private static PowerManager.WakeLock _wakeLock;
	private String externalStorageDirectory;	
	/**
	 * Registered with the local broadcast manager for the "intent_sync_status_changed" action at
	 * the end of onCreate.
	 */
	private SynchronizationStatusReceiver _syncStatusReceiver = new SynchronizationStatusReceiver();
	/**
	 * Holds the session of documents under editing; null when no document is being edited. Written
	 * only through setEditingManager.
	 */
	private SessionManager _editingManager;
	/**
	 * Default handler that was in place before onCreate installed this object; uncaughtException
	 * forwards to it so the platform's own crash handling still runs.
	 */
	private Thread.UncaughtExceptionHandler _oldUEH = null;
	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected; isSynchronizationStarted
	 * reports false while it is null.
	 */
	private SynchronizationService.SynchronizationBinder _binder = null;
	private SyncDatabaseMaintainer _maintainerSync;
	
	
	/**
	 * Возвращает instance приложения
	 */
	public static OptimumApplication app() 
	{
		// Returns null until onCreate has assigned the field.
		return application;
	}	
	
	/**
	 * Constructs an OptimumApplication
	 */
	public OptimumApplication() 
	{
	}

	/**
	 * Passed to bindService with flags 0, so the binding does not create the service itself; the
	 * startService call just before it keeps the service running on its own.
	 */
	private ServiceConnection _connection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// After a disconnect, isSynchronizationStarted logs a warning and returns false until
			// the service binds again.
			_binder = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			// The cast throws ClassCastException if the service hands back a binder of any other
			// type.
			_binder = (SynchronizationService.SynchronizationBinder)binder;
		}
	};
	
	/**
	 * Startup order matters: the service is started, the static instance is set, integrations,
	 * logger, mappers and paths are initialized, and the default crash handler is replaced.
	 * Preferences are then prepared, the registry services are built, the database is opened, and
	 * sync and the extensions are set up. Local receivers and crash reporting keys come last
	 * because they read db() and the stored options.
	 */
	@Override
	public void onCreate() 
	{
		super.onCreate();

		// The map fragments answer getView() with their inner map, as fragments before androidx 1.3 allowed;
		// 1.3's new state manager sets a new view's root to alpha 0 and gives the alpha back to getView().
		FragmentManager.enableNewStateManager(false);

		// FLAG_DEBUGGABLE is set only for debuggable builds, so the helper below is initialized
		// only in those builds.
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
		{
			StethoUtil.init(this);
		}
		
		// The same intent is used to start the service and to bind to it.
		Intent intent = new Intent(this, SynchronizationService.class);
		startService(intent);
		bindService(intent, _connection, 0);
		
		// Set before the init calls below, so code they run can already reach the instance through
		// app().
		application = this;
		
		ActionLog.init(this);
		LogicService.init(new LogicIntegration());
		CoreService.init(new CoreIntegration());
		SynchronizationService.init(new SynchronizationIntegration());
		PrintService.init(new PrintIntegration());
		LoggerManager.init(getFilesDir().getPath());
		// Runs before the database is opened, so the persistent facade already has these mappers
		// when the load event reaches it.
		initMappers();
		DatabaseController.init(getApplicationContext());
		// Takes the active database file name from DatabaseController, so it must follow
		// DatabaseController.init. The GPS and sync database names are passed as well.
		PathManager.init(
				"optimum",
				DatabaseController.getActiveDatabaseFileName(),
				GPSDatabaseWrapper.getDatabaseName(),
				SyncDatabaseMaintainer.getDatabaseFileName());
		
		// Saved before replacing it, so uncaughtException can chain to the earlier handler.
		_oldUEH = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		
		externalStorageDirectory = Environment.getExternalStorageDirectory().toString();		  
				
		// Any exception in this block is logged and rethrown as RuntimeException, which stops
		// startup instead of leaving the application partly initialized.
		try
		{
			// The parsed version is logged here and also captured by the run-record listener below
			// for the action log message.
			VersionInfo version = VersionInfo.parseFromContext(this);
			Logger.info(TAG, "Starting application v %s", version);
			// maxMemory is in bytes, and the two divisions give whole megabytes; for example,
			// 268435456 bytes becomes 256 MB.
			long max = Runtime.getRuntime().maxMemory() / 1024 / 1024;
			Logger.info(TAG, "Max available memory: %d MB", max);
			
			// Writes the defaults, migrates the old preference file and rewrites server addresses
			// before any database object is built.
			initializePreferences();
			
			// Services entries are looked up by these string keys; db() reaches this maintainer
			// through Services.getDbMaintainer.
			Services.setService("db_maintainer",
					new DbMaintainer(this, PathManager.getDatabasePath(this), "optimum"));
			
			GPSDatabaseWrapper gpsDb = new GPSDatabaseWrapper(this);
			Services.setService("gps_database_wrapper", gpsDb);
			
			SyncDatabaseMaintainer syncDb = new SyncDatabaseMaintainer(this);
			// The sync logs singleton and the registry share the same maintainer instance.
			SyncLogsPersistent.getInstance().setMaintainer(syncDb);
			Services.setService("sync_db_maintainer", syncDb);
			
			// Listeners are added in this order: persistent facade, run record, document numbers,
			// static settings, edit time counter, work time manager, this object and the network
			// address updater.
			DatabaseLoadedEventSource eventSource = new DatabaseLoadedEventSource();
			eventSource.addListener(PersistentFacade.getInstance());
			eventSource.addListener(new IDatabaseLoadedListener() {
				
				@Override
				public void OnDatabaseLoaded(SQLiteDatabase db)
				{
					String msg = getString(R.string.run_optimum) + " " + version.toString();
					ActionLog.logRecord(ActionLog.ACTION_TYPE_ID_RUN_OPTIMUM, ActionLog.ACTION_ID_START, msg);
				}
			}, true);
			eventSource.addListener(DocumentNumberManager.getInstance());
			eventSource.addListener(StaticSettings.getInstance());
			eventSource.addListener(ActiveEditTimeCounter.getInstance());
			eventSource.addListener(WorkTimeManager.getInstance());
			// Through this registration, this object's OnDatabaseLoaded builds the tabs manager
			// and the GPS state after each load.
			eventSource.addListener(this);
			Services.setService("database_loaded_event_source", eventSource);
			
			// Added after the source is stored in Services. Each time a non-null database loads,
			// it copies the agent's server address attribute into the active database preferences.
			eventSource.addListener(new IDatabaseLoadedListener() {
				
				@Override
				public void OnDatabaseLoaded(SQLiteDatabase database)
				{
					// Listeners are also called with null; there are no attributes to read in that
					// case.
					if (database == null)
						return;
					
					try {
						String agentNetworkAddressesString = Persons.getAgentAttributeString(Attributes.ID.ATTR_SERVER_ADDRESSES, null);
						
						// A missing or empty attribute leaves the stored addresses unchanged.
						if (agentNetworkAddressesString != null && agentNetworkAddressesString.length() > 0) {
							// Parsing and then rebuilding puts the attribute text into the format
							// used for stored addresses.
							String addressesString = 
									NetworkAddresses.makeAddressesString(
											NetworkAddresses.parseAddressesString(
													agentNetworkAddressesString, null));
							DatabaseController.getActiveDatabase().setNetworkAddresses(addressesString);
						}
					} catch (Exception e){
						// Any exception is logged and swallowed here, so it does not leave this
						// listener.
						Logger.info("DBLoadedEvent", "DB could not be opened", e);
					}
					
				}
			});
			
			// All load listeners are registered above before openDatabase is called in the steps
			// below.
			DatabaseManager databaseManager = new DatabaseManager(this);
			Services.setService("database_manager", databaseManager);
			
			// 1. Current status
			databaseManager.initCurrentDBStatus();
			// 2. Open database
			databaseManager.openDatabase();
			// 3. Merge preferences
			mergePreferences();
			
			// Resets the time of the last new-messages check to "0" on every start.
			Options.getInstance().set(Messages.NEW_MESSAGES_LAST_TIME, "0");
				
			// Synchronization
			SynchronizationConfig.Builder builder = SynchronizationHelper.getDefaultBuilder(this, false);
			builder.setIsAuto(true);
			SynchronizationConfig autoSyncConfig = builder.build();
			
			// AutoSync receives the helper's parameters together with the config before it is
			// started or scheduled.
			AutoSync.getInstance().initAutoSyncParams(SynchronizationHelper.getAutoSyncParams(), autoSyncConfig);
			AutoSync.getInstance().startOrSchedule(this);
			
			// Extensions of the core states package (timers, GPS-disabled and mock-coordinate
			// blockers) are kept in Services, apart from the UI extensions below.
			BaseActivityExtensionManager managerActivityExtensions = new BaseActivityExtensionManager();
			managerActivityExtensions.registerExtension(new CountDownActivityTimer());
			managerActivityExtensions.registerExtension(new FaithfulActivityTimer());
			managerActivityExtensions.registerExtension(new GpsDisabledActivityBlocker());
			managerActivityExtensions.registerExtension(new MockCoordinatesActivityBlocker());
			Services.setService("base_activity_extension_manager", managerActivityExtensions);

			// Extensions of every screen (login and day opening, update, permissions, certificates,
			// exit mark, free disk space)
			ru.pelraro.android.optimum.baseui.activity.extension.BaseActivityExtensionManager uiExtensions =
					new ru.pelraro.android.optimum.baseui.activity.extension.BaseActivityExtensionManager();
			uiExtensions.registerExtension(new AuthenticationManager());
			uiExtensions.registerExtension(new UpdateChecker());
			uiExtensions.registerExtension(new PermissionsChecker(this));
			uiExtensions.registerExtension(new S3CertificatesValidator());
			uiExtensions.registerExtension(new AppExitExtension());
			uiExtensions.registerExtension(new DiskMemoryAnalyzer());
			BaseUIExtensions.getInstance().set(uiExtensions);
		} 
		catch (Exception e)
		{
			// The message is the class name and the localized message joined by a colon, for
			// example "java.io.IOException:No space left".
			String msg = e.getClass().getName() + ":" +e.getLocalizedMessage();
			Logger.error(TAG, msg, e);
			throw new RuntimeException(msg);
		}
		
		try
		{
			// Uses reflection to set the private static field sHasPermanentMenuKey to false, so
			// the framework treats the device as having no hardware menu key. Any exception, such
			// as a missing field, is ignored and startup continues.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null)
			{
				menuKeyField.setAccessible(true);
				// For a static field, setBoolean ignores the instance argument.
				menuKeyField.setBoolean(config, false);
			}
		}
		catch (Exception e)
		{
		}
		
		// Local broadcast receivers
		LocalBroadcastManager ltbm = LocalBroadcastManager.getInstance(this);
		// Calls db(), so it depends on the maintainer registered earlier in this method.
		SynchronizationCompleteReceiver.updateReceiver(ltbm, db());
		SynchronizationInternalEventReceiver.updateReceiver(ltbm);
		IntentFilter filter = new IntentFilter("intent_sync_status_changed");
		ltbm.registerReceiver(_syncStatusReceiver, filter);
		
		// Crashlytics init
		CrashlyticsHelper.init(this);       
		// Key in the form "DBName:AgentID", for example "main:42"; before register has stored both
		// values it is just ":".
		String crashlyticsDbidAndAgentid = 
				Options.getInstance().get("DBName", "") +
				":" +
				Options.getInstance().get("AgentID", "");
		CrashlyticsHelper.initKeys(
				crashlyticsDbidAndAgentid,
				String.valueOf(VersionInfo.parseFromContext(this)));
	}

	/**
	 * Every database opened through this context gets MODE_NO_LOCALIZED_COLLATORS added to the
	 * requested mode. A database whose user version is 0 then gets the version read from its own
	 * D_Options table.
	 */
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory)
	{
		SQLiteDatabase db = super.openOrCreateDatabase(name, mode | Context.MODE_NO_LOCALIZED_COLLATORS, factory);
		
		if (db != null)
		{
			int currentVersion = db.getVersion();
			// Only a zero user version is replaced; a database that already has a version keeps
			// it.
			if (currentVersion == 0)
			{
				int internalVersion = getInternalVersion(db);
				// When D_Options yields 0 as well, nothing is written.
				if (currentVersion != internalVersion)
					db.setVersion(internalVersion);
			}
		}
		
		return db;
	}

	/**
	 * Reads the DBVersion option and turns it into an integer through VersionInfo. Returns 0 when
	 * the query throws SQLiteException, for example when the table is missing or has no such row,
	 * since the no-row exception is a subclass.
	 */
	private int getInternalVersion(SQLiteDatabase db) {
		int version = 0;
		SQLiteStatement statement = null;

		try
		{
			String sql = "Select Value from D_Options where Name = ?";
			statement = db.compileStatement(sql);
			statement.bindString(1, "DBVersion");
			VersionInfo version_info = VersionInfo.parseVersionInfo(statement.simpleQueryForString());
			version = version_info.toInteger();
		}
		catch (SQLiteException ex)
		{
			/* ошибка наверное потому что таблицы нет - значит версия кажется 0 тоже */
		}
		finally
		{
			// The compiled statement is closed on every path, including the failing one.
			if (statement != null)
				statement.close();
		}

		return version;
	}

	/**
	 * Возвращает БД приложения
	 */
	public synchronized SQLiteDatabase db()
	{
		// Synchronized on the application instance. Returns the writable database of the
		// maintainer that onCreate registered as "db_maintainer".
		return Services.getDbMaintainer().getWritableDatabase();
	}	
	
	/**
	 * Возвращает БД gps меток
	 */
	public synchronized SQLiteDatabase dbGps()
	{
		// Synchronized like db(); reads the GPS wrapper registered in onCreate.
		return Services.getGPSDatabaseWrapper().db();
	}	
	
	/**
	 * Инициализация переменных приложения с настроечных файлов
	 */
	private void initializePreferences()
	{
		// With readAgain false, the XML defaults are applied only if defaults were never set
		// before, so values the user changed are kept.
		PreferenceManager.setDefaultValues(this, R.xml.pref_common, false);

		// Runs after the defaults, so values copied from the old file overwrite them.
		mergeOldPreferences();

		SettingsManager settingsManager = new SettingsManager(this);

		// Pushes the current settings into static state that the rounding and GPS code read later.
		RounderUtils.setUseDoubleCurrency(settingsManager.isFractionalPartVisibile());
		GPSPropertiesProvider.updateRawAndLogSettings(settingsManager.isRawGPSEnabled());

		initializeNavigatorApplicationPreference(settingsManager);
	}

	private void initializeNavigatorApplicationPreference(@NonNull SettingsManager manager)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String key = manager.getNavigationApplicationKey();

		// set default navigator in case
		// there is no value set
		if (sp.getString(key, "").isEmpty()) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, String.valueOf(new NavigatorsManager(this).getDefaultIndex()));
			editor.apply();
		}
	}

	/**
	 * Обработка события загрузки БД
	 * 
	 * @see IDatabaseLoadedListener#OnDatabaseLoaded(SQLiteDatabase)
	 */
	@Override
	public void OnDatabaseLoaded(SQLiteDatabase database)
	{		
		// Stays null for a null database, and the final line then stores null under
		// "tabs_manager".
		TabsManager tabsManager = null;
		if (database != null) {
			// The license type from options selects the tabs: a product manager is included for
			// trading or supervisor licenses.
			LicenseBundle info = new LicenseBundle(Options.getInstance().get("Licence Type").getText());
			boolean needProductManager = info.isTrading() || info.isSupervisor();
			tabsManager = new TabsManager(
					this,
					needProductManager,
					info.isEducation(),
					info.isSupervisor());
			DatabaseController.onDatabaseLoaded();
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_DATABASE_LOADED));
			DayManager.getInstance().raiseStatusCouldChange();
		}
		
		// Any existing position manager is stopped on every load. With a database, it is reused
		// with fresh properties or a new one is registered; without one, it stays stopped.
		PositionManager positionManager = Services.getPositionManager();
		if (positionManager != null)
			positionManager.kill();
		if (database != null) {
			GPSPropertiesProvider properties = new GPSPropertiesProvider(this);
			if (positionManager != null)
				positionManager.setProperties(properties);
			else
				Services.setService("position_manager", new PositionManager(properties));
			// GPS starts only after the position manager has its properties.
			Services.getDatabaseManager().startGPS();
		}
		
		Services.setService("tabs_manager", tabsManager);
	}

	/**
	 * Возвращает {@link SharedPreferences}
	 */
	public SharedPreferences getSharedPreferences()
	{
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * Метод возвращает использовать ли GPS трэкинг
	 */
	public boolean useGPSTracking()
	{
		// Tracking needs both a positive value of this agent attribute and a monitoring license; a
		// value of 0 turns it off under any license.
		int gpsMode = Persons.getAgentAttributeInteger(1025);
		LicenseBundle info = new LicenseBundle(Options.getInstance().get("Licence Type").getText());
		return gpsMode > 0 && info.isMonitoring();
	}	
	
	/**
	 * @return {@code true} если используется лицензия supervisor
	 */
	public boolean isSupervisor() {
		// The license is parsed from options on every call; nothing is cached.
		LicenseBundle info = new LicenseBundle(Options.getInstance().get("Licence Type").getText());
		return info.isSupervisor();
	}	
	
	public boolean isIntegerCurrencyUsed()
	{
		// False when the preference has never been stored.
		return getSharedPreferences().getBoolean(
				getString(R.string.pref_key_integer_currency), 
				false);
	}
	
	/**
	 * Возвращает {@link DatabaseController.DatabasePrefs} текущей БД
	 */
	public DatabaseController.DatabasePrefs getDatabasePreferences()
	{
		return DatabaseController.getActiveDatabase();
	}
	
	/**
	 * Определяет, что используется провайдер карт OSM
	 */
	public boolean isOsmProviderUsed() {
		// The stored provider defaults to the Google value, so OSM counts only when it was
		// explicitly saved.
		String osmValue = getString(R.string.map_provider_osm_value);
		String mapProvider = getSharedPreferences().getString(getString(R.string.pref_map_provider_key),
				getString(R.string.map_provider_google_value));
		return osmValue.equals(mapProvider);
	}
    
	
	//
	// Преобразование настроек из предыдущих версий
	//

	private void mergeOldPreferences()
	{
		// Looks for the package-named preference file in the shared_prefs folder, copies all its
		// entries into the default preferences and converts the old keyboard setting. It then
		// deletes the file and rewrites the server addresses.
		Logger.info(TAG, "Preferences merge...");

		String path = null;
		try
		{
			// The files folder's parent holds shared_prefs; the canonical path resolves the "..".
			path = new File(getFilesDir(), "../shared_prefs").getCanonicalPath();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		if (path != null)
		{
			File file = new File(path, getPackageName() + ".xml");
			if (file.exists())
			{
				Logger.info(TAG, "Old preferences merge...");
				Logger.info(TAG, "Path: %s", file.getPath());

				// Mode 0 is MODE_PRIVATE.
				SharedPreferences oldPrefs = getSharedPreferences(getPackageName(), 0);
				if (oldPrefs != null)
				{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
					copyPreferences(oldPrefs, prefs);
					// To change string value of key - '@integer/int_keyboard_key' on pref key - 'pref_keyboard_key'
					InputMethod keyboardMethod = InputMethod.getByOrdinal(prefs.getInt("int_keyboard_key", -1));
					if (keyboardMethod != null)
					{
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(getString(R.string.pref_keyboard_key),
								keyboardMethod.name());
						editor.commit();
					}
				}
			}
			// Also runs when no old file exists; deleting a missing file just returns false.
			file.delete();
			Logger.info(TAG, "Old preferences merge completed");
		}

		// Runs on every start, whether or not an old file was found.
		updateServerAddresses(PreferenceManager.getDefaultSharedPreferences(this));

		Logger.info(TAG, "Preferences merge completed");
	}

	/**
	 * Спливание настроечных параметров в разных версиях приложения.
	 * Предыдущая версия могла использовать старые ключи, надо перенести значения, если таковые есть.
	 */
	private void mergePreferences()
	{
		// Collects every change in one editor and commits it once further down. The calculator
		// keyboard conversion at the end goes through SettingsManager instead.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		
		try
		{
			String narrowRowKey = getString(R.string.pref_key_narrow_row);
			String menuStyleKey = getString(R.string.pref_key_menu_style);
			// Old boolean narrow-row flag becomes the menu style: false gives "0", true gives "1".
			// If the value is stored under another type, getBoolean throws ClassCastException and
			// the old key stays in place.
			if (prefs.contains(narrowRowKey))
			{
				// Старое меню. Перенос настройки из узкое/обычное в стиль меню
				Boolean oldValue = prefs.getBoolean(narrowRowKey, false);
				editor.remove(narrowRowKey);				
				if (! oldValue)
					editor.putString(menuStyleKey, "0");
				else
					editor.putString(menuStyleKey, "1");
				Logger.info(TAG, "Menu style preference merged");
			}
		}
		catch (ClassCastException ex)
		{
			// значение хранится в другом типе
		}

		SettingsManager settingsManager = new SettingsManager(getApplicationContext());
		try
		{
			// The legacy connection string is copied into the Wi-Fi or Bluetooth address only when
			// the current connection type matches and that address is empty. If reading it throws
			// ClassCastException, neither legacy key is removed.
			String connParams = prefs.getString("printer_connection_params", null);
			if (connParams != null)
			{
				String connType = settingsManager.getPrinterConnection();
				if (connType.equals(RemoteSettings.ConnectionType.WiFi.name()))
				{
					String ipAddr = settingsManager.getPrinterAddressWifi();
					if (ipAddr == null || ipAddr.isEmpty())
						settingsManager.setPrinterAddressWifi(connParams);
				}
				else if (connType.equals(RemoteSettings.ConnectionType.Bluetooth.name()))
				{
					String btAddr = settingsManager.getPrinterAddressBluetooth();
					if (btAddr == null || btAddr.isEmpty())
						settingsManager.setPrinterAddressBluetooth(connParams);
				}
			}
			
			editor.remove("printer_connection_params");
			editor.remove("fiscal_connection_params");
		}
		catch (ClassCastException ex)
		{
			// значение хранится в другом типе
		}
		
		// An unknown last version, or one older than the threshold in the code, turns an auto-save
		// period of 0 into "60".
		VersionInfo lastVersion = VersionInfo.parseVersionInfo(prefs.getString("pref_last_version", null));
		if (lastVersion == null || lastVersion.compareTo(
				VersionInfo.parseVersionInfo("9.3.1.40A(015)")) < 0)
		{
			int autoSaveValue = settingsManager.getAutoSavePeriod();
			if (autoSaveValue == 0)
				editor.putString(settingsManager.getAutoSaveKey(), "60");
		}
		
		try
		{
			// Records the installed version name, so the next start compares against it.
			editor.putString("pref_last_version", getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		// commit writes synchronously, so the checks below see the changes.
		editor.commit();
		
		// The old calculator keyboard value is replaced by the Numpad input method with the
		// calculator numpad flag turned on.
		if (prefs.getString(settingsManager.getInputMethodKey(), "")
				.equals("pref_keyboard_calculator"))
		{
			settingsManager.setInputMethod(InputMethod.Numpad);
			settingsManager.setCalculatorNumpad(true);
		}
	}
	
	// Addresses stored without ':' are rewritten in the network addresses format
	private void updateServerAddresses(SharedPreferences prefs)
	{
		String addressesKey = getString(R.string.pref_key_server_addresses);
		
		for (int db = 1; db <= 9; db++)
		{
			String keyForDb = addressesKey + DatabaseController.getDatabaseSuffix(db);
			SharedPreferences.Editor editor = null;
			if (prefs.contains(keyForDb))
			{
				String str = prefs.getString(keyForDb, "");
				// Values that already contain ':' are left as they are; other values are parsed
				// and rebuilt into the address format.
				if (str != null && !str.contains(":"))
				{
					editor = prefs.edit();
					Logger.info(TAG, "Update Address preferences...");
					String fixed = NetworkAddresses.makeAddressesString(
							NetworkAddresses.parseAddressesString(str, null));
					editor.putString(keyForDb, fixed);
				}
			}

			if (editor != null)
			{
				// Commits separately for each database key that changed.
				editor.commit();
				Logger.info(TAG, "Update Address preferences completed");
			}
		}
	}
	
	/**
	 * Copies each value by its runtime type through the matching getter and setter. Values of
	 * other types, such as string sets, are not written.
	 */
	private void copyPreferences(SharedPreferences source, SharedPreferences target)
	{
		Map<String, ?> map = source.getAll();
		Set<String> keys = map.keySet();
		SharedPreferences.Editor editor = target.edit();
		int counter = 0;
		for (String key : keys)
		{
			Object o = map.get(key);
			if (o instanceof String)
				editor.putString(key, source.getString(key, ""));
			else if (o instanceof Float)
				editor.putFloat(key, source.getFloat(key, 0));
			else if (o instanceof Boolean)
				editor.putBoolean(key, source.getBoolean(key, false));
			else if (o instanceof Integer)
				editor.putInt(key, source.getInt(key, 0));
			else if (o instanceof Long)
				editor.putLong(key, source.getLong(key, 0));
			counter++;
		}
		
		// Commits once after all keys are staged.
		editor.commit();
		Logger.info(TAG, "Old preferences merge: %d keys merged", counter);
	}

	/**
	 * Проверяет доступность карты
	 */
	public boolean isSDCardMounted()
	{
		// Only MEDIA_MOUNTED counts; for example, storage mounted read-only returns false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private void startUpdate() {
		boolean isUpdateRequireAnyway = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_REQUIRE_UPDATE_FILES, false);

		Intent intent = new Intent(this, UpdateActivity.class);
		intent.putExtra("isUpdateRequireAnyway", isUpdateRequireAnyway);
		// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from the application
		// context rather than from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Проверяет возможность восстановления БД из резервной копии
	 */	
	public boolean isRestoreBackupAvailable()
	{
		// Either of the two backup paths from PathManager is enough; the first is checked first,
		// and each check logs the path it found.
		String opt = PathManager.getBackupPath(this, false);
		String optWal = PathManager.getBackupPath(this, true);

		if (FileUtils.isFileExists(opt))
		{
			Logger.info("RESTORE_DATABASE", "Datebase backup file: %s", opt);
			return true;
		}
		else if (FileUtils.isFileExists(optWal))
		{
			Logger.info("RESTORE_DATABASE", "Datebase backup file: %s", optWal);
			return true;
		}

		Logger.info("RESTORE_DATABASE", "Datebase backup file: not found");
		return false;
	}

	/**
	 * Stores the agent, database name, license type and default own firm in options. It then
	 * starts the synchronization service with a config built by the default helper with true,
	 * passed as the "key_sync_config" extra.
	 */
	public void register(Activity activity, int agentId, String dbName, String licenceType, int ownFirmDefault)
	{
		Options.getInstance().set("AgentID", agentId);
		Options.getInstance().set("DBName", dbName);
		Options.getInstance().set("Licence Type", licenceType);
		Options.getInstance().set("OwnFirmDefault", ownFirmDefault);

		SynchronizationConfig.Builder builder = SynchronizationHelper.getDefaultBuilder(this, true);
		
		Intent intent = new Intent(this, SynchronizationService.class);
		intent.putExtra("key_sync_config", builder.build());
		
		startService(intent);
	}

	/**
	 * Сохраняет logcat и, при нехватке памяти, дамп heap при падении
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		Logger
			.error(TAG, "Version " + VersionInfo.parseFromContext(this)
				+ " - uncaught exception", ex);

		// Crash file name is the formatted current time plus ".crash", placed in the crash folder.
		final String time = ToString.getFileDateTime(DateUtils.now());
		File crashFile = new File(getPathCrash(), time + EXTENSION_CRASH);
		boolean bFileReady = false;
		// The system traces file is appended only when the logcat extraction produced a file.
		bFileReady = FileUtils.extractLogCat(crashFile);

		if (bFileReady)
		{
			FileUtils.appendFile("/data/anr/traces.txt", crashFile.getAbsolutePath());
		}

		// Only a direct OutOfMemoryError or one that is the immediate cause triggers a heap dump;
		// deeper causes are not inspected.
		if (ex instanceof OutOfMemoryError || ex.getCause() instanceof OutOfMemoryError)
		{
			saveHPOF();
		}

		// Forwarding to the earlier handler comes last, after the files are written.
		if (_oldUEH != null)
			_oldUEH.uncaughtException(thread, ex);
	}

	private final void saveHPOF()
	{
		try
		{
			// Deletes any earlier dump first, so the fixed file name always holds the latest heap.
			// Any IOException is printed and otherwise ignored.
			File f = new File(getPathCrash(), REPORT_HPOF);
			if (f.exists())
				f.delete();
			Debug.dumpHprofData(f.getAbsolutePath());
			Logger.info(TAG, "Heap dump saved");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Метод проверяет период эвалюэйшн.
	 * Если время вышло показываем сообщение и убиваем процесс
	 */
	@SuppressWarnings("deprecation")
	private void evaluationPeriodCheck() {
		Date now = DateUtils.nowDate();
		boolean killProcess = false;

		// Once the current date is after evaluationDate, an ongoing notification with id 1 is
		// posted and the process is killed.
		if (now.after(evaluationDate())) {
			Context context = getApplicationContext();
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, null, 0);

			Notification.Builder builder = new Notification.Builder(context);
			builder.setAutoCancel(true);
			builder.setTicker(context.getString(R.string.app_name));
			builder.setContentTitle(context.getString(R.string.app_name));
			builder.setContentText(getString(
					R.string.MSG_EVALUATION_PERIOD_EXPIRED));
			builder.setSmallIcon(R.drawable.optimum);
			builder.setContentIntent(contentIntent);
			builder.setOngoing(true);

			NotificationManager manager = 
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// getNotification is used below API 16, where Notification.Builder.build does not
			// exist.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				Notification n = builder.getNotification();
				manager.notify(1, n);
			}
			else {
				Notification n = builder.build();
				manager.notify(1, n);
			}
			killProcess = true;
		}

		if (killProcess)
			android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Время окончания периода оценки
	 */
	public Date evaluationDate() {
		return DateUtils.date(2011, 5, 28);
	}

	/**
	 * Папка для ошибок и логов.
	 */
	public File getPathCrash() {
		// mkdir creates a single level; its parent, the files folder, already exists.
		final File file = new File(getFilesDir(), "/crash/");
		if (!file.exists())
			file.mkdir();
		return file;
	}

	/**
	 * Подчиненные агента
	 */
	public List<Person> getTeamMembers() {
		// Without an agent there is no team, so an empty immutable list is returned.
		final Person agent = Persons.getAgent();
		if (agent == null)
		{
			return Collections.emptyList();
		}

		// Team members are loaded through the persistent facade with the agent's id.
		return PersistentFacade.getInstance().getCollection(Person.class, DbOperations.getTeamMembers(agent.id(), true));
	}

	/**
	 * Возвращает WakeLock приложения
	 */
	public static PowerManager.WakeLock getLock()
	{
		// Created on the first call from the static instance, so onCreate must have run. A partial
		// wake lock keeps the CPU running while the screen may be off.
		if (_wakeLock == null)
		{
			PowerManager pm = (PowerManager) application.getSystemService(Context.POWER_SERVICE);
			_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OPTIMUM");
		}
		return _wakeLock;
	}	
	
	/**
	 * Appends a report to the private memorystat.txt: timestamp, system memory, last trim level
	 * and a per-process memory table. When the system reports low memory, it also writes a heap
	 * dump.
	 */
	public void logMemoryStat()
	{
		PrintWriter writer = null;
		try
		{
			FileOutputStream fos = openFileOutput("memorystat.txt", MODE_PRIVATE | MODE_APPEND);
			writer = new PrintWriter(fos);

			ActivityManager aMan = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
			int trimLevel = -1;

			// Дамп основной памяти
			ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
			aMan.getMemoryInfo(minfo);

			writer.println(DateUtils.now());
			writer.println("SYSTEM");
			writer.println("availMem " + minfo.availMem);
			writer.println("lowMemory " + minfo.lowMemory);
			writer.println("threshold " + minfo.threshold);
			try // через REFLECTION
			{
				// Reads the last trim level through a hidden platform method and field by
				// reflection. Any of the listed failures leaves -1, which is printed as "n/a".
				Method method = aMan.getClass().getDeclaredMethod("getMyMemoryState", ActivityManager.RunningAppProcessInfo.class);
				ActivityManager.RunningAppProcessInfo running_process = new ActivityManager.RunningAppProcessInfo();
				method.invoke(aMan, new Object[]
				{
					running_process
				});
				Class<? extends ActivityManager.RunningAppProcessInfo> rClass = running_process.getClass();
				Field lastTrimLevel = rClass.getDeclaredField("lastTrimLevel");
				trimLevel = lastTrimLevel.getInt(running_process);

			}
			catch (SecurityException e) {/* do nothing */}
			catch (NoSuchMethodException e) {/* do nothing */}
			catch (IllegalArgumentException e) {/* do nothing */}
			catch (IllegalAccessException e) {/* do nothing */}
			catch (InvocationTargetException e) {/* do nothing */}
			catch (NoSuchFieldException e) {/* do nothing */}

			if (trimLevel == -1)
				writer.println("lastTrimLevel n/a ");
			else
				writer.println("lastTrimLevel " + trimLevel);

			writer.println();

			// Пачка дампов процессов и приложений
			writer.println("PROCESS LIST");
			List<ActivityManager.RunningAppProcessInfo> list = aMan.getRunningAppProcesses();
			// The pids and names arrays follow the process list order, so index i in the results
			// of getProcessMemoryInfo matches entry i here.
			int[] pids = new int[list.size()];
			String[] pnames = new String[list.size()];

			int i = 0;
			for (ActivityManager.RunningAppProcessInfo app : list)
			{
				pids[i] = app.pid;
				pnames[i] = app.processName;
				i++;
			}

			// Columns: PID, total private dirty, total PSS, total shared dirty (all in kilobytes,
			// as Debug.MemoryInfo reports them) and the process name.
			writer.format("%1$10s\t%2$10s\t%3$10s\t%4$10s\t%5$s\n", "PID", "PD", "PSS", "SD", "Process");
			Debug.MemoryInfo[] dinfo = aMan.getProcessMemoryInfo(pids);
			for (i = 0; i < dinfo.length; i++)
			{
				Debug.MemoryInfo sinfo = dinfo[i];
				writer.format("%1$10d\t%2$10d\t%3$10d\t%4$10d\t%5$s\n", pids[i], sinfo.getTotalPrivateDirty(), sinfo.getTotalPss(), sinfo
					.getTotalSharedDirty(), pnames[i]);
			}

			// Если не хватает памяти, то запоминаем информацию об этом
			// сохраняем dump hprof
			if (minfo.lowMemory)
			{
				// The dump name is the current time in milliseconds plus ".hpof".
				String fname = System.currentTimeMillis() + ".hpof";

				writer.println();
				// The dump goes to the dump path on mounted external storage, or to the crash path
				// otherwise.
				String dir = isSDCardMounted() ? PathManager.getDumpPath() : PathManager.getCrashPath(this);
				fname = new File(dir, fname).getAbsolutePath();
				try
				{
					writer.println("Make dump " + fname);
					long now = System.currentTimeMillis();
					Debug.dumpHprofData(fname);
					// Logs how long the dump took, in milliseconds.
					writer.println("Done. " + (System.currentTimeMillis() - now) + " ms");
				}
				catch (IOException ex)
				{
					writer.println("Fail: " + ex.getMessage());
				}
			}

		}
		catch (FileNotFoundException e)
		{}
		finally
		{
			// The writer is closed in every case; closing it also closes the file stream
			// underneath.
			if (writer != null)
				writer.close();
		}
	}

	/**
	 * Проверяет, запущена ли синхронизация
	 */
	public boolean isSynchronizationStarted()
	{
		if (_binder != null)
			return _binder.isSyncStarted();
		
		Logger.warn("OptimumApplication", "Synchronization binder is null");
		return false;
	}

	/**
	 * Проверяет версию клиента и прописывает ее в БД, если она новее
	 * сохраненной или файла версии нет
	 */
	public void updateClientVersions()
	{
		// Reads Optimum.ver from the updates folder. A readable version is written to the database
		// only when it is newer than the stored client version or none is stored; for example,
		// file 2 against stored 1 adds a row, while equal versions add nothing.
		File verFile = new File(PathManager.getUpdatesPath(), "Optimum.ver");
		boolean exists = false;
		if (verFile.exists())
		{
			VersionInfo version = VersionInfo.readFromFile(verFile.getPath());
			if (version != null)
			{
				exists = true;
				VersionInfo clientVersion = null;
				PersistentFacade facade = PersistentFacade.getInstance();
				DbOperation operation = DbOperations.getClientVersion("Optimum.apk");
				List<VersionInfo> list = facade.getCollection(VersionInfo.class, operation);
				if (list.size() != 0)
					clientVersion = list.get(0);

				if (clientVersion == null || version.compareTo(clientVersion) > 0)
				{
					operation = DbOperations.addClientVersion("Optimum.apk", version.toInteger(), version.getBuild());
					DbHelper.execSQL(
							db(),
							operation.sql(),
							operation.parameters());
				}
			}
		}

		// With no version file, or one that cannot be read, the installed version is recorded
		// instead, without comparing it to the stored one.
		if (!exists)
		{
			VersionInfo version = VersionInfo.parseFromContext(this);
			DbOperation operation = DbOperations.addClientVersion("Optimum.apk", version.toInteger(), version.getBuild());
			DbHelper.execSQL(
					db(),
					operation.sql(),
					operation.parameters());
		}
	}
	
	/**
	 * Значение дистанции в которых все попадает в зону маппидлинга
	 */
	public float getDistanceRange()
	{
		String defValue = getString(R.string.pref_distant_range_default);
		String value = getSharedPreferences().getString(
				getString(R.string.pref_key_distant_range),
				defValue);
		// The preference is stored as text and converted to a float, for example "150" becomes
		// 150.0.
		return (float) Convert.toDouble(value);
	}
	
	/**
	 * Возвращает менеджер сессий с кэшированными документами
	 */
	public SessionManager getEditingManager()
	{
		return _editingManager;
	}
	
	/**
	 * Устанавливаем или удаляем ссылку на менеджер сессий редатируемых документов
	 * 
	 * @param manager если null, ссылка очищается
	 */
	public void setEditingManager(SessionManager manager)
	{
		// Passing null clears the reference, and isEditingDocument then returns false for every
		// id.
		_editingManager = manager;
		if (manager != null)
			Logger.info(TAG, "Cache SessionManager and start editing Document(s)");
		else
			Logger.info(TAG, "Clear EditingManager and stop editing Document(s)");
	}
	
	/**
	 * Проверяем имеются ли документ в кеше редактируемых документов
	 */
	public boolean isEditingDocument(Document.ID id)
	{
		// Returns false when no editing session is set.
		return _editingManager != null && _editingManager.isDocumentEditing(id);
	}
	
	/**
	 * @return Состояние дня
	 */
	public boolean isReadOnly() 
	{
		// Any day status other than NotBlocked makes the data read-only.
		return DayManager.getInstance().getStatus() != DayManager.Status.NotBlocked;
	}	
	
	/**
	 * Интерфейс вызова обработки событий после бэкапа
	 */
	public interface AfterBackupListener
	{
		/**
		 * Callback to run once a backup is finished.
		 */
		void afterBackup();
	}

	/**
	 * Initializes the facade manager first and then registers the mappers. Each exception is
	 * logged, not rethrown, so startup continues with whichever mappers were added before the
	 * failure.
	 */
	private void initMappers()
	{
		try
		{
			PersistentFacadeManager.init();
			PersistentFacade facade = PersistentFacade.getInstance();
			
			facade.addMapper(CustomFilter.class, new CustomFilterMapper());
			facade.addMapper(Schedule.class, new ScheduleMapper());
			facade.addMapper(TerritoryChange.class, new TerritoryChangeMapper());
			facade.addMapper(TerritoryChangeError.class, new TerritoryChangeErrorMapper());
			facade.addMapper(AgentClientLinkage.class, new AgentClientLinkageMapper());
			facade.addMapper(RouteServiceItem.class, new RouteServiceItemMapper());
			facade.addMapper(TempRoute.class, new TempRouteMapper());
		}
		catch (InvalidClassException e)
		{
			Logger.error(TAG, "@PersistentMapper annotation contains invalid class", e);
		}
		catch (SecurityException e)
		{
			Logger.error(TAG, "Something strange in your neighborhood", e);
		}
		catch (NoSuchMethodException e)
		{
			Logger.error(TAG, "No default constructor", e);
		}
		catch (IllegalArgumentException e)
		{
			Logger.error(TAG, "Argument type mismatch", e);
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate, so classes in secondary dex files can be loaded by the time
		// onCreate executes.
		MultiDex.install(this);
	}
}
