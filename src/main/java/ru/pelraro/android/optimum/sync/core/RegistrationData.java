/*
 * Holds one device's registration values: ids, access code, database name, license bundle and
 * password. A null password becomes an empty string. getCheckCode builds its CheckCode lazily on
 * the first call, so the manager passed then is the one it loads from and saves to. Later calls
 * return the same instance and ignore their argument.
 */
package ru.pelraro.android.optimum.sync.core;

import ru.pelraro.android.optimum.common.LicenseBundle;
import ru.pelraro.android.optimum.common.options.IOptionsManager;

public final class RegistrationData {
	private int _deviceId;
	private int _accessCode;
	private int _agentId;
	private String _database;
	private LicenseBundle _bundle;
	private final String _password;

	private CheckCode _code;
	
	public RegistrationData(String password)
	{
		super();
		// getPassword therefore never returns null.
		_password = password != null ? password : "";
	}
    public LicenseBundle getLicenseBundle() {
		return _bundle;
	}

	public void setLicenseBundle(LicenseBundle bundle) {
		_bundle = bundle;
	}
    public String getDatabase() {
		return _database;
	}

    
    public int getAccessCode() {
		return _accessCode;
	}

    public int getAgentId() {
		return _agentId;
	}
    
    public int getDeviceId() {
		return _deviceId;
	}

	public String getPassword() {
		return _password ;
	}

    public void setDatabase(String base) {
		_database = base;
    }
    
    public void setAccessCode(int accessCode) {
		_accessCode = accessCode;
	}

	public void setAgentId(int agentId) {
		_agentId = agentId;
	}

	public void setDeviceId(int deviceId) {
		_deviceId = deviceId;
	}
	
	public CheckCode getCheckCode(IOptionsManager manager) {
		// Only the first manager passed is used; CheckCode reads its stored tokens at that point.
		if(_code == null)
			_code = new CheckCode(manager);
		return _code;
	}
	
}
