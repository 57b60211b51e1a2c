/*
 * Receives merchandising point visits into DS_merPointsVisits and keeps two kinds of local state
 * that the received rows do not carry: the started flag and the links from this agent's visits to
 * related visits. Before the base receive runs, each link is copied into a temp table by content:
 * point, both dates and the related visit's owner. Today's started visit is also recorded at that
 * point. After a successful receive, the links are resolved again to the related rows' current
 * OIDs and written back, and the started flag is set again. For each row, OnReceiveRow reads the
 * existing isStarted and RelatedVisitID so that insertFields can bind them.
 */
package ru.pelraro.android.optimum.sync.receivers;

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
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.log.Logger;

public class ReceiverMerPointsVisits extends TableReceive
{
	/**
	 * Column positions used by ToReceive, ToWrite and bindValue. The lookups in OnReceiveRow read
	 * values 0, 1 and 2 as MasterFID, fID and vDate, which matches the first three registrations
	 * in the constructor, so that order must stay.
	 */
	final static int MerPoint_colMasterFID    = 12;
	final static int MerPoint_colFID          = 0;
	final static int MerPoint_colVDate        = 1;
	final static int MerPoint_colAudit        = 7;
	final static int MerPoint_colTimeStart    = 8;
	final static int MerPoint_colTimeFinish   = 9;
	final static int MerPoint_colAddress      = 10;
	final static int MerPoint_colPhones       = 11;
	final static int MerPoint_colVisitDay     = 4;
	final static int MerPoint_colWorkDay      = 5;
	final static int MerPoint_colVisitCycle   = 16;

	// появились в версии 179
	final static int MerPoint_colIsStarted  = 13;
	final static int MerPoint_colRelatedVisitID  = 14;
	final static int MerPoint_colAgentOID  = 15;

	/**
	 * The primary key spans all four columns, so copying an identical link twice makes the insert
	 * fail; noTransactionReceive drops the table before creating it for that reason.
	 */
	private final String sqlCreateTempTable =  " CREATE TABLE IF NOT EXISTS TEMP_SYNC_VISITS_RELATIONS " +
			// надо указать верно заполнить таблицу (разные значения для разных пользователей, которые идут в одном потоке)
			" ( " +
			" fID INTEGER, " +
			" AgentDate FLOAT, " +
			" SupervisorDate FLOAT, " +
			" AgentID INTEGER, " +
			" CONSTRAINT PK_TEMP_SYNC_VISITS_RELATIONS PRIMARY KEY (fID, AgentDate, SupervisorDate, AgentID)" +
			") ";

	/**
	 * Keeps every visit owned by _agentId that points to another visit, together with that visit's
	 * date and owner. The link can then be found again by content even if the related row gets a
	 * new OID.
	 */
	private final String sqlCopyDataToTempTable = " INSERT INTO TEMP_SYNC_VISITS_RELATIONS " +
			" SELECT " +
			" SV.fID AS fID, " +
			" AV.vDate AS AgentDate, " +
			" SV.vDate AS SupervisorDate, " +
			" AV.MasterFID AS AgentID " +
			" FROM DS_merPointsVisits AS SV " +
			"   INNER JOIN DS_merPointsVisits AS AV " +
			" ON AV.OID = SV.RelatedVisitID " +
			" WHERE SV.MasterFID = ? AND SV.RelatedVisitID <> -1 "; // убираем визиты с cоответствием самим себе
	// {0} = _agentId

	private final String sqlCopyDataFromTempTable = " SELECT " +
			" DS_merPointsVisits.fID AS fID, " +
			" DS_merPointsVisits.vDate AS vDate,  " +
			" DS_merPointsVisits.MasterFID AS MasterFID, " +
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
	//{0} = _agentId

	private final String sqlUpdateData = " UPDATE DS_merPointsVisits " +
			" SET RelatedVisitID = ? " +
			" WHERE DS_merPointsVisits.MasterFID = ? " +
			" AND DS_merPointsVisits.fID = ? " +
			" AND CAST((DS_merPointsVisits.vDate - ? + 1) AS INT) = 1 ";
	//{0} = RelatedVisitID {1} = masterFID{2} = fID {3} = vDate

	private final String sqlDropTemp = " DROP TABLE IF EXISTS TEMP_SYNC_VISITS_RELATIONS ";

	private int _agentId;
	/**
	 * Gates the per-row lookups in OnReceiveRow with the same 179 threshold used in the
	 * constructor.
	 */
	private int _serverVersion;

	public ReceiverMerPointsVisits(int agentId, int serverVersion)
	{
		super("DS_merPointsVisits", agentId, true);

		_agentId = agentId;
		_serverVersion = serverVersion;

		ToReceive (ColumnValueType.R_int, MerPoint_colMasterFID, "MasterFID");
		ToReceive (ColumnValueType.R_int, MerPoint_colFID, "fID");
		ToReceive (ColumnValueType.R_time, MerPoint_colVDate, "vDate");
		ToReceive (ColumnValueType.R_int, MerPoint_colAudit);

		ToReceive (ColumnValueType.R_time, MerPoint_colTimeStart);
		ToReceive (ColumnValueType.R_time, MerPoint_colTimeFinish);

		ToReceive (ColumnValueType.R_string, MerPoint_colAddress);
		ToReceive (ColumnValueType.R_string, MerPoint_colPhones);
		ToReceiveActiveFlag();

		ToReceive (ColumnValueType.R_int, MerPoint_colVisitDay);
		ToReceive (ColumnValueType.R_int, MerPoint_colWorkDay);
		// From version 179 isStarted and RelatedVisitID are not received but given 0 through
		// ToWrite; insertFields rebinds them with values kept from the existing row.
		if (serverVersion >= 179) {
		  ToWrite(MerPoint_colIsStarted, 0);
		  ToWrite(MerPoint_colRelatedVisitID, 0);
		  ToReceive(ColumnValueType.R_int, MerPoint_colAgentOID);
		}

		ToWrite(6, 15);
		
		ToWrite (2, 0);
		ToWrite (3, 0);
		// The visit cycle column exists in the stream only from server version 181.
		if( serverVersion >= 181 ){
			ToReceive(ColumnValueType.R_string, MerPoint_colVisitCycle);
		}
		
	}

	/**
	 * Per-row state: set in OnReceiveRow and read by insertFields for the same row.
	 */
	Integer _isStarted = null;
	Integer _relatedVisitID = null;
	
	@Override
	protected boolean OnReceiveRow(boolean active, ArrayList<Object> values) {
		if (_serverVersion >= 179) {
			// запоминаем визит помеченный "Начат"
			_isStarted = null;
			_relatedVisitID = null;
			String query = "SELECT isStarted " +
					       "FROM DS_merPointsVisits " +
					       "WHERE MasterFID = ? AND fID = ? AND vDate = ?";
			DbOperation select = new DbOperation(query, values.get(0), values.get(1), values.get(2));
			query = "SELECT RelatedVisitID " +
				       "FROM DS_merPointsVisits " +
				       "WHERE MasterFID = ? AND fID = ? AND vDate = ?";
			DbOperation select2 = new DbOperation(query, values.get(0), values.get(1), values.get(2));
			
			_isStarted = PersistentFacade.getInstance().get(Integer.class, select);
			_relatedVisitID = PersistentFacade.getInstance().get(Integer.class, select2);
		}
		return super.OnReceiveRow(active, values);
		
	} 

	@Override
	public boolean noTransactionReceive(DataInputStream stream, SQLiteDatabase db, boolean apply) throws IOException {

		boolean bResult = true; boolean bTmp = false;

		//
		// заполняем временную таблицу
		//
		try {
			
			DbHelper.execSQL ( db, sqlDropTemp );
			DbHelper.execSQL ( db, sqlCreateTempTable );
			
			DbHelper.execSQL ( db, sqlCopyDataToTempTable, _agentId );
		}
		catch (SQLException e) {
			// A failed temp-table step makes the base receive read the rows without writing them.
			apply = false;
			Logger.error(this.getClass().toString(), "sqlCopyDataToTempTable fail: ", e);
		}

		// Runs even when the temp-table step failed, and outside the try, so an error in its query
		// leaves this method.
		saveStartedVisit(db);
		
		// даем получить данные визитов
		bTmp = super.noTransactionReceive(stream, db, apply);
		// bResult starts as true, so this just takes the base result.
		bResult = bResult ? bTmp : false;

		// On failure no links or started flag are restored, and the temp table stays until the
		// next drop.
		if (bResult) {
			
			Cursor cursor_ = null;
			
			try {
				
				ArrayList<RelatedVisitItem> relatedVisitsLinks = new ArrayList<ReceiverMerPointsVisits.RelatedVisitItem>();
				
				try {
					// Each result row is one visit owned by _agentId on its own date
					// (SupervisorDate), paired with the OID of the row now found at the same point
					// on AgentDate for AgentID.
					cursor_ = 
						DbHelper.query (db, sqlCopyDataFromTempTable,
								_agentId); //{0} = _agentId

					if (cursor_.moveToFirst()) {
						do {
							// Column 1 is the stored FLOAT date; it is turned into a Date here and
							// back into a double when bound to the update.
							relatedVisitsLinks.add( 
									new RelatedVisitItem(cursor_.getInt(0), DateUtils.from(cursor_.getDouble(1)), cursor_.getInt(2), cursor_.getInt(3)));
						} while (cursor_.moveToNext());
					}
				
				}
				catch (Exception e) {
					Logger.error(this.getClass().toString(), "sqlCopyDataFromTempTable fail: ", e);
				}
				finally {
					if (cursor_ != null) cursor_.close();
				}
				
				// теперь есть все данные, обновляем визиты
			
				SQLiteStatement sqlSt = db.compileStatement (sqlUpdateData);
				
				// Each update has its own try, so one failing link is logged and the rest still
				// run. The compiled statement is reused after clearBindings.
				for (RelatedVisitItem item : relatedVisitsLinks ) {
					try {
						sqlSt.bindLong(1, item.relatedVisitID);
						sqlSt.bindLong(2, item.masterFID);
						sqlSt.bindLong(3, item.fid);
						// The WHERE test CAST(vDate - bound + 1 AS INT) = 1 matches rows less than
						// one unit at or after the bound date. For example, with a bound of 100.0,
						// a vDate of 100.4 gives CAST(1.4) = 1 and matches, while 101.0 gives 2
						// and does not.
						sqlSt.bindDouble(4, DateUtils.to(item.vDate));

						sqlSt.execute();
						sqlSt.clearBindings();
					}
					catch (Exception e) {
						Logger.error(this.getClass().toString(), "sqlUpdateData fail: ", e);
					}
				}

				// The temp table is also dropped before the snapshot, so rows left by a failed
				// receive never meet the primary key.
				DbHelper.execSQL ( db, sqlDropTemp );
				
			}
			catch (SQLException e) {
			}
			
			restoreStartedVisit(db);
		}
		
		return bResult;
	}

	/**
	 * Buffers the relink results so that the updates run after the cursor over the same table is
	 * closed.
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
	
	/**
	 * Identify today's visit marked as started; -1 and null mean none was found. They are not
	 * reset between calls, so a value found by an earlier receive stays when none is found now.
	 */
	private int _fid = -1;
	private int _masterFid = -1;
	private Date _date = null;
	
	private void saveStartedVisit(SQLiteDatabase db) {
		Cursor cur = null;
		try {
			// Only the first matching row is kept if more than one visit dated DateUtils.nowDate()
			// is marked started.
			cur = DbHelper.query(db, "SELECT MasterFID, fID, vDate FROM DS_merPointsVisits WHERE vDate=? AND isStarted=?",
					             DateUtils.nowDate(), 1);
			if (cur.moveToFirst()) {
				_masterFid = cur.getInt(0);
				_fid = cur.getInt(1); 
				_date = DateUtils.from(cur.getDouble(2));
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}
	
	private void restoreStartedVisit(SQLiteDatabase db) {
		// Does nothing unless saveStartedVisit has filled all three fields.
		if (_fid != -1 && _masterFid != -1 && _date != null) {
			try {
				db.beginTransaction();
				String query = "UPDATE DS_merPointsVisits SET isStarted = 1 WHERE MasterFID = ? AND fID = ? AND vDate = ?";
				DbHelper.execSQL(db, query, _masterFid, _fid, _date);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	@Override
	protected void insertFields(SQLiteStatement statement) {
		// prepareInsertFields binds the registered columns, including the 0 for isStarted and
		// RelatedVisitID. The values kept from the existing row then rebind those two positions,
		// so a visit received again keeps its flag and link.
		prepareInsertFields(statement);
		if (_isStarted != null) {
			bindValue(statement, MerPoint_colIsStarted, _isStarted);
		}
		if (_relatedVisitID != null) {
			bindValue(statement, MerPoint_colRelatedVisitID, _relatedVisitID);
		}
		statement.execute();
		statement.clearBindings();
	}
	
}
