/*
 * Receives document types into DocTypes. For a version below 138, each row's flags column is
 * converted to the mask form through DocumentTypes.flagToMask, and the received value is
 * rewritten.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.DocumentTypes;
import ru.pelraro.android.optimum.sync.TableReceive;

public class DocTypeReceive extends TableReceive {

	private static final int COL_DOC_ATTR_FLAG = 4; 
	/**
	 * The caller supplies this version, and it decides whether OnReceiveRow runs the flag
	 * conversion.
	 */
	private int _version;
	
	/**
	 * Construct table receiver.
	 */
	public DocTypeReceive(int version) {
		super("DocTypes");
		_version = version;
		
		ToReceive(ColumnValueType.R_int, 0, "DocTypeID");       //  DocTypeId
		ToReceive(ColumnValueType.R_string, 1);                 //  Order
		ToReceive(ColumnValueType.R_string, 2);                 //  Name
		ToReceive(ColumnValueType.R_int, 3);                    //  Discount
		ToReceive(ColumnValueType.R_int, COL_DOC_ATTR_FLAG);    //  flags                       
		ToReceive(ColumnValueType.R_int, 5); // Category ID
		
		ToReceiveActiveFlag();   //  IsActive
		ToReceive(ColumnValueType.R_int, 6); // Priority
		ToReceive(ColumnValueType.R_int, 7); // closedayflags
		ToReceive(ColumnValueType.R_int, 8); // MasterFID
	}

	@Override
	protected boolean OnReceiveRow(boolean active, ArrayList<Object> recievedData) {
		if(_version < 138){
			// Correct new mask value
			Object flag = getValue(COL_DOC_ATTR_FLAG);
			// The converted value replaces the one in column 4. At version 138 or later, the flags
			// stay as received.
			Integer newFlag = DocumentTypes.flagToMask((Integer)flag);
			setValue(COL_DOC_ATTR_FLAG, newFlag);
		}
		return true;
	}
}
