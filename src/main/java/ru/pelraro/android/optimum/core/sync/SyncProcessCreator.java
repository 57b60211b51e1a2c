/*
 * Maps a sync type code to the process that runs that sync, and maps a sync type to a remote type
 * number. create gives dedicated processes to five codes. Every other code, including 1001 and
 * 1002, falls back to MainSyncProcess.
 */
package ru.pelraro.android.optimum.core.sync;

import ru.pelraro.android.optimum.core.sync.process.EventSyncProcess;
import ru.pelraro.android.optimum.core.sync.process.MainSyncProcess;
import ru.pelraro.android.optimum.core.sync.process.PasswordSyncProcess;
import ru.pelraro.android.optimum.core.sync.process.RouteServiceMatrixProcess;
import ru.pelraro.android.optimum.core.sync.process.TerritoryEditingSyncProcess;
import ru.pelraro.android.optimum.core.sync.process.s3sync.AttachmentsToS3SyncProcess;
import ru.pelraro.android.optimum.sync.SyncParameters;
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;
import ru.pelraro.android.optimum.sync.process.ISyncProcessCreator;
import ru.pelraro.android.optimum.sync.process.SyncProcess;

public class SyncProcessCreator implements ISyncProcessCreator
{
	@Override
	public SyncProcess create(SyncParameters params, ISyncNotificationHandler handler)
	{
		// Example: type 104 yields RouteServiceMatrixProcess, while type 1001 matches no case and
		// yields MainSyncProcess.
		switch (params.getSyncType())
		{
			case 102 :
			{
				return new PasswordSyncProcess(params, handler);
			}
			case 103 :
			{
				return new TerritoryEditingSyncProcess(params, handler);
			}
			case 104 :
			{
				return new RouteServiceMatrixProcess(params, handler);
			}
			case 105 :
			{
				return new EventSyncProcess(params, handler);
			}
			case -1002 :
			{
				return new AttachmentsToS3SyncProcess(params, handler);
			}
		}
		return new MainSyncProcess(params, handler);
	}

	/**
	 * Only 1001, 1002 and -1002 have remote types, namely 1, 2 and 3. Every other code, including
	 * 102 to 105, returns 0.
	 */
	public static int getSyncRemoteType(int syncType)
	{
		switch (syncType)
		{
			case 1001 :
				return 1;
			case 1002 :
				return 2;
			case -1002 :
				return 3;
		}

		return 0;
	}
}
