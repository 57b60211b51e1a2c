/*
 * Reads and writes print records for payment documents. Fetching joins temp_PrintedPayment with
 * DS_Orders and returns the records of payments that belong to one master document, oldest print
 * first. Saving is done per record: the old row is deleted by its own ids, then the row is
 * inserted again unless the record is marked removed.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.PrintedPayment;
import ru.pelraro.android.optimum.logic.log.Logger;

public class PrintedPaymentMapper extends ReflectionMapper<PrintedPayment> {

	private final static String TAG = "PrintedPaymentMapper";

	public PrintedPaymentMapper()
			throws SecurityException, NoSuchMethodException,
			InvalidClassException {
	}

	@Override
	protected String getFetchQuery() {
		return "SELECT Printed.orID, " +
			   "       Printed.MasterFID, " +
			   "       Printed.OwnerDistID, " +
			   "       Printed.GUID, " +
			   "       Printed.orNumber, " +
			   "       Printed.orMasterNumber, " +
			   "       Printed.PrintDate " +
			   "FROM DS_Orders AS Payments " +
			   "INNER JOIN temp_PrintedPayment AS Printed " + 
			   "        ON Printed.orID = Payments.orID AND " +
			   "           Printed.MasterFID = Payments.MasterFID AND " +
			   "           Printed.OwnerDistID = Payments.OwnerDistId " + 
			   "WHERE Payments.OrdType = ? AND " +
			   "      Payments.fState NOT IN (?, ?) AND " +
			   "       Payments.MasterOrderID = ? AND " +
			   "      Payments.MasterDocMasterfID = ? AND " +
			   "      Payments.OwnerDistId = ? " +
			   "ORDER BY Printed.PrintDate ASC ";
		
	}

	@Override
	protected Object[] getParameters(Object id) {
		// Any other id type is refused with IllegalArgumentException, before any SQL runs.
		if (!(id instanceof Document.ID))
			throw new IllegalArgumentException(
					"PrintedPayment parameter must be an object of the Document.ID class");
		
		Document.ID docId = (Document.ID)id;
		
		// The values fill, in order: OrdType, the two excluded fState values, then MasterOrderID,
		// MasterDocMasterfID and OwnerDistId from the master document's id.
		return new Object[] { 56, 13, 14, docId.id(), docId.agentId(), docId.ownerDistId() };	
	}
	
	@Override
	public void put(SQLiteDatabase dbase, PrintedPayment item, Object parent) {
		
		// A null database makes this a silent no-op.
		if (dbase == null)
			return;
		
				
		// The row key comes from the item's own ids; the parent argument is not used. Deleting
		// before inserting lets a second put of the same record replace it instead of duplicating
		// it.
		try {

			//Remove old record
			DbHelper.execSQL(
					dbase,
					"DELETE FROM temp_PrintedPayment " +
					"       WHERE orID = ? AND MasterFID = ? AND OwnerDistID = ? ",
					item.getId(), item.getAgentId(), item.getOwnerDistId());
			
			//if the object is marked for deletion then we are done here
			if (item.isRemoved())
				return;
			
			//insert new record
			DbHelper.execSQL(
					dbase,
					"INSERT INTO temp_PrintedPayment " +
					"           (orID, MasterFID, OwnerDistID, GUID, orNumber, orMasterNumber, PrintDate) " +
					"                         VALUES (?,    ?,         ?,           ?,    ?,        ?,              ?        ) ",
					item.getId(),
					item.getAgentId(),
					item.getOwnerDistId(),
					item.getGuid(),
					item.getNumber(),
					item.getMasterNumber(),
					item.getPrintDate());
			
			
		} catch (Exception e) {
			// Any failure in either statement is logged and swallowed, so callers get no exception
			// from put.
			Logger.error(TAG, "Cannot write record to the Database", e);
		}
	}

}
