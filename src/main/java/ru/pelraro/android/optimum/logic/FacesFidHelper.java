package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;

public class FacesFidHelper
{
	/**
	 * Returns FID for outlet. For non-positive FIDs returns the mapped FID
	 * if it is present in persistent data, else the original FID.
	 */
	public static int getRealFid(int fid)
	{
		// Positive FIDs are returned as they are; only zero or negative ones go through the
		// FacesFids lookup.
		if (fid > 0)
		{
			return fid;
		}
		else
		{
			Integer faceFid = PersistentFacade.getInstance().getSingle(Integer.class,
					new DbOperation(
							"SELECT newFID FROM FacesFids WHERE oldFID = ?",
							Integer.valueOf(fid)));
			
			// Falls back to the given FID when FacesFids has no row for it, so the result is never
			// null.
			return faceFid != null ? faceFid.intValue() : fid;
		}
	}
}
