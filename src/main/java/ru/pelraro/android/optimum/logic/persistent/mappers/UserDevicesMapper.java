/*
 * Maps UserDeviceInfo to the UserDevices table. Fetching selects every row of one MasterFid, and
 * the object passed in is itself that parameter. put compiles a fresh REPLACE statement for one
 * device and binds its identifiers, OS version and model. It stores the actual date converted by
 * DateUtils.to and a fixed State of 4.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.UserDeviceInfo;

public class UserDevicesMapper extends ReflectionMapper<UserDeviceInfo> {

	public UserDevicesMapper() 
			throws SecurityException, NoSuchMethodException, InvalidClassException {
		super();
	}

	@Override
	protected String getFetchQuery() {
		
		return "SELECT MasterFid, IMEI, SerialNumber, DeviceCode, OSVersion, " +
				"DeviceModel, ActualDate, State FROM UserDevices WHERE MasterFid = ?";
	}

	@Override
	protected Object[] getParameters(Object obj) {
		// The fetch argument is used directly as the single MasterFid value, with no unwrapping.
		return new Object[] {obj};
	}

	@Override
	public void 
		put(SQLiteDatabase db, UserDeviceInfo info, Object container)
			throws SQLiteException, IOException {
		
		// A new statement is compiled for each put and closed after it runs.
		final SQLiteStatement statement = db
				.compileStatement("REPLACE INTO UserDevices (MasterFid, IMEI, " +
												"SerialNumber, DeviceCode, " +
												"OSVersion, DeviceModel, " +
												"ActualDate, State ) " +
												"VALUES (?, ?, ?, ?, ?, ?, ?, ?)");

		statement.bindLong(1, info.getMasterFid());
		statement.bindString(2, info.getIMEI());
		statement.bindString(3, info.getSerialNumber());
		statement.bindString(4, info.getDeviceCode());
		statement.bindString(5, info.getOsVersion());
		statement.bindString(6, info.getDeviceModel());
		// The date is stored as the double that DateUtils.to produces, not as text.
		statement.bindDouble(7, DateUtils.to(info.getActualDate()));
		// State is always written as 4, whatever the info object holds.
		statement.bindLong(8, 4L);

		statement.execute();
		statement.close();
	}
}
