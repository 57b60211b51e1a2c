/*
 * Reads and writes visits in DS_merPointsVisits, keyed by client id, visit date and master id. get
 * finds one visit by a VisitOID for the current agent, or a list of visits from a DbOperation. put
 * rewrites a visit as a delete followed by an insert, applying state rules on the way.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.IDbMapper;
import ru.pelraro.android.optimum.persistent.IMapperListener;
import ru.pelraro.android.optimum.persistent.VisitOID;

public class VisitMapper implements IDbMapper<Visit> {
	
	private final static String _tag = "VisitMapper";

	/**
	 * The id must be a VisitOID; MasterFid comes from Persons.getAgentId(), not from the id.
	 * Returns null when no row matches or an SQLiteException occurs.
	 */
	@Override
	public Visit get(SQLiteDatabase db, Object id) {
		
		Visit visit = null;
		Cursor cursor = null;
		try {
		    VisitOID oid = (VisitOID) id;

		    cursor = DbHelper.query(
							db,
							"SELECT vState, MasterFID, fID, DopField1, State,  vDate, " +
							"DateBegin, DateEnd, Comment, Accept, isStarted " +
							"FROM DS_merPointsVisits " +
							"WHERE fID = ? AND vDate = ? AND MasterFid = ?",
							oid.getClientId(),
                            oid.getDate(),
                            Persons.getAgentId()
                );
		   
		    // Only the first matching row is used, and any non-zero isStarted counts as true.
		    if(cursor.moveToFirst()){
			   visit = new Visit(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), 
					   cursor.getInt(4), DateUtil.from(cursor.getDouble(5)),
					   DateUtil.from(cursor.getDouble(6)), DateUtil.from(cursor.getDouble(7)),
					   cursor.getString(8),cursor.getString(9), cursor.getInt(10) != 0);
		    }
		} catch(SQLiteException ex){
		    ex.printStackTrace();		    
        } finally {
		    if(cursor != null){
		        cursor.close();
		    }
		}
		return visit;
	}

	/**
	 * Order matters, because the delete check runs before state 4 becomes 7. A visit in state 4 is
	 * not deleted and is inserted as 7; a visit in state 8 is deleted and not reinserted; any
	 * other state is deleted and inserted as is.
	 */
	@Override
	public void put(SQLiteDatabase db, Visit visit, Object id)
			throws SQLiteException, IOException {
		try {
			if ( visit.getState() != 4) {
			    	deleteVisit(db, visit);
			}
			
			if ( visit.getState() == 4) {
			    visit.setState(7);
			}
			
			// visits in state 8 are not stored
			if(visit.getState() != 8){
				// For the last visit the end date is set to the current time just before the
				// insert.
				if (visit.isTheLast()) {
		            visit.setDateEnd(DateUtil.now());
		        }
		        putVisit (db, visit);
			}
		}
		catch (SQLiteException e){
			// SQL errors are logged and rethrown, so callers see a failed write.
			Logger.error(_tag, "Could not put Visit.", e);
			throw e;
		}
	}
	
	/**
	 * Layout, Facing and DopField2 are always 0. DopField1 holds the mileage, the State column the
	 * reject reason and Accept the result, and isStarted is written as 0 or 1.
	 */
	private void putVisit(SQLiteDatabase db, Visit visit) {
		DbHelper.execSQL(
				db,
				"INSERT INTO DS_merPointsVisits " +
				"(fID , vDate , Layout , Facing , DopField1 , DopField2 , vState , " +
				"State , DateBegin , DateEnd , Accept , Comment , MasterFID, isStarted) " +
				"VALUES (?, ?, ?, ?, ?, ?, ?, " +
				"?, ?, ?, ?, ?, ?, ?)",
				visit.getClientId(),
				visit.getDate(),
				0,
				0,
				visit.getMileage(),
				0,
				visit.getState(),
				visit.getRejectReason(),
				visit.getDateBegin(),
				visit.getDateEnd(),
				visit.result(),
				visit.getComment(),
				visit.getMasterFid(), 
				(!visit.isStarted() ? 0 : 1)
		);
	}
	
	/**
	 * Matches the row by client id, date and the visit's own master id.
	 */
	private void deleteVisit(SQLiteDatabase db, Visit v) {
		DbHelper.execSQL(
				db,
				"DELETE FROM DS_merPointsVisits " +
				"WHERE fID = ? AND vDate = ? AND MasterFid = ? ",
				v.getClientId(),
                v.getDate(),
                v.getMasterFid()
		);
	}
	
	/**
	 * clearCache and setListener do nothing; this mapper keeps no cache and notifies no listener.
	 */
	@Override
	public void clearCache() {
	}
	
	@Override
	public void setListener(IMapperListener<Visit> mapperListener) {	
	}

    /**
     * Runs the operation's SQL with its parameters and expects the same column order as the single
     * get: vState, MasterFID, fID, DopField1, State, vDate, DateBegin, DateEnd, Comment, Accept,
     * isStarted. Here isStarted is true only when it equals 1. On SQLiteException it logs and
     * returns the visits read so far, which may be an empty list.
     */
    @Override
	public ArrayList<Visit> get(SQLiteDatabase db, DbOperation op) {
        Cursor cursor = null;
        ArrayList<Visit> visits = new ArrayList<Visit>();
		try {			
			cursor = DbHelper.query(
						db,
						op.sql(),
						op.parameters()
			);
			
			while (cursor.moveToNext()) {
				Visit v = new Visit(
							cursor.getInt(0), 
							cursor.getInt(1), 
							cursor.getInt(2),
							cursor.getInt(3), 
							cursor.getInt(4), 
							DateUtil.from(cursor.getDouble(5)), 
							DateUtil.from(cursor.getDouble(6)),
							DateUtil.from(cursor.getDouble(7)), 
							cursor.getString(8),
							cursor.getString(9),
							cursor.getInt(10) == 1
				);
				
				visits.add(v);				
			}						
		} catch (SQLiteException e) {			
			Logger.error(_tag, "Get Active visit fail: ", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}		
		
		return visits;
	}
}
