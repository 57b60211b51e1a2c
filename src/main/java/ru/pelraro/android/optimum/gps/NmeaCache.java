/*
 * Joins each GGA fix with the next VTG speed report from the same talker into one Coordinate. A
 * GGA with fix quality 1 or 2 and readable latitude, longitude and HDOP is parked in _gappy under
 * its talker prefix. A later VTG with a speed field pops that entry, adds speed in m/s and the
 * VTG's time, and hands it to the listener. Any exception while handling a sentence is caught and
 * logged in parse.
 */
package ru.pelraro.android.optimum.gps;

import java.util.HashMap;
import java.util.Locale;

import ru.pelraro.android.optimum.gps.log.LoggerGPS;

class NmeaCache
{
	private static final String TAG = "NmeaCache";
	
	private static final String GGA = "GGA";
	private static final String VTG = "VTG";
	
	private static final int LATITUDE = 2;
	private static final int LATITUDE_PART = 3;
	private static final int LONGITUDE = 4;
	private static final int LONGITUDE_PART = 5;
	private static final int FIX_QUALITY = 6;
	private static final int SATELLITES = 7;
	private static final int HDOP = 8;
	private static final int SPEED = 7;
	
	/**
	 * Pending GGA coordinates keyed by talker prefix. A newer GGA with the same prefix replaces an
	 * unpaired one, and access is synchronized on the map itself.
	 */
	private HashMap<String, Coordinate> _gappy;
	
	private INmeaCacheListener _listener;
	
	public static interface INmeaCacheListener
	{
		void onCoordinateParsed(Coordinate coordinate);
	}
	
	public NmeaCache(INmeaCacheListener listener) 
	{
		_listener = listener;
		_gappy = new HashMap<String, Coordinate>();
	}
	
	public void parse(long timeMills, String nmea){
		
		try 
		{
			// Both checks find the text anywhere in the sentence, not only in the type field, so
			// both can run for one string.
			if (nmea.contains(GGA)) 
			{
				parseCoordinate(timeMills, nmea);
			}
			if (nmea.contains(VTG)) 
			{
				addSpeedToCoordinate(timeMills, nmea);
			}
		} catch (Exception e) {
			LoggerGPS.warn(TAG, String.format(Locale.US, 
					"Exception during parsing nmea: %s", nmea), e);
		}
	}
	
	private void parseCoordinate(long timeMills, String nmea)
	{
		// Inner empty fields survive the split, so indexes stay fixed, but trailing empty ones are
		// dropped. An index past the end throws and is caught in parse.
		String[] parts = nmea.split(",");
		int fq = 0;
		Double lat = null;
		int satellite = 0;
		Double hdop = null;
		Double lon = null;
		double speed = 0.0;
		
		String fqstr = parts[FIX_QUALITY];
		if (fqstr.length() > 0) 
		{
			try 
			{
				fq = Integer.parseInt(fqstr);
			}
			catch (NumberFormatException e) 
			{
				LoggerGPS.error(TAG, "Couldn't parse quality in nmea: %s", nmea);
				fq = 0;
			}
		}
		// Only fix quality 1 or 2 is kept; an empty or unparsable field leaves 0 and drops the
		// sentence.
		if (fq != 1 && fq != 2) 
		{
			// Bad quality
			return;
		}

		Double latF = convertCoordinates(parts[LATITUDE]);
		if (latF != null) 
		{
			lat = latF * (parts[LATITUDE_PART].equalsIgnoreCase("S") ? -1 : 1);
		}

		Double lonF = convertCoordinates(parts[LONGITUDE]);
		if (lonF != null) 
		{
			lon = lonF * (parts[LONGITUDE_PART].equalsIgnoreCase("W") ? -1 : 1);
		}

		String satstr = parts[SATELLITES];
		if (satstr.length() > 0) 
		{
			try 
			{
				satellite = Integer.parseInt(satstr);
			}
			catch (NumberFormatException e) 
			{
				LoggerGPS.error(TAG, "Couldn't parse satellites in nmea: %s", nmea);
				satellite = 0;
			}
		}

		String hdopStr = parts[HDOP];
		if (hdopStr.length() > 0) 
		{
			try 
			{
				hdop = Double.parseDouble(hdopStr);
			}
			catch (NumberFormatException e) 
			{
				LoggerGPS.error(TAG, "Couldn't parse hdop in nmea: %s", nmea);
			}
		}
		
		
		// Satellites may stay 0, and speed stays 0.0 until a VTG fills it in.
		if (lat != null && lon != null && hdop != null) {
			String prefix = prefix(nmea);
			addToGappyCache(prefix, new Coordinate(lat, lon, hdop, satellite, speed, timeMills, prefix)); 
		}
	}
	
	private void addSpeedToCoordinate(long timeMills, String nmea)
	{
		String[] parts = nmea.split(",");
		double speed = -1.0;
		String speedStr = parts[SPEED];
		if (speedStr.length() > 0) 
		{
			speed = Double.parseDouble(speedStr);
		}

		// An empty speed field leaves -1, so the cached GGA waits for a later VTG. Example: 36
		// km/h times 1/3.6 gives 10 m/s. The delivered time is the VTG's, not the GGA's.
		if (speed >= 0) 
		{
			// km/h to m/s
			speed *= 0.2777777777777778;
			String prefix = prefix(nmea);
			Coordinate coordinate = popGappyCoordinate(prefix);
			if (coordinate != null) {
				coordinate.setSpeed(speed);
				coordinate.setTimeMills(timeMills);
				_listener.onCoordinateParsed(coordinate);	
			}
		}
	}
	
	private Coordinate popGappyCoordinate(String prefix) {
		synchronized (_gappy) {
			Coordinate coordinate = _gappy.get(prefix);
			_gappy.remove(prefix);
			return coordinate;
		}
	}

	private void addToGappyCache(String prefix, Coordinate coordinate) {
		synchronized (_gappy) {
			_gappy.put(prefix, coordinate);
		}
	}

	/**
	 * Converts coordinates form NMEA format (DDDMM.MMMM) to decimal format
	 * (DDD.DDDDD).
	 * 
	 * @param c
	 *            - Coordinate in NMEA format.
	 * @return Coordinate in decimal format.
	 */
	private Double convertCoordinates(String c)
	{
		java.lang.Double result = null;
		try 
		{
			double coordinate = Double.parseDouble(c);
			// Example: 5546.1234 gives 55 degrees plus 46.1234/60 = 0.768723, so 55.768723. An
			// empty or unparsable string returns null.
			coordinate = (coordinate - ((Math.floor(coordinate / 100)) * 100))
					/ 60 + Math.floor(coordinate / 100);
			result = coordinate;
		}
		catch (Exception e) {}
		return result;
	}

	private String prefix(String nmea)
	{
		// Characters 1 and 2, so "$GPGGA,..." gives "GP"; a string shorter than 3 throws.
		return nmea.substring(1, 3);
	}
}
