/*
 * Passes platform location fixes whose reported accuracy is 30 or better to updateCoordinates,
 * always with DOP_IDEAL (1.0) and the current wall-clock time rather than the fix's own time.
 */
package ru.pelraro.android.optimum.gps;

import android.location.Location;
import android.os.Bundle;

public class LocationReceiver extends Receiver {

    private final static int ACCURACY = 30;
    private final static double DOP_IDEAL = 1.0;
    
    private final static String KEY_SATELLITES = "satellites";
    
    public LocationReceiver(boolean isPermanentConnectUsed) {
        super(isPermanentConnectUsed);
    }
    
    @Override
    public void onLocationChanged(Location l) {

    	Bundle extras = l.getExtras();
    	// The satellite count stays 4 when there are no extras or they carry no count.
    	int satellites = 4;
    	if(extras != null && extras.containsKey(KEY_SATELLITES)) satellites = extras.getInt(KEY_SATELLITES); 
  
  		if(l.getAccuracy() <= ACCURACY){
            updateCoordinates(DOP_IDEAL, satellites, l.getLatitude(), l.getLongitude(), System.currentTimeMillis());
        }
    } 

}
