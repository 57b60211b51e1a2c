package ru.pelraro.android.optimum.gps;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;

import java.util.StringTokenizer;

import ru.pelraro.android.optimum.common.Logger;
import ru.pelraro.android.optimum.configuration.Configuration;

/**
 * This class makes it easier to read and parse information received
 * from a GPS receiver using the built-in Android LocationManager.
 * It also adds the ability to report the HDOP.
 */
public class NMEAReceiver extends Receiver implements GpsStatus.NmeaListener
{
    /** GPRMC message word order (zero based!) */
    private static final int POS_GPRMC_VALID = 2;
    private static final int POS_GPRMC_LAT = 3;
    private static final int POS_GPRMC_LAT_HEMISPERE = 4;
    private static final int POS_GPRMC_LON = 5;
    private static final int POS_GPRMC_LON_HEMISPERE = 6;

    /** GPGGA message word order (zero based!) */
    private static final int POS_GPGGA_SAT_AMOUNT = 7;

    /** GPSGA message word order (zero based!) */
    private static final int POS_GPGSA_HDOP = 16;

    private final static String msgGPRMC = "$GPRMC";
    private final static String msgGPGSA = "$GPGSA";
    private final static String msgGPGGA = "$GPGGA";

    
    private long _timems = 0;
    private boolean _valid = false;
    
    protected int _satellites = 0;
    protected double _lat = 0;
    protected double _lon = 0;
    
    public NMEAReceiver(boolean isPermanentConnectUsed) {
        super(isPermanentConnectUsed);
    }
    
    /**
     * Executed when the new NMEA sentence is received. Passes RMC, GSA
     * and GGA sentences to their handlers.
     * 
     * @param timestamp
     * @param nmea NMEA sentence (type + data)
     */
    
    private synchronized void receive(long timestamp,String nmea) 
    {   
    	// Only GPS-talker RMC, GSA and GGA sentences are handled; all others are ignored.
    	if(nmea.startsWith(msgGPRMC)) {
        	if(Configuration.DEBUG) Logger.info("GPS", "NMEA=" + nmea);
    		handleRMC(timestamp,nmea);
        }
    	if(nmea.startsWith(msgGPGSA)) {
        	if(Configuration.DEBUG) Logger.info("GPS", "NMEA=" + nmea);
    		handleGSA(timestamp,nmea);
        }
    	if(nmea.startsWith(msgGPGGA)) {
        	if(Configuration.DEBUG) Logger.info("GPS", "NMEA=" + nmea);
        	handleGGA(timestamp,nmea);
        }
    }
    
    /**
     * Handle GPRMC NMEA sentence.
     * It provides us with GPS FIX and coordinates.
     * 
     * @param timestamp of the sentence
     * @param nmea NMEA sentence (type + data)
     */
    private final void handleRMC(long timestamp,String nmea){
        
        boolean valid = false;
        Double latitude = 0.0;
        Double longtitude = 0.0;
        
        boolean latitudeS = false;
        boolean longtitudeW = false;

        // A sentence with a bad checksum is logged and dropped, so the stored fix stays as it was.
        if(!isCommandChecksumValid(nmea)){
        	Logger.warn("GPS", "Invalid checksum: " + nmea);
        	return;
        }
        
        try {
        
	        int position = 0;
	        // Delimiters are returned as tokens so empty fields still advance the position;
	        // splitting alone would merge ",,".
	        StringTokenizer st = new StringTokenizer(nmea, ",", true);
	        
	        while (st.hasMoreTokens()) {
	            String p = st.nextToken();
	            if(p.equals(",")){
	            	position++;
	            	continue;
	            }
	            
	            if(position == POS_GPRMC_VALID) {
	                    
	            	valid = p.equals("A");
	                // Any status other than "A" stops parsing, leaving coordinates at 0 and the
	                // fix invalid.
	                if(!valid) break;
	                        
	            } else if (position == POS_GPRMC_LAT) {
	            	
	            	latitude = convertCoordinates(p);
	            		
	            } else if (position == POS_GPRMC_LAT_HEMISPERE) {
	            	
	                latitudeS = p.equals("S");
	                
	            } else if (position == POS_GPRMC_LON) {
	            	
	            	longtitude = convertCoordinates(p);
	                
	            } else if (position == POS_GPRMC_LON_HEMISPERE) {
	            	
	            	longtitudeW = p.equals("W");
	            	// Nothing after the longitude hemisphere is needed, so parsing stops there.
	            	break;
	            }
	        }
        } catch(Exception e) {
        	Logger.warn("GPS", "handleRMC failed by parsing: " + nmea,e);
        }
        
        try {
            _timems = System.currentTimeMillis();
            // An empty coordinate field makes convertCoordinates return null, and unboxing it here
            // throws; the catch below then marks the fix invalid.
            _lat = (latitudeS?-1:1)*latitude;
            _lon = (longtitudeW?-1:1)*longtitude;
           
            // Ranges are checked on the unsigned values, before the hemisphere sign matters:
            // latitude 0..90, longitude 0..180.
            boolean lonValid = !(longtitude < 0) && !(longtitude > 180);
            boolean latValid = !(latitude < 0) && !(latitude > 90);
            
            _valid = valid && lonValid && latValid;
            
            if(Configuration.DEBUG) {
	            if(_valid){
	            	Logger.info("GPS", msgGPRMC + String.format(" Lat=%.2f Lon=%.2f", _lat, _lon));
	            } else {
	            	Logger.info("GPS", "no_coords");
	            }
            }
        } catch(Exception e) {
        	_valid = false;
        	Logger.warn("GPS", "handleRMC: invalid coords: "+ nmea, e);
        }
    }
   
    
    /**
     * Handle GPGSA NMEA sentence.
     * It provides us with HDOP value
     * 
     * @param timestamp of the sentence
     * @param nmea NMEA sentence (type + data)
     */
    private final void handleGSA(long timestamp,String nmea){
        if(!isCommandChecksumValid(nmea)){
        	Logger.warn("GPS", "Invalid checksum: " + nmea);
        }

        double hdop = 0;
        int position = 0;
        try {
	        StringTokenizer st = new StringTokenizer(nmea, ",", true);
	        while (st.hasMoreTokens()) {
	            String p = st.nextToken();
	            if(p.equals(",")){
	            	position++;
	            	continue;
	            }
	            
	            // On a parse failure hdop stays 0 and is still reported if the last RMC fix is
	            // valid.
	            if(position == POS_GPGSA_HDOP){
            		hdop = Double.parseDouble(p);
            		if(Configuration.DEBUG) {
            			Logger.info("GPS", "$GPGSA:HDOP=" + String.format("%.2f",hdop));
            		}
            		break;
	            }
	        }
        } catch(Exception e) {
        	Logger.warn("GPS", "handleGSA failed by parsing: " + nmea,e);
        }
    	
    	// Coordinates are only pushed on GSA, combining the latest RMC fix, GGA satellite count
    	// and this HDOP, so the order RMC, GGA, GSA within one cycle gives the freshest result.
    	if(_valid) updateCoordinates(hdop, _satellites, _lat, _lon, _timems);
    	
    }

    /**
     * Handle GPGGA NMEA sentence.
     * It provides us with satellites amount
     * 
     * @param timestamp of the sentence
     * @param nmea NMEA sentence (type + data)
     */
    private final void handleGGA(long timestamp, String nmea){
        int position = 0;
        try {
	        StringTokenizer st = new StringTokenizer(nmea, ",", true);
	        while (st.hasMoreTokens()) {
	            String p = st.nextToken();
	            if(p.equals(",")){
	            	position++;
	            	continue;
	            }
	            
	            if(position == POS_GPGGA_SAT_AMOUNT){
            		// A failed parse keeps the previous satellite count.
            		_satellites = Integer.parseInt(p);
            		if(Configuration.DEBUG) {
            			Logger.info("GPS", "$GPGGA:Satelites=" + _satellites);
            		}
            		break;
	            }
	        }
        } catch(Exception e) {
        	Logger.warn("GPS", "handleGGA failed by parsing: " + nmea,e);
        }
    }
    
    /** Verify that the checksum given by the GPS receiver matches the one
     * computed locally. 
     */
    private final boolean isCommandChecksumValid(String command) {
        boolean result = false;
        try {
            int calc_checksum = 0;
            int checksum = 0;
            int asterik = 0;
            int len = command.length();
            // handle command & checksum separately, with the checksum being the 
            // characters between the "*" and the two bytes following it.
            
            int i = 1;
            // start at index 1 to skip the "$"
            while ( ( (i<len) && (command.charAt(i) != '*') )){
                calc_checksum ^= command.charAt(i);
                i++;
            }
            asterik = i;
            
            // For "...*4F" this reads "4F" as 0x4F = 79.
            checksum = Integer.parseInt(command.substring(asterik+1,asterik+3),16);
            if (calc_checksum == checksum){
            	result = true;
            } 
        } catch(Exception e) {
        	Logger.warn("GPS", "isCommandChecksumValid failed",e);
        }
        return result;
    }
    
    /**
     * Converts coordinates received from NMEA string into double value.
     * 
     * @param p coordinate received from NMEA
     * @return decimal degrees coordinate or null in case of internal error
     */
    private Double convertCoordinates(String p) {
    	Double lat = null;
    	
    	try {
    		double cod = Double.parseDouble(p);
    		// NMEA gives ddmm.mmmm; e.g. 5545.1200 gives 55 degrees plus 45.12/60 = 55.752
    		// degrees.
    		double degr = Math.floor(cod/100);
    		double minutes = cod - degr * 100;
    		lat = degr + minutes/60;
    		
        } catch(Exception e) {
        	/**
        	 * Catch missing/invalid coordinates exception; It doesn't matter 
        	 * what cause problem because we can't convert received data into
        	 * coordinates signal.
        	 */
    	}
        
        return lat;
    }

    /**
     * Positions come only from NMEA sentences, so location callbacks are ignored.
     */
    @Override
    public void onLocationChanged(Location l) {
    }

    /**
     * Passes each received NMEA sentence to the parser.
     */    
    @Override
    public void onNmeaReceived(long timestamp, String nmeaSentence) {
    	receive(timestamp, nmeaSentence);
    }

    
    @Override
    public void start(LocationManager manager){
      	super.start(manager);
    	// The NMEA listener is added after the base start and removed before the base stop.
    	manager.addNmeaListener(this);
    }
    
    @Override
    public void stop(LocationManager manager){
    	manager.removeNmeaListener(this);
    	super.stop(manager);
    }
}
