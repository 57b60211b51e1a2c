/*
 * Receives merchandising point visit rows for one agent and keeps the links between this agent's
 * visits and the other visits they reference, as well as today's started-visit mark. Before the
 * inherited receive runs, each link is copied into a temporary table by fID, visit dates and the
 * linked visit's MasterFID, and today's started visit is remembered in instance fields. After a
 * successful receive, each link is looked up again against the received rows and written back as
 * RelatedVisitID. The temporary table is then dropped and the started flag is set again. The SQL
 * strings run in that order and share only the temporary table.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.TableReceive;

public class ReceiverMerPointsVisits extends TableReceive {
    
    /**
     * Passed to the superclass and bound as the MasterFID filter of the snapshot and relink
     * queries.
     */
    private int _agentId;
    /**
     * Hold the fID, MasterFID and date of the visit found started today; -1 and null mean none was
     * found, and restoreStartedVisit then does nothing.
     */
    private int _fid = -1;
    private int _masterFid = -1;
    private Date _date = null;

    /**
     * All four columns form the key, so a repeated link makes the copy fail with a constraint
     * error, which is handled like any other copy failure.
     */
    private final String sqlCreateTempTable =
            " CREATE TABLE IF NOT EXISTS TEMP_SYNC_VISITS_RELATIONS ( " +
            " fID INTEGER," +
            " AgentDate FLOAT," +
            " SupervisorDate FLOAT," +
            " AgentID INTEGER, " +
            " CONSTRAINT PK_TEMP_SYNC_VISITS_RELATIONS PRIMARY KEY (fID, AgentDate, SupervisorDate, AgentID)" +
            ") ";
    
    /**
     * For each visit of this agent (SV) whose RelatedVisitID is not -1, stores the linked visit's
     * date and MasterFID with SV's own fID and date, so the link can be found again without the
     * linked row's OID.
     */
    private final String sqlCopyDataToTempTable =
            " INSERT INTO TEMP_SYNC_VISITS_RELATIONS " +
            " SELECT  SV.fID AS fID, " + 
            " AV.vDate AS AgentDate, " +
            " SV.vDate AS SupervisorDate, " +
            " AV.MasterFID AS AgentID " +
            " FROM DS_merPointsVisits AS SV " +  
            "   INNER JOIN DS_merPointsVisits AS AV " +
            " ON AV.OID = SV.RelatedVisitID " + 
            "  WHERE SV.MasterFID = ? AND SV.RelatedVisitID <> -1 ";
    
    /**
     * The inner query finds the linked visit by the snapshot's fID, agent date and agent id and
     * takes its current OID; the outer join pairs it with this agent's visit of the same fID on
     * the supervisor date. Example: snapshot (fID 7, AgentDate a, SupervisorDate s, AgentID 3)
     * gives the row for MasterFID agentId, fID 7, vDate s, carrying the OID of the visit with
     * MasterFID 3, fID 7, vDate a.
     */
    private final String sqlCopyDataFromTempTable =
            " SELECT  DS_merPointsVisits.fID AS fID, " +
            " DS_merPointsVisits.vDate AS vDate, " + 
            "  DS_merPointsVisits.MasterFID AS MasterFID, " +
            " SV.RelatedVisitID AS RelatedVisitID " +
            " FROM DS_merPointsVisits " +
            " INNER JOIN ( " +
            " SELECT " +
            " DS_merPointsVisits.fID AS fID, " +
            " TEMP_SYNC_VISITS_RELATIONS.SupervisorDate AS vDate, " +
            " DS_merPointsVisits.OID AS RelatedVisitID " +
            " FROM DS_merPointsVisits " +
            " INNER JOIN TEMP_SYNC_VISITS_RELATIONS " +
            " ON DS_merPointsVisits.fID = TEMP_SYNC_VISITS_RELATIONS.fID " +
            " AND DS_merPointsVisits.vDate = TEMP_SYNC_VISITS_RELATIONS.AgentDate " +
            " AND DS_merPointsVisits.MasterFID = TEMP_SYNC_VISITS_RELATIONS.AgentID " +
            " ) AS SV " + 
            " ON SV.fID = DS_merPointsVisits.fID AND SV.vDate = DS_merPointsVisits.vDate " +
            " WHERE DS_merPointsVisits.MasterFID = ? ";
    
    /**
     * The cast truncates toward zero, so only vDate values in [d, d + 1) match the bound date d:
     * with d = 100.0, vDate 100.4 gives 1.4 and matches, while 99.9 gives 0.9 and does not.
     */
    private final String sqlUpdateData =
            " UPDATE DS_merPointsVisits " +
            " SET RelatedVisitID = ? " +
            " WHERE DS_merPointsVisits.MasterFID = ? " +
            " AND DS_merPointsVisits.fID = ? " +
            " AND CAST((DS_merPointsVisits.vDate - ? + 1) AS INT) = 1 ";
    
    private final String sqlDropTemp =
            " DROP TABLE IF EXISTS TEMP_SYNC_VISITS_RELATIONS ";

	/**
	 * MasterFID, fID and vDate are registered with names; the other columns are registered by
	 * index only, and columns 6, 2 and 3 get fixed values through ToWrite.
	 */
	public ReceiverMerPointsVisits(int agentId)
	{
		super("DS_merPointsVisits", agentId, true);
		
		_agentId = agentId;
		
		ToReceive(ColumnValueType.R_int, 12, "MasterFID");
		ToReceive(ColumnValueType.R_int, 0, "fID");
		ToReceive(ColumnValueType.R_time, 1, "vDate");
		
		ToReceive(ColumnValueType.R_int, 7);
		ToReceive(ColumnValueType.R_time, 8);
		ToReceive(ColumnValueType.R_time, 9);
		ToReceive(ColumnValueType.R_string, 10);
		ToReceive(ColumnValueType.R_string, 11);
		
		ToReceiveActiveFlag();
		ToReceive(ColumnValueType.R_int, 4);
		ToReceive(ColumnValueType.R_int, 5);
		
		ToWrite(6, 15);

        ToWrite(2, 0);
        ToWrite(3, 0);
	}

    @Override
    public boolean noTransactionReceive(DataInputStream is, SQLiteDatabase db, boolean insertData) throws IOException {
        // 0. Create temporary table
        // 1. Copy data to temporary table
        try {
            DbHelper.execSQL(db, sqlDropTemp);
            DbHelper.execSQL(db, sqlCreateTempTable);
            DbHelper.execSQL(db, sqlCopyDataToTempTable, _agentId);
        } catch (SQLException e) {
            Logger.error(getClass().toString(), "sqlCopyDataToTempTable fail: ", e);
            // A failed snapshot makes the inherited receive run with insertData false.
            insertData = false;
        }

        // Reads the started visit before the receive can change it, looking only at rows dated
        // DateUtils.nowDate() with isStarted = 1.
        saveStartedVisit(db);
        // The links are rebuilt only when the receive succeeds. If it fails, the temp table is
        // left in place until the next sync drops it before taking the snapshot.
        boolean result = super.noTransactionReceive(is, db, insertData);
        if (result) {
            // 2. Copy data from temporary table
            try {
                Cursor c = null;
                // All rows are collected and the cursor is closed before any update runs, so no
                // update runs while a cursor over the same table is open.
                ArrayList<RelatedVisitItem> relatedVisits = new ArrayList<ReceiverMerPointsVisits.RelatedVisitItem>();
                try {
                    c = DbHelper.query(db, sqlCopyDataFromTempTable, _agentId);
                    if (c.moveToFirst()) {
                        do {
                            RelatedVisitItem rvi = new RelatedVisitItem(
                                    c.getInt(0),
                                    DateUtils.from(c.getDouble(1)),
                                    c.getInt(2),
                                    c.getInt(3)
                            );
                            relatedVisits.add(rvi);
                        } while (c.moveToNext());
                    }
                } catch (Exception e) {
                    // A read failure is logged, and the rows collected before it are still
                    // updated.
                    Logger.error(getClass().toString(), "sqlCopyDataFromTempTable fail: ", e);
                } finally {
                    if (c != null) { c.close(); }
                }
                // One compiled statement is reused: all four parameters are bound again for each
                // item, and a failing update is logged without stopping the rest.
                SQLiteStatement stmt = db.compileStatement(sqlUpdateData);
                for (RelatedVisitItem rvi : relatedVisits) {
                    try {
                        stmt.bindLong(1, rvi.relatedVisitID);
                        stmt.bindLong(2, rvi.masterFID);
                        stmt.bindLong(3, rvi.fid);
                        // The supervisor date from the snapshot becomes the lower bound d in the
                        // date test of sqlUpdateData.
                        stmt.bindDouble(4, DateUtils.to(rvi.vDate));
                        stmt.execute();
                        stmt.clearBindings();
                    } catch (Exception e) {
                        Logger.error(getClass().toString(), "sqlUpdateData fail: ", e);
                    }
                }
                // 3. Drop temp table
                DbHelper.execSQL(db, sqlDropTemp);
            } catch (SQLException e) {
            }
            // Runs after the relinking and sets the started flag again on the row remembered
            // before the receive.
            restoreStartedVisit(db);
        }
        return result;
    }
    
    /**
     * Takes only the first matching row; if no row matches, the fields keep their previous values.
     */
    private void saveStartedVisit(SQLiteDatabase db){
        Cursor cursor = null;
        try{
            cursor = DbHelper.query(db, "SELECT MasterFID, fID, vDate FROM DS_merPointsVisits WHERE vDate=? AND isStarted=?", DateUtils.nowDate(), 1);
            if(cursor.moveToFirst()){
                _masterFid = cursor.getInt(0);
                _fid = cursor.getInt(1);
                _date = DateUtils.from(cursor.getDouble(2));
            }
        } finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }
    
    private void restoreStartedVisit(SQLiteDatabase db){
        // Runs the single update in a transaction that is marked successful only if execSQL
        // returns without throwing.
        if(_fid != -1 && _masterFid != -1 && _date != null){
            try{
                db.beginTransaction();
                DbHelper.execSQL(db, "UPDATE DS_merPointsVisits SET isStarted = 1 WHERE MasterFID = ? AND fID = ? AND vDate = ?", _masterFid, _fid, _date);
                db.setTransactionSuccessful();
            } finally{
                db.endTransaction();
            }
        }
    }

    /**
     * Holds one resolved link: the visit's fID, date and MasterFID as update keys, and the OID the
     * visit should point to.
     */
    private class RelatedVisitItem {
        public int fid;
        public Date vDate;
        public int masterFID;
        public int relatedVisitID;
        
        public RelatedVisitItem(int fid, Date vDate, int masterFID, int relatedVisitID) {
            this.fid = fid;
            this.vDate = vDate;
            this.masterFID = masterFID;
            this.relatedVisitID = relatedVisitID;
        }
    }
}
