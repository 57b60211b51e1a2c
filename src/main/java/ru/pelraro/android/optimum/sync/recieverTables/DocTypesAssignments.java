package ru.pelraro.android.optimum.sync.recieverTables;

import ru.pelraro.android.optimum.sync.TableReceive;

public class DocTypesAssignments extends TableReceive
{
	/**
	 * Construct table receiver<br>
	 * <br>Col1: DocTypeId
	 * <br>Col2: DictId
	 * <br>Col3: Id
	 * <br>Col4: StartedDate 
	 * <br>Col5: EndDate
	 */
	public DocTypesAssignments()
	{
		super("DS_DocTypesAssignments");
		ToReceive(ColumnValueType.R_int, 0, "DocTypeId");
		ToReceive(ColumnValueType.R_int, 1, "DictId");
		ToReceive(ColumnValueType.R_int, 2, "Id");
		ToReceive(ColumnValueType.R_time, 3, "StartedDate");
		ToReceive(ColumnValueType.R_time, 4); // EndDate
		
		ToReceiveActiveFlag();	
	}

}
