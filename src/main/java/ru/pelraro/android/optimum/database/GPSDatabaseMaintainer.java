/*
 * SQLiteOpenHelper for the "gps.db3" file, whose version comes from the constructor argument. On a
 * new file onCreate makes four tables: GPS points, log, raw GPS fixes and raw accelerometer
 * samples, each keyed by its timestamp. onUpgrade adds the three side tables when crossing version
 * 3. onDowngrade acts only on files whose stored version exceeds 9000000: it brings the points
 * table to the current column set, then reruns onUpgrade from 1.
 */
package ru.pelraro.android.optimum.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.database.log.Logger;
import ru.pelraro.android.optimum.database.utils.MaintainerHelper;

public class GPSDatabaseMaintainer extends SQLiteOpenHelper
{
	private static final String GPS_DATABASE_NAME = "gps.db3";

	private static final String TAG = "GPSDatabaseMaintainer";

	public GPSDatabaseMaintainer(Context context, String versionStr)
	{
		// SQLiteOpenHelper compares this number with the one stored in the file to choose
		// onCreate, onUpgrade or onDowngrade.
		super(context,  GPS_DATABASE_NAME, null, MaintainerHelper.getVersionId(context, versionStr));
	}
	
	@Deprecated
	public GPSDatabaseMaintainer(Context context, VersionInfo version)
	{
		super(context,  GPS_DATABASE_NAME, null, version.toInteger());
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// pDate is the primary key, so two points with the same date value cannot both be stored;
		// ActiveFlag defaults to 1.
		db.execSQL("CREATE TABLE DS_MerPointsGPS (pDate FLOAT, MerPointType INTEGER, pLat REAL, pLon REAL, fID INTEGER, State INTEGER, DopData TEXT(255), Accuracy REAL, Speed REAL, PrevTime REAL, PrevDistance REAL, ActiveFlag INTEGER DEFAULT 1, " + 
				"CONSTRAINT PK_DS_MerPointsGPS PRIMARY KEY (pDate))");
		
		db.execSQL("CREATE TABLE Log (Time INTEGER, Level INTEGER, Tag TEXT, Message TEXT, CONSTRAINT PK_Log PRIMARY KEY (Time))");
		db.execSQL("CREATE TABLE RawGPS (Time INTEGER, Source TEXT, Extra TEXT, Satellites INTEGER, Latitude REAL, Longitude REAL, Accuracy REAL, Speed REAL, CONSTRAINT PK_RawGPS PRIMARY KEY (Time))");
		db.execSQL("CREATE TABLE RawACC (Time INTEGER, AccX REAL, AccY REAL, AccZ REAL, CONSTRAINT PK_RawACC PRIMARY KEY (Time))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Logger.info(TAG, "Upgrade GPS-database structure from %s to %s", oldVersion, newVersion);

		// Only the step across version 3 changes structure; other upgrades just log.
		if (oldVersion < 3 && newVersion >= 3)
		{
			db.execSQL("CREATE TABLE Log (Time INTEGER, Level INTEGER, Tag TEXT, Message TEXT, CONSTRAINT PK_Log PRIMARY KEY (Time))");
			db.execSQL("CREATE TABLE RawGPS (Time INTEGER, Source TEXT, Extra TEXT, Satellites INTEGER, Latitude REAL, Longitude REAL, Accuracy REAL, Speed REAL, CONSTRAINT PK_RawGPS PRIMARY KEY (Time))");
			db.execSQL("CREATE TABLE RawACC (Time INTEGER, AccX REAL, AccY REAL, AccZ REAL, CONSTRAINT PK_RawACC PRIMARY KEY (Time))");
		}

		upgradeReport(newVersion);
		Logger.info(TAG, "The database structure is updated successfully");
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// When the old version is 9000000 or less, nothing in the schema is changed.
		if (oldVersion > 9000000)
		{
			// For example, old 9019000 creates the table without the later columns, and old
			// 9019745 only adds Accuracy; both then reach the block below.
			if (oldVersion < 9019740)
			{
				db.execSQL("CREATE TABLE DS_MerPointsGPS (pDate FLOAT, MerPointType INTEGER, pLat REAL, pLon REAL, fID INTEGER, State INTEGER, DopData TEXT(255), Accuracy REAL, CONSTRAINT PK_DS_MerPointsGPS PRIMARY KEY (pDate))");
			}
			else if (oldVersion < 9019750)
			{
				db.execSQL("ALTER TABLE DS_MerPointsGPS ADD COLUMN Accuracy REAL");
			}
			if (oldVersion < 9020001) {
				// If one ALTER throws, the remaining ALTERs in this block are skipped and the
				// exception is only logged.
				try {
				db.execSQL("ALTER TABLE DS_MerPointsGPS ADD COLUMN Speed REAL");
				db.execSQL("ALTER TABLE DS_MerPointsGPS ADD COLUMN PrevTime REAL");
				db.execSQL("ALTER TABLE DS_MerPointsGPS ADD COLUMN PrevDistance REAL");
				db.execSQL("ALTER TABLE DS_MerPointsGPS ADD COLUMN ActiveFlag INTEGER DEFAULT 1");
				} catch (Exception ex) {
					Logger.info(TAG, "Could not update DB to 9.2.0.1 due to field already exists. It is ok.");
				}
			}
			// Starting from 1 makes onUpgrade create Log, RawGPS and RawACC whenever newVersion is
			// 3 or more.
			onUpgrade(db, 1, newVersion);
		}
	}

	private void upgradeReport(int newVersion)
	{
		Logger.info(TAG, "The GPS-database structure is updated to version %s", newVersion);
	}

	public static String getGPSDatabaseName() {
		return GPS_DATABASE_NAME;
	}
}
