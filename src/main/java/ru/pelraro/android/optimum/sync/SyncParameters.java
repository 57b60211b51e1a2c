/*
 * Carries everything one SyncProcess needs: the server address, registration data, the config and
 * flags set at start-up, plus values filled in during the run, such as the server version and
 * server time. SyncController.getParameters builds it and adjusts it before the process starts.
 * Other answers are worked out from the config when asked for: the sync type, whether files may be
 * sent, and whether the server clock is too far off.
 */
package ru.pelraro.android.optimum.sync;

import android.content.Context;

import java.io.Serializable;
import java.util.Date;

import ru.pelraro.android.optimum.sync.core.RegistrationData;
import ru.pelraro.android.optimum.sync.process.SyncProcess;

public class SyncParameters implements Serializable
{
	private static final long serialVersionUID = -697179130909056678L;
	
	private String _ip;
	private int _port;
	private RegistrationData _data;
	private int _serverVersion;
	private SynchronizationConfig _config;
	private boolean _isFullSync;
	private int _masVersion;		
	private Date _serverTime;	
	private Context _context; 
	
	private boolean _isHighSpeedConnection = false;
	
	private boolean _timeDivergenceDetected = false;
		
	public SyncParameters(RegistrationData data, SynchronizationConfig config)
	{
		_data = data;
		_config = config;
	}
	
	final public SynchronizationConfig getConfig()
	{
		return _config;
	}	
	
	final public String getIp()
	{
		return _ip;
	}
	
	final public int getPort()
	{
		return _port;
	}

	final public void setIp(String ip)
	{
		_ip = ip;
	}
	
	final public void setPort(int port)
	{
		_port = port;
	}
	
	final public int getServerVersion()
	{
		return _serverVersion;
	}	
	
	final public void setServerVersion(int serverVersion)
	{
		_serverVersion = serverVersion;
	}
	
	final public void setFullSync(boolean isFullSync)
	{
		_isFullSync = isFullSync;
	}	

	final public boolean isFullSync()
	{
		return _isFullSync;
	}	
	
	final public SyncProcess.Type getSyncType()
	{
		SyncProcess.Type type = getConfig().getType();
		
		// An agent id of -1, the default in SyncController.getParameters, forces Initial whatever
		// type the config sets. Otherwise the config's type is used, or Default when it is null.
		if (_data.getAgentId() == -1)
			return SyncProcess.Type.Initial;
		
		if (type != null)
			return type;
		
		return SyncProcess.Type.Default;
	}
	
	final public RegistrationData registration()
	{
		return _data;
	}						
	
	final public int getMasVersion()
	{
		return _masVersion;
	}

	final public void setMasVersion(int value)
	{
		_masVersion = value;
	}		
	
	final public boolean isAllowFileSend()
	{
		// A high-speed connection always allows sending; otherwise the config's GPRS image flag
		// decides.
		if (_isHighSpeedConnection)
			return true;
		
		return getConfig().isAttrSyncImagesGprs();
	}
	
	final public boolean canSendFile(int length)
	{
		// The limit is in KiB. Example: a limit of 200 gives 204800 bytes, so a 204799-byte file
		// passes on GPRS and a 204800-byte file does not.
		return isAllowFileSend() || length < getConfig().getAttrGprsMaxFileSize() * 1024;
	}		
	
	final public void setHighSpeedConnection(boolean isHighSpeedConnection)
	{
		_isHighSpeedConnection = isHighSpeedConnection;		
	}		

	public void setServerTime(Date time)
	{
		_serverTime = time;
		// Recomputed at once, so isTimeDivergenceDetected always matches the latest server time
		// that was set.
		detectTimeDivergence();
	}

	private void detectTimeDivergence()
	{
		// A null time leaves the previous flag as it was.
		if (_serverTime == null)
			return;
		
		long currentMillis = System.currentTimeMillis();
		long divergenceMillis = Math.abs(_serverTime.getTime() - currentMillis);
		// The allowed divergence is in minutes, and the long cast stops the product from
		// overflowing int. Example: 5 gives 300000 ms, so a server clock 6 minutes ahead or behind
		// sets the flag.
		_timeDivergenceDetected = (divergenceMillis > ((long)getConfig().getAttrMaxAllowedTimeDivergence() * 1000L * 60L));
	}	
	
	public Date serverTime()
	{
		return _serverTime;
	}
	
	public boolean isTimeDivergenceDetected()
	{
		return _timeDivergenceDetected;
	}
	
	public void setContext (Context context)
	{
		_context = context;		
	}
	
	public Context getContext()
	{
		return _context;
	}

	public boolean isNeedRouteClientMatrix() {
		return (getConfig().getType() == SyncProcess.Type.RouteServiceMatrix);
	}

	public boolean isNeedSendSyncLogs() {
		return getConfig().isNeedSendSyncLogs();
	}
	
}
