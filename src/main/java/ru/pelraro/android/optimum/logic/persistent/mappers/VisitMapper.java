/*
 * Reads and writes visit rows in DS_merPointsVisits, each identified by client fID, visit date and
 * master fID. get by key returns one Visit or null, and get by DbOperation maps every row of a
 * caller-supplied query in the same 14-column layout. put replaces the stored row by deleting it
 * and inserting the current state, adjusting state and end date first. Read errors are swallowed
 * and give null or an empty list. Write errors are logged and rethrown.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.IDbMapper;
import ru.pelraro.android.optimum.database.persistent.IMapperListener;
import ru.pelraro.android.optimum.logic.FacesFidHelper;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.VisitOID;
import ru.pelraro.android.optimum.logic.log.Logger;

public class VisitMapper implements IDbMapper<Visit>{
	
	private static final String TAG = "VisitMapper";

	@Override
	public Visit get(SQLiteDatabase db, Object uniqueKey) {
	       // The key must be a VisitOID; its client ID, date and agent ID fill the three WHERE
	       // parameters in that order.
	       VisitOID oid = (VisitOID) uniqueKey;

	       Cursor cursor = null;
	       Visit visit = null;

	       try {
	           String sql = "SELECT vState, MasterFID, fID, DopField1, State, "
	                   + " vDate, DateBegin, DateEnd, Comment, Accept, "
	                   + " isStarted, RelatedVisitID, VisitInPoint ,EXID FROM DS_merPointsVisits "
	                   + " WHERE fID = ? AND vDate = ? AND MasterFid = ?";

	           cursor = DbHelper
			   	.query(db, sql, oid.getClientId(), oid.getDate(), oid.getAgentId());
	           // Only the first matching row is used; with no match the method returns null.
	           if (cursor.moveToFirst()) {
	               visit = new Visit(cursor.getInt(0), cursor.getInt(1),
	                       cursor.getInt(2), cursor.getInt(3), cursor.getInt(4),
	                       DateUtils.from(cursor.getDouble(5)), 
	                       DateUtils.from(cursor.getDouble(6)),
	                       DateUtils.from(cursor.getDouble(7)),  
	                       cursor.getString(8),
	                       cursor.getString(9), 
	                       cursor.getInt(10) != 0, 
	                       cursor.getInt(11),
	                       cursor.getInt(12),
	                       cursor.getString(13));
	           }
	       } catch (SQLiteException e) {
	           // A read failure is only printed, so callers get null just as for a missing visit.
	           e.printStackTrace();
	       } finally {
	    	   if (cursor != null)
	    		   cursor.close();
	       }

	       return visit;
	}

	@Override
	public void put(SQLiteDatabase db, Visit object, Object archive)
			throws SQLiteException, IOException {
        try {
            // Deleting first turns the following insert into a replace for the same fID, date and
            // master fID. With state 8, only the delete happens.
            deleteVisit(db, object);
            
            // A visit in state 4 is stored as state 7; the object itself is changed too.
            if (object.getState() == 4) {            
                object.setState(7);
            }           
            if (object.getState() != 8) {
                // Only the last visit gets its end date stamped with the current time before
                // saving.
                if (object.isTheLast()) {
                    object.setDateEnd(DateUtils.now());
                }
                putVisit(db, object);
            }
        } catch (SQLiteException e) {
            Logger.error(TAG, "Could not put Visit.", e);
            throw e;
        }
		
	}
	
	private void putVisit(SQLiteDatabase db, Visit visit) {
        // Values bind in column order: the mileage goes to DopField1, the reject reason goes to
        // State, and vState gets getState. Layout, Facing and DopField2 are always written as 0,
        // and isStarted is stored as 1 or 0.
        DbHelper
                .execSQL(
                        db,
                        "INSERT INTO DS_merPointsVisits (fID , vDate , Layout , Facing , DopField1 , DopField2 , vState , "
                                + "State , DateBegin , DateEnd , Accept , Comment , MasterFID, isStarted, RelatedVisitID, VisitInPoint, EXID) "
                                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        FacesFidHelper.getRealFid(visit.getClientId()),
                        visit.getDate(), 0, // Layout
                        0, // Facing
                        visit.getMileage(), // DopField1
                        0, visit.getState(), visit.getRejectReason(),
                        visit.getDateBegin(), // DateBegin
                        visit.getDateEnd(), // DateEnd
                        visit.result(), // Accept
                        visit.getComment(), // Comment
                        visit.getMasterFid(),
                        visit.isStarted() ? 1 : 0,
                        visit.getAssociatedVisitOID(),
                        visit.inPointValue(),
                        visit.exid()
                        );
	}
	
    /**
     * Matches on the real fID from FacesFidHelper, the same value putVisit writes, so the delete
     * targets the row a previous put stored.
     */
    private void deleteVisit(SQLiteDatabase db, Visit visit) {
        DbHelper.execSQL(db, "DELETE FROM DS_merPointsVisits"
                + " WHERE fID = ? AND vDate = ? AND MasterFid = ? ",
                FacesFidHelper.getRealFid(visit.getClientId()), visit.getDate(), visit.getMasterFid());
    }

	@Override
	public ArrayList<Visit> get(SQLiteDatabase db, DbOperation query) {
		ArrayList<Visit> visits = new ArrayList<Visit>();
		Cursor cursor = null; 
		try {
			cursor = DbHelper.query(db, query.sql(), query.parameters());
			while(cursor.moveToNext()) {
		        Visit visit = new Visit(cursor.getInt(0), cursor.getInt(1),
		                cursor.getInt(2), cursor.getInt(3), cursor.getInt(4),
		                DateUtils.from(cursor.getDouble(5)), 
		                DateUtils.from(cursor.getDouble(6)),
		                DateUtils.from(cursor.getDouble(7)), 
		                cursor.getString(8),
		                cursor.getString(9), 
		                cursor.getInt(10) == 1, 
		                cursor.getInt(11),
		                cursor.getInt(12),
		                cursor.getString(13));
				visits.add(visit);
			}
		} catch (SQLiteException e) {
			// On failure, the visits read so far are still returned.
			Logger.error(TAG, "Get Active visit fail: ",  e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return visits;
	}

	@Override
	public void setListener(IMapperListener<Visit> listener) {
	}

	@Override
	public void clearCache() {
		// nothing to do
	}
}
