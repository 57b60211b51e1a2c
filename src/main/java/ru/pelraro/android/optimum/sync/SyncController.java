/*
 * Runs one synchronization against a list of server addresses, trying them one at a time.
 * startSynchronization calls init, which copies the configured addresses and clears the shared log
 * buffer. startSync then takes the first address, builds SyncParameters from the stored options
 * and launches a SyncProcess through executeSync. While _synchronization holds a process, no
 * second one starts, so cleanup must run before nextAddress can try the next address.
 * setParameters writes registration values back under the same option keys that getParameters
 * reads.
 */
package ru.pelraro.android.optimum.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.LicenseBundle;
import ru.pelraro.android.optimum.common.network.NetworkAddress;
import ru.pelraro.android.optimum.common.options.IOptionsManager;
import ru.pelraro.android.optimum.common.options.OptionValue;
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;
import ru.pelraro.android.optimum.sync.core.Message;
import ru.pelraro.android.optimum.sync.core.RegistrationData;
import ru.pelraro.android.optimum.sync.log.Logger;
import ru.pelraro.android.optimum.sync.process.SyncProcess;
import ru.pelraro.android.optimum.sync.util.NetworkUtils;

public class  SyncController
{
	private static final String ACCESS_CODE = "Access Code";
	private static final String SYNC_TYPE = "Sync Type";
	private static final String MOBILE_ID = "MobileID";
	
	public static final String TAG = "SYNC";

	public static interface ISyncComplete
	{	
		void onSyncProcessComplete(Runnable thread, SyncProcess sync);
		void onSyncAddressError();
	}
	
	private ISyncNotificationHandler _handler = null;
	/**
	 * Addresses not yet tried; startSync removes from the front, so the list shrinks by one per
	 * attempt.
	 */
	private List<NetworkAddress> _addresses;
	private SyncProcess _synchronization;
	private Context _context;
	/**
	 * Static, so all controllers share one buffer; every constructor replaces it and every init
	 * empties it.
	 */
	private static StringBuilder _logText; 	
	/**
	 * Set in init and copied into each SyncParameters, where it lets files be sent without the
	 * GPRS size limit.
	 */
	private boolean _highSpeedConnection;
	
	public SyncController(Context context, ISyncNotificationHandler synchronizationFunction)
	{
		_logText = new StringBuilder(1000);
		_handler = synchronizationFunction;
		_context = context;
	}
	
	private void init(Context context, SynchronizationConfig syncConfig)
	{
		Logger.info(TAG,"Init synchronization..."); 		
		
		if (syncConfig.isSdCardMounted())
		{
			Logger.info(TAG,"SD-card is mounted");				
		}
		else
		{
			Logger.info(TAG,"SD-card is NOT mounted!!!");				
		}
		
	         			
		// Emptied on each run as well as in the constructor, so a reused controller does not keep
		// text from an earlier run.
		_logText.setLength(0);						
		
		// Проверим каким интерфейсом пользоваться полное/неполное обновление
		_highSpeedConnection = NetworkUtils.isHighSpeedConnectionAllowed(context);		

		// Copied into a new ArrayList so that remove(0) in startSync changes only this
		// controller's list, not the config's collection.
		_addresses = new ArrayList<NetworkAddress>(syncConfig.getAvailableNetworkAddresses());
		Logger.info(TAG,"Synchronization addresses %s", _addresses.toString());				
		Logger.info(TAG,"Us High Speed Connection %b", _highSpeedConnection);
		Logger.info(TAG,"Use VPN %b", syncConfig.isVpnEnabled());
		Logger.info(TAG,"Use SSL %b", syncConfig.isSslEnabled());						
		Logger.info(TAG,"Timeout is %d", syncConfig.getNetworkTimeout());
		
		SynchronizationService.notifyInternalEvent(_context, SynchronizationService.InternalEventType.SyncInitialized);
		
	}

	public String getLogText() 
	{		
		return _logText.toString();
	}
	
	final public boolean isSyncStarted()
	{
		return _synchronization != null;
	}		
	
	public boolean startSynchronization(Context context, SynchronizationConfig syncConfig)
	{
		// Order matters: startSync reads _addresses and _highSpeedConnection, and only init sets
		// them.
		init(context, syncConfig);
		return startSync(syncConfig);
	}
	
	public SyncProcess executeSync(ISyncNotificationHandler handler, SyncParameters params)
	{
		// Both databases come from the integration singleton and go straight to
		// SyncProcess.execute, whose result is cast back to SyncProcess.
		SQLiteDatabase db = SynchronizationService.getIntegration().getDb();
		SQLiteDatabase dbGPS = SynchronizationService.getIntegration().getDbGPS();
		
		SyncProcess sync = SyncProcess.create(params, handler);

		return (SyncProcess) sync.execute(db, dbGPS);
	}
	
	@SuppressLint("DefaultLocale")
	private boolean startSync(SynchronizationConfig syncConfig)
	{
		// A running process blocks a second start, and an empty list returns false, which tells
		// callers no address is left. Example: with addresses A and B, the first call uses A;
		// after cleanup, nextAddress uses B; a third attempt returns false.
		if (_synchronization == null && _addresses.size() > 0)
		{
			NetworkAddress address = _addresses.remove(0);
			String ip = address.getAddress();
			int port = address.getPort();
								
			String addrStr = String.format("%s:%d", ip, port);
			
			Message msg = new Message(Message.Severity.INFO, String.format("%s %s", _context.getString(R.string.msg_sync_server), addrStr));
			_handler.onMessage(msg);				
			Logger.info(TAG,"Connecting to %s", addrStr);
						
			SyncParameters params = getParameters(ip, port, syncConfig);
			params.setContext(_context);
			// Overrides the full-sync flag that getParameters read from the Sync Type option, so
			// the config's isFull decides.
			params.setFullSync(syncConfig.isFull());
			params.setHighSpeedConnection(_highSpeedConnection);
				
			_synchronization = executeSync(_handler, params);
			
			return true;
		}
		
		return false;
	}		

	private final static SyncParameters getParameters(String ip, int port, SynchronizationConfig syncConfig)
	{
		RegistrationData regData = new RegistrationData(syncConfig.getPassword());				
		IOptionsManager optMgr = syncConfig.getOptionsManager();
				
		regData.setLicenseBundle(new LicenseBundle(optMgr.get("Licence Type").getText()));
		regData.setAccessCode(optMgr.get(ACCESS_CODE).getInteger());
		regData.setDeviceId(optMgr.get(MOBILE_ID).getInteger());
		// OptionValue(-1) is passed as the default for AgentID; an agent id of -1 makes
		// SyncParameters.getSyncType return Initial.
		regData.setAgentId(optMgr.get("AgentID", new OptionValue(-1)).getInteger());
		regData.setDatabase(optMgr.get("DBName").getText());
				
		SyncParameters params = new SyncParameters(regData, syncConfig);
		params.setIp(ip);
		params.setPort(port);
		params.setServerVersion(optMgr.get("Server version").getInteger());
		// Any positive Sync Type value means full, and zero or negative means not full.
		params.setFullSync(optMgr.get(SYNC_TYPE).getInteger() > 0);
		
		return params;
	}
	
	public final static void setParameters(SyncParameters params)
	{
		IOptionsManager optMgr = params.getConfig().getOptionsManager();								
		RegistrationData regData = params.registration(); 
		optMgr.set("Licence Type",
				   new OptionValue(regData.getLicenseBundle().asText()));		
		optMgr.set(ACCESS_CODE, new OptionValue(regData.getAccessCode()));		
		optMgr.set(MOBILE_ID, new OptionValue(regData.getDeviceId()));	
		optMgr.set("AgentID", new OptionValue(regData.getAgentId()));		
		optMgr.set("DBName", new OptionValue(regData.getDatabase()));
		optMgr.set("Server version", new OptionValue(params.getServerVersion())); 
		// Encoded as 1 or 0, so the > 0 test in getParameters reads the same flag back.
		optMgr.set(SYNC_TYPE, new OptionValue(params.isFullSync() ? 1 : 0));
	}
		
	public boolean nextAddress(SyncParameters params)
	{
		boolean started = false;
		if (!_addresses.isEmpty())
		{
			// startSync still returns false while _synchronization is set, so cleanup has to come
			// first.
			started = startSync(params.getConfig());
		}
		return started;
	}		
	
	public void cancel()
	{
		// Only passes the cancel on to the process; _synchronization stays set, so isSyncStarted
		// remains true until cleanup.
		if (_synchronization != null)
		{
			_synchronization.cancel();	
		}		
	}

	public SyncProcess getProcess()
	{
		return _synchronization; 
	}	
	
	public void cleanup()
	{
		_synchronization = null;		
	}	

}
