/*
 * Supplies GPS settings from app state. Accuracy and mock blocking come from agent attributes, the
 * save period comes from ClientLocationManager, and the coordinate keeper is built lazily over the
 * shared GPS database wrapper. Raw recording and logging share one static switch set through
 * updateRawAndLogSettings, so every instance reports the same value.
 */
package ru.pelraro.android.optimum.logic.gps;

import android.content.Context;

import java.util.EnumSet;

import ru.pelraro.android.optimum.gps.IPropertiesProvider;
import ru.pelraro.android.optimum.gps.saver.ICoordinateKeeper;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.gps.client.ClientLocationManager;
import ru.pelraro.android.optimum.logic.states.Services;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Provides app-level settings, allows controlling changes
 */
public class GPSPropertiesProvider implements IPropertiesProvider {

	private Context _context;
	private ICoordinateKeeper _keeper;
	
	public GPSPropertiesProvider(Context ctx) {
		_context = ctx; 
	}
	
	@Override
	public Context getContext() {
		return _context;
	}

	@Override
	public int getAccuracy() {
		return Persons.getAgentAttributeInteger(Attributes.ID.ATTR_ACCURACY_GPS_COORDS);
	}
	
	@Override
	public ICoordinateKeeper getCoordinateKeeper() {
		// Created on the first request and reused afterwards, so all callers of this instance
		// share one keeper.
		if(_keeper == null) {
			_keeper = new GPSCoordinateKeeper(Services.getGPSDatabaseWrapper());
		}
		return _keeper;
	}

	@Override
	public int getCoordinateSavePeriod() {
		return ClientLocationManager.getLoggingPositionPeriod();
	}

	@Override
	public EnumSet<CoordinateSource> getCoordinateSources() {
		// Every coordinate source and satellite type is enabled; there is no per-agent selection.
		return EnumSet.allOf(CoordinateSource.class);
	}

	@Override
	public EnumSet<NmeaSatelliteType> getNmeaSatelliteTypes() {
		return EnumSet.allOf(NmeaSatelliteType.class);
	}
	
	/**
	 * Static, so the setting applies to all providers; isRawEnabled and isLoggingEnabled both
	 * return it.
	 */
	private static boolean _rawAndLogEnabled = false;
	
	/**
	 * Updates the raw coordinates and logging setting
	 * @return true if value has changed
	 */
	public static boolean updateRawAndLogSettings(boolean rawAndLogEnabled) {
		// Returns false for an unchanged value, so callers can tell a real toggle from a repeated
		// one.
		if (_rawAndLogEnabled == rawAndLogEnabled)
			return false;
		
		_rawAndLogEnabled = rawAndLogEnabled;
		return true;
	}
	
	@Override
	public boolean isRawEnabled() {
		return _rawAndLogEnabled;
	}

	@Override
	public boolean isLoggingEnabled() {
		return _rawAndLogEnabled;
	}

	@Override
	public boolean isBlockMocking() {
		// Blocking of mocked locations applies only while GPS tracking is enabled and the agent
		// attribute is also set.
		return ClientLocationManager.isGPSTrackingEnabled()
			&& Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_GPS_BLOCK_MOCKING);
	}
	
	@Override
	public boolean isExperimental() {
		// TODO: react on setting somehow
		return false;
	}

	@Override
	public boolean isUsingFeatureSectors() {
		// TODO expose setting or remove entirely?
		return true;
	}
}
