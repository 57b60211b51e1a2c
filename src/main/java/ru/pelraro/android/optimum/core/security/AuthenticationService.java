/*
 * Bound service that hands clients the binder of an Authentication object built with this service.
 */
package ru.pelraro.android.optimum.core.security;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ru.pelraro.android.optimum.core.log.Logger;

public class AuthenticationService extends Service {
	private Authentication _auth = null;
	
	public AuthenticationService(){
		super();
		_auth = new Authentication(this);
		Logger.info("Optimum", " Authentication service started");		
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Every bind gets the binder of the single Authentication created in the constructor.
		// Start and stop are only logged.
		return _auth.getIBinder(); 
	}

    @Override
    public void onDestroy() {        
    	super.onDestroy();
		Logger.info("Optimum", " Authentication service stopped");
    }
}
