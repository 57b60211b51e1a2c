/*
 * Receives agent visit rows into DS_merPointsVisits while keeping the RelatedVisitID links between
 * visits and some fields the device changed locally. onTransactionReceive first copies each link
 * into a temp table keyed by fID, dates and MasterFID rather than by OID. It then lets the base
 * class read the rows. Afterwards it finds each linked row's current OID and writes it back into
 * RelatedVisitID. During the base receive, OnReceiveRow reads the local copy of each row through
 * ExistingVisitMapper, skips rows in some local states, and carries over local isStarted,
 * StartedInPoint and Comment values.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_int;
import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_string;
import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_time;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.log.Logger;

public class ReceiverMerPointsVisits extends TableReceive {
	
	/**
	 * Column positions shared by the constructor's registrations and by setValue in OnReceiveRow,
	 * so a restored value lands in the same slot the registration fills.
	 */
	private static final int COLUMN_COMMENT = 11;
	private static final int COLUMN_IS_STARTED = 13;
	private static final int COLUMN_STARTED_IN_POINT = 16;
	
	private static final String TAG = "ReceiverMerPointsVisits";
	
	private final int _agentId;
	/**
	 * The primary key spans all four columns, so one identical tuple produced twice makes the
	 * whole INSERT ... SELECT fail; the catch in onTransactionReceive then passes false to the
	 * base receive.
	 */
	private final String sqlCreateTempTable =
	      " CREATE TABLE IF NOT EXISTS TEMP_SYNC_VISITS_RELATIONS " 
	    + "("
	    + "  fID INTEGER, AgentDate FLOAT, SupervisorDate FLOAT, AgentID INTEGER,"
	    + "  CONSTRAINT PK_TEMP_SYNC_VISITS_RELATIONS PRIMARY KEY (fID, AgentDate, SupervisorDate, AgentID)"
	    + ") ";
	
	/**
	 * Runs before the base receive. For each row of this agent whose RelatedVisitID is not -1, it
	 * records the linking row's fID and vDate (SupervisorDate) and the linked row's vDate and
	 * MasterFID (AgentDate, AgentID).
	 */
	private final String sqlCopyDataToTempTable =
	      " INSERT INTO TEMP_SYNC_VISITS_RELATIONS "
	    + " SELECT "
	    + " SV.fID AS fID, "
	    + " AV.vDate AS AgentDate, "
	    + " SV.vDate AS SupervisorDate, "
	    + " AV.MasterFID AS AgentID " 
	    + " FROM DS_merPointsVisits AS SV  "
	    + "  INNER JOIN DS_merPointsVisits AS AV "
	    + " ON AV.OID = SV.RelatedVisitID "
	    + "  WHERE SV.MasterFID = ? AND SV.RelatedVisitID <> -1 ";

	/**
	 * Runs after the base receive. The inner query finds the linked row by the linking row's fID,
	 * AgentDate and AgentID, and takes its current OID. The outer join then finds this agent's row
	 * with that fID and SupervisorDate. The result is one (fID, vDate, MasterFID, RelatedVisitID)
	 * tuple per row to update.
	 */
	private final String sqlCopyDataFromTempTable =
	      " SELECT "
        + " DS_merPointsVisits.fID AS fID, "
        + " DS_merPointsVisits.vDate AS vDate,  "
        + " DS_merPointsVisits.MasterFID AS MasterFID, "
        + " SV.RelatedVisitID AS RelatedVisitID "
        + " FROM DS_merPointsVisits "
        + " INNER JOIN ( "
        + " SELECT "
        + " DS_merPointsVisits.fID AS fID, " 
        + " TEMP_SYNC_VISITS_RELATIONS.SupervisorDate AS vDate, "
        + " DS_merPointsVisits.OID AS RelatedVisitID "
        + " FROM DS_merPointsVisits "
        + " INNER JOIN TEMP_SYNC_VISITS_RELATIONS "
        + " ON DS_merPointsVisits.fID = TEMP_SYNC_VISITS_RELATIONS.fID "
        + " AND DS_merPointsVisits.vDate = TEMP_SYNC_VISITS_RELATIONS.AgentDate "
        + " AND DS_merPointsVisits.MasterFID = TEMP_SYNC_VISITS_RELATIONS.AgentID "
        + " ) AS SV "
        + " ON SV.fID = DS_merPointsVisits.fID AND SV.vDate = DS_merPointsVisits.vDate "
        + " WHERE DS_merPointsVisits.MasterFID = ? ";

	/**
	 * The date test matches a vDate in [d, d+1) for bound date d. With d = 100.0, vDate 100.25
	 * gives CAST(1.25) = 1 and matches, while vDate 99.9 gives CAST(0.9) = 0 and does not.
	 */
	private final String sqlUpdateData =
	      " UPDATE DS_merPointsVisits "
	    + " SET RelatedVisitID = ? "
	    + " WHERE DS_merPointsVisits.MasterFID = ? "
	    + " AND DS_merPointsVisits.fID = ? "
	    + " AND CAST((DS_merPointsVisits.vDate - ? + 1) AS INT) = 1 ";
	
	private final String sqlDropTemp =
	      " DROP TABLE IF EXISTS TEMP_SYNC_VISITS_RELATIONS ";
	
	public ReceiverMerPointsVisits(int agentId, int serverVersion) {
		super("DS_merPointsVisits", agentId, true);
		_agentId = agentId;
		
		// Registration order fixes the order of values OnReceiveRow gets: MasterFID, fID and vDate
		// are indexes 0 to 2, and Comment is index 7.
		ToReceive(R_int, 12, "MasterFID");		
		ToReceive(R_int, 0, "fID");
		ToReceive(R_time, 1, "vDate");		
		ToReceive(R_int, 7);		// vType
		ToReceive(R_time, 8);     	// BeginTime
		ToReceive(R_time, 9);       // EndTime
		ToReceive(R_string, 10);    // vGroup
		ToReceive(R_string, COLUMN_COMMENT);    // Comment
		ToReceiveActiveFlag();  	// fState
		ToReceive(R_int, 4);      	// DistrID
		ToReceive(R_int, 5);      	// AgentID 
		
		// Servers from 180 also send RelatedFaceVisitID; isStarted and NeedEvaluation get 0, and
		// OnReceiveRow may replace that isStarted with the local value.
		if (serverVersion >= 180) {
			ToWrite(COLUMN_IS_STARTED, 0);		// isStarted		
			ToWrite(14, 0);		                // NeedEvaluation
			ToReceive(R_string, 15);			// RelatedFaceVisitID
		}
		
		// These slots get constants instead of received values; OnReceiveRow replaces
		// StartedInPoint's 0 when the local row holds one.
		ToWrite(6, 15);							// vStatus
		ToWrite(2, 0);        					// tmID
		ToWrite(3, 0);        					// aoID
		ToWrite(COLUMN_STARTED_IN_POINT, 0);	// StartedInPoint
	}
	
	@Override
	public boolean onTransactionReceive(DataInputStream in, SQLiteDatabase db, boolean prevResult) throws IOException {
		
		try
		{
			// Dropping first clears rows left by an earlier run that never reached the final DROP.
			// CREATE TABLE IF NOT EXISTS alone would keep those rows, and the new copy would
			// collide with them on the primary key.
			DbHelper.execSQL(db, sqlDropTemp);
			DbHelper.execSQL(db, sqlCreateTempTable);
			DbHelper.execSQL(db, sqlCopyDataToTempTable, _agentId);
		}
		catch (SQLException ex)
		{
	        Logger.error(getClass().toString(), "sqlCopyDataToTempTable fail: ", ex);
	        // A failed snapshot goes to the base receive as a false prevResult.
	        prevResult = false;
		}
	
		boolean result = super.onTransactionReceive(in, db, prevResult);
		
		/*********************************************************************************
			Next we fill database with relations from temptable
		**********************************************************************************/
	          
		if (result)
	    {
	      try
	      {
	        // All tuples are read and the cursor closed before any UPDATE runs, so the query and
	        // the updates never overlap on the table.
	        final ArrayList<RelatedVisitItem> relatedVisits = new ArrayList<RelatedVisitItem>();
	        Cursor cursor = null;
	        
	        try
	        {  
	          cursor = DbHelper.query(db, sqlCopyDataFromTempTable, _agentId);
	          if (cursor.moveToFirst())
	          {       
	            do
	            {
	              relatedVisits.add(
	                new RelatedVisitItem(
	                  cursor.getInt(0), 
	                  DateUtils.from(cursor.getDouble(1)), 
	                  cursor.getInt(2), 
	                  cursor.getInt(3)
	                )
	              );
	            }
	            while (cursor.moveToNext());
	          }
	        } 
	        catch (Exception ex)
	        {
	          // A query failure leaves the list partial or empty, so fewer or no updates run,
	          // while result still comes from the base receive.
	          Logger.error(getClass().toString(), "sqlCopyDataFromTempTable fail: ", ex);
	        }
	        finally
	        {
	          if (cursor != null)
	            cursor.close();
	        }

	        // One compiled statement serves every tuple; each tuple rebinds all four parameters.
	        SQLiteStatement statement = db.compileStatement(sqlUpdateData);
	        
	        for (RelatedVisitItem relatedVisit : relatedVisits)
	        {
	          try
	          {
	            statement.bindLong(1, relatedVisit.relatedVisitID);
	            statement.bindLong(2, relatedVisit.masterFID);
	            statement.bindLong(3, relatedVisit.fid);
	            // This double is the lower bound d of the range test in sqlUpdateData.
	            statement.bindDouble(4, DateUtils.to(relatedVisit.vDate));
	            
	            statement.execute();
	            statement.clearBindings();
	          }
	          catch (Exception ex)
	          {
	            // A failed update is logged and the loop goes on; the next tuple's binds overwrite
	            // all four parameters even though clearBindings was skipped.
	            Logger.error(getClass().toString(), "sqlUpdateData fail: ", ex);        
	          }
	        }  
	            
	        // The DROP runs only if the copy-back path reaches it. On any earlier SQLException the
	        // temp table remains until the next receive drops it before taking the snapshot.
	        DbHelper.execSQL(db, sqlDropTemp);     
	      } 
	      catch (SQLException ex)
	      {
	        // do nothing
	      }
	    }
		
		return result;
	}
	@Override
	protected boolean OnReceiveRow(boolean active, ArrayList<Object> keyValues) {
		// The casts require Integer, Integer and Date at these indexes; any other type throws
		// ClassCastException.
		int masterFID = (Integer) keyValues.get(0);
		int visitID = (Integer) keyValues.get(1);
		Date vDate = (Date) keyValues.get(2);
		
		// Queries the local row with the same key; if there is none, every field stays null and
		// the row goes through as sent.
		ExistingVisitMapper existingVisit = new ExistingVisitMapper(masterFID, visitID, vDate);
		
		Integer state = existingVisit.vState;
		// Local state 7, 10 or 22 returns false without calling the base OnReceiveRow. A null
		// state, from no local row or a NULL column, never skips.
		if (state != null && (state == 7 || state == 10
		        || state == 22)) {
		    Logger.debug(TAG, "Skip received Visit [%d, %s] because on mobile it's state was changed (%d)",
		            visitID, vDate, state);
		    return false;
		}
		
		Logger.debug(TAG, "Received Visit [%d, %s]. Comment = '%s'", visitID, vDate,
		        keyValues.get(7));
		
		// Each non-null local value overwrites its slot before the base handles the row.
		if (existingVisit.isStarted != null) {
            Logger.debug(TAG, "Restore IsStarted field for it to %d", existingVisit.isStarted);
		    setValue(COLUMN_IS_STARTED, existingVisit.isStarted);
		}
		
        if (existingVisit.startedInPoint != null) {
            Logger.debug(TAG, "Restore StartedInPoint field for it to %d", existingVisit.startedInPoint);
            setValue(COLUMN_STARTED_IN_POINT, existingVisit.startedInPoint);
        }		
		
        // For example, a received Comment 'A' becomes local 'B' when the local row has 'B', and
        // stays 'A' when the local Comment is NULL.
        if (existingVisit.comment != null) {
            Logger.debug(TAG, "Restore Comment field for it to %s", existingVisit.comment);
            setValue(COLUMN_COMMENT, existingVisit.comment);
        }
		
		return super.OnReceiveRow(active, keyValues);
	}
	
	/**
	 * Holds one tuple from sqlCopyDataFromTempTable; relatedVisitID is the linked row's current
	 * OID, and vDate is the linking row's date.
	 */
	private static class RelatedVisitItem
	{
		public int fid;
		public Date vDate;
		public int masterFID;
		public int relatedVisitID;
		
		public RelatedVisitItem(int fid, Date date, int masterFID, int relatedFID)
		{
			this.fid = fid;
			vDate = date;
			this.masterFID = masterFID;
			this.relatedVisitID = relatedFID;
		}
	}
	
	/**
	 * Runs its query inside the constructor through PersistentFacade, so the fields are filled, or
	 * left null, as soon as construction returns.
	 */
	private static class ExistingVisitMapper extends QueryMapper {

		private final DbOperation dbo;
		
		private Integer vState;
		private Integer isStarted;
		private Integer startedInPoint;
		private String comment;
		
		public ExistingVisitMapper(int masterFID, int RecordID, Date vDate) {
			String sql = "SELECT vState, isStarted, StartedInPoint, Comment FROM DS_merPointsVisits "
					+ "WHERE MasterFID = ? AND fID = ? AND vDate = ? ";
			this.dbo = new DbOperation(sql, masterFID, RecordID, vDate);
			PersistentFacade.getInstance().execQuery(this);
		}
		
		
		
		@Override
		protected DbOperation getQuery() {
			return dbo;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			this.vState = getInteger(cursor, 0);
			this.isStarted = getInteger(cursor, 1);
			this.startedInPoint = getInteger(cursor, 2);
			this.comment = getString(cursor, 3);
			return true;
		}

		/**
		 * Returns null for SQL NULL so callers can tell an unset column from a stored 0.
		 */
		private Integer getInteger(Cursor cursor, int at) {
		    if (!cursor.isNull(at)) {
                return cursor.getInt(at);
            }
		    return null;
		}
		
		private String getString(Cursor cursor, int at) {
            if (!cursor.isNull(at)) {
                return cursor.getString(at);
            }
            return null;
        }		
	}	
	
}
