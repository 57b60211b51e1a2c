/*
 * Loads the last sync date for each of the given master ids and returns the dates keyed by id.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class AgentLastSync
{
	@DatabaseField(name = "MasterFid")
	private int _fid;
	
	@DatabaseField(name = "LastSyncDate")
	private Date _date;
	
	public static Map<Integer, Date> getLastSyncDates(int[] masters)
	{
		Map<Integer, Date> result = new HashMap<Integer, Date>();
		
		DbOperation operation = DbOperations.getAgentsLastSyncDate(masters);
		ArrayList<AgentLastSync> values = PersistentFacade.getInstance().getCollection(AgentLastSync.class, operation);
		
		// Rows map onto the annotated fields by column name. If the query yields two rows for one
		// MasterFid, the later row replaces the earlier date. Masters with no row are absent from
		// the map, so get returns null for them.
		for(AgentLastSync lastSync : values){
			result.put(lastSync._fid, lastSync._date);
		}
		
		return result;
	}
}
