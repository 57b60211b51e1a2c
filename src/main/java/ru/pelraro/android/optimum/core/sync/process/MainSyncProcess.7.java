package ru.pelraro.android.optimum.core.sync.process;

import java.io.IOException;
import ru.pelraro.android.optimum.core.sync.receivers.DocsAttributesTableReceive;
import ru.pelraro.android.optimum.core.sync.receivers.EventsTableReceive;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.core.Types;

public class MainSyncProcess extends BaseSyncProcess {

	/**
	 * Reads DS_MESSAGES rows. The registration order (1, 6, 2, 3, 4, 5) follows the field order in
	 * the stream, not the column numbers.
	 */
	boolean ReceiveMessages(Header header) throws IOException {
		TableReceive tableReceive = new TableReceive("DS_MESSAGES",
				header.getCount(), header.isRewrite());

		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
				1, 
				"id");
		tableReceive
		.ToReceive(TableReceive.ColumnValueType.R_int, 6);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 2);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 4);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5);
		tableReceive.ToWrite(7, 15);
		
		return tableReceive.Receive(in(), db());
	}

	boolean ReceiveMessagesHistory(Header header) throws IOException {
		TableReceive tableReceive = new TableReceive("DS_MESSAGES_HISTORY", header.getCount(), header.isRewrite());

		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "mID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 2, "ChangeDate");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 3);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 6);
		tableReceive.ToWrite(5, 15);
		// Column 0 comes last in each row of the stream even though it is the first column, so it
		// must stay registered after the others.
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,  0, "MasterFID");
		return tableReceive.Receive(in(), db());
	}

	boolean ReceiveFacesItems(Header aHeader) throws IOException {
		TableReceive tableReceive = new TableReceive("DS_FacesItems", aHeader.getCount(), aHeader.isRewrite());

		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "fID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "ID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 3);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 4);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 5);
		// The active flag sits between columns 5 and 6 in the stream. Moving this call shifts
		// every later field.
		tableReceive.ToReceiveActiveFlag();
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 6);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "DictID");

		return tableReceive.Receive(in(), db());
	}

	boolean ReceiveMerTypeAttributes(Header header) throws IOException {
        TableReceive tableReceive = new TableReceive("DS_MerTypeAttributes", header.getCount(), header.isRewrite());

        tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1,  "attrId");
        tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "merTypeID");
        tableReceive.ToReceiveActiveFlag();
        
        return tableReceive.Receive(in(), db()); 
	}

	boolean ReceiveDocsDebts(Header header, int optimumServerBuild) throws IOException {
		TableReceive tableReceive = new TableReceive("DS_DocsDebts", header.getCount(), header.isRewrite());

		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "fID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 1, "DocNumber");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 2);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 3);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 4);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 5);
		
		tableReceive.ToReceiveActiveFlag();
		
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 6, "DocID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 7, "DocMasterFID");
		
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 8, "DictId");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 9, "Id");
		
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 10, "UfID");
		// Servers with build 178 or later append an owner column to each row. If this check does
		// not match the server, every following row is misread.
		if (optimumServerBuild >= 178) {
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 11, "OwnerDistId");
		}
		
		return tableReceive.Receive(in(), db());
	}

	/**
	 * No columns are registered, so how DS_FaceSchedule rows are read depends only on
	 * TableReceive's behaviour when no columns are set.
	 */
	boolean ReceiveFaceSchedule(Header header) throws IOException {
		TableReceive tableReceive = new TableReceive("DS_FaceSchedule", header.getCount(), header.isRewrite());
		return tableReceive.Receive(in(), db());
	}

	boolean ReceiveMerObjects(Header header, int optimumServerBuild) throws IOException {
		TableReceive tableReceive = new TableReceive("DS_merObjects", header.getCount(), header.isRewrite());

		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "ID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2,  "merTypeID");
		
		tableReceive.ToReceiveActiveFlag();
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0,  "dictID");
		if (optimumServerBuild >= 178) {
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3, "OwnerDistId");
		}

        // Column 4 is read only from servers with build 217 or later, and only after the build-178
        // owner column, because the fields arrive in that order.
        if (optimumServerBuild >= 217) {
            tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);
        }
		
		return tableReceive.Receive(in(), db());
	}

	boolean ReceiveForest(Header header) throws IOException {
		TableReceive tableReceive = new TableReceive("DS_Forest", header.getCount(), header.isRewrite());

		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "TreeID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "DictID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "ID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4, "Dept");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5);

		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 6, "GUID");
		
		tableReceive.ToReceiveActiveFlag();
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 7);
		

		return tableReceive.Receive(in(), db());
	}
	
	
    boolean ReceiveDocsAttributes(Header header) throws IOException {
        // Uses DocsAttributesTableReceive instead of the generic receiver; the column list below
        // still sets the stream layout.
        DocsAttributesTableReceive tableReceive = new DocsAttributesTableReceive(header.getCount(), header.isRewrite());

        tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "DocID");
        tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "AttrID");

        tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2);
        tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 3);
        tableReceive.ToReceiveActiveFlag();
        tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4, "MasterFID");
        tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5, "DefaultValue");

        return tableReceive.Receive(in(), db());
    }
	
	boolean ReceiveForestNodes(Header header) throws IOException {
		TableReceive tableReceive;
		tableReceive = new TableReceive("DS_Forest_Nodes", header.getCount(), header.isRewrite());
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "ID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 2);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 3);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 4);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5);
		tableReceive.ToReceiveActiveFlag();
		tableReceive.ToWrite(6, 15);
		return tableReceive.Receive(in(), db()); 
	}
	
	boolean ReceivePForms(Header header) throws IOException {
		TableReceive tableReceive = new TableReceive("DS_PrintForms", header.getCount(), header.isRewrite());

		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "AttrID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "AttrValueID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "DefaultValue");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_blob, 3);

		tableReceive.ToReceiveActiveFlag();
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);
		return tableReceive.Receive(in(), db());
	}
	

	
	boolean ReceiveStock(Header header) throws IOException {
		TableReceive tableReceive = new TableReceive("DS_Items_Amounts", header.getCount(), header.isRewrite());

		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "iID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 1);

		return tableReceive.Receive(in(), db());
	}

	
	
	boolean ReceiveObjectsAttributes(Header header, int svnBuild) throws IOException {
		TableReceive tableReceive = new TableReceive("DS_ObjectsAttributes", header.getCount(), header.isRewrite());

		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "AttrID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "DictID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "ID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3, "RecordID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 5);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 6);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 7);

		tableReceive.ToReceiveActiveFlag();
		tableReceive.ToWrite(8, 15);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 9);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 10);

		// The build check works like optimumServerBuild in the other methods; column 11 is the
		// last field of a row and is read only from builds 178 or later.
		if (svnBuild >= 178) {
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 11);
		}
		return tableReceive.Receive(in(), db());
	}
	
   boolean ReceiveUnitsItems(Header header) throws IOException {
       TableReceive tableReceive = new TableReceive("DS_UnitsItems", header.getCount(), header.isRewrite());

       tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "UnitID");
       tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "IID");
       tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2);
       tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 3);
       tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);
       tableReceive.ToReceiveActiveFlag();

       return tableReceive.Receive(in(), db());
   }
	
	boolean ReceiveEvents(Header header) throws IOException {
		
		// An empty header means the server sent no event sections at all, not even the attribute
		// count, so nothing more is read here.
		if (0 == header.getCount()) {
			return true;
		}

		boolean status = true;
		EventsTableReceive eventsTableReceive;
		eventsTableReceive = new EventsTableReceive(header.getCount(), 
				header.isRewrite());
		status = eventsTableReceive.Receive(in(), db());

		// Clears the derived tables only when the server asks to rewrite, so they are rebuilt from
		// DS_Events alone; otherwise rows derived earlier stay alongside the new copies.
		if(header.isRewrite()) {
			DbHelper.execSQL(db(), "DELETE FROM DS_EventsAssignments");
			DbHelper.execSQL(db(), "DELETE FROM DS_EventsActions");
		}
		// Copies every newly received event (MasterFid not -1) into the assignments table; REPLACE
		// overwrites a row that collides on the table's key instead of failing.
		DbHelper.execSQL(db(), " REPLACE INTO DS_EventsAssignments  SELECT AuthorID, EvID, MasterFid, EvClientId, EvStatus, EvDate  FROM DS_Events  WHERE MasterFid <> ?", -1);
		DbHelper.execSQL(db(), " REPLACE INTO DS_EventsActions  SELECT AuthorID, EvID, MasterFid, EvClientId, EvStatus, EvDate, \"\", State  FROM DS_Events  WHERE MasterFid <> ?", -1);
		
		// Marks every event row with MasterFid -1 after copying, so the two copies above skip
		// these rows on the next sync and do not insert them again. This must stay after the
		// REPLACE statements.
		DbHelper.execSQL(db(), "UPDATE DS_Events SET MasterFid = ? WHERE MasterFid <> ?", -1, -1);
		
		// The attribute count is read from the stream straight after the event rows. The read
		// order here must match the order the server writes the sections in.
		int eventAttrsCount = Types.getInt(in());

		TableReceive tableReceive = new TableReceive("DS_EventsAttributes",
				eventAttrsCount, header.isRewrite());

		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0,  "AuthorID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1,  "EvID");

		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "AttrID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 4);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5, "DefaultValue");

		tableReceive.ToReceiveActiveFlag();
		
		// The attributes are read even if the event receive failed, so the stream stays in step;
		// the method returns false if either part failed.
		status = tableReceive.Receive(in(), db()) && status;
		
		return status;
	}
	
	boolean ReceiveEventsNew(Header header, int svnBuild) throws IOException {
		
		// As in ReceiveEvents, a count of zero in the header ends the read before any section
		// counts are taken from the stream.
		if (0 == header.getCount()) {
			return true;
		}

		boolean status = true;
		EventsTableReceive eventsTableReceive;
		eventsTableReceive = new EventsTableReceive(header.getCount(), 
				header.isRewrite());
		status = eventsTableReceive.Receive(in(), db());

		//events attrs
		TableReceive tableReceive;
 		// Each following section starts with its own row count read from the stream. A section
 		// with a count of zero sends no rows and leaves its table unchanged, even on rewrite,
 		// because no receiver is built for it.
 		int eventAttrsCount = Types.getInt(in());
		if(eventAttrsCount > 0) {
			tableReceive = new TableReceive("DS_EventsAttributes",
					eventAttrsCount, header.isRewrite());

			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0,  "AuthorID");
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1,  "EvID");

			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "AttrID");
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3);
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 4);
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5, "DefaultValue");

			tableReceive.ToReceiveActiveFlag();
			status = tableReceive.Receive(in(), db()) && status;
		} 
		
		//events assignment
		int eventsAssigmentCount = Types.getInt(in());
		if(eventsAssigmentCount > 0) {
			tableReceive = new TableReceive("DS_EventsAssignments",
					eventsAssigmentCount, header.isRewrite());

			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0,  "AuthorID");
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1,  "EvID");
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2,  "MasterFid");
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3,  "EventClientId");
			
			// Column 5 is registered before column 4, so the time value comes before the int value
			// in each row of the stream. The registration order follows the stream, not the column
			// index.
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 5);
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);
			
			status = tableReceive.Receive(in(), db()) && status;
		}

		//events actions
		int eventAtionCount = Types.getInt(in());
		if(eventAtionCount > 0) {
			tableReceive = new TableReceive("DS_EventsActions",
					eventAtionCount, header.isRewrite());

			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0,  "AuthorID");
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1,  "EvID");
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2,  "MasterFid");
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3,  "EventClientId");
			
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 5, "ActionDate");
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);
			
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 6);
			// Column 7 is filled with the constant 15 and is not read from the stream, like the
			// other ToWrite(…, 15) calls in this class.
			tableReceive.ToWrite(7, 15);
			
			// Servers with build 189 or later send an agent comment column. Older servers do not
			// send it, so the column is written with the constant 0 and the stream stays aligned.
			if (svnBuild >= 189) {
				tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 8, "CommentAgent");
			} else {
				tableReceive.ToWrite(8, 0);
			}
			
			status = tableReceive.Receive(in(), db()) && status;
		}
		
		return status;
	}
	
	boolean ReceiveFacesContacts(Header header) throws IOException {
		TableReceive tableReceive;
		tableReceive = new TableReceive("DS_Faces_Contacts", header.getCount(), header.isRewrite());
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "DictFather");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "FatherID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "DictChild");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3, "ChildID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);
		tableReceive.ToReceiveActiveFlag();
		tableReceive.ToWrite(5, 15);
		return tableReceive.Receive(in(), db());
	}

	boolean ReceiveAttrConditons(Header header) throws IOException {
		TableReceive tableReceive;
		tableReceive = new TableReceive("DS_Attr_Conditions", header.getCount(),header.isRewrite());
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "DictID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "id");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "AttrID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3, "DopField");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4, "Type");
			
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 6);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 7);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 8);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 9);
		tableReceive.ToReceiveActiveFlag();
		
		return tableReceive.Receive(in(), db());
	}
	
	boolean ReceiveParts(Header header) throws IOException {

		TableReceive tableReceive;
		tableReceive = new TableReceive("DS_Parts", header.getCount(), header.isRewrite());
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "PartID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 2);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 3);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 4);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5);
		tableReceive.ToReceiveActiveFlag();
		// Returns the result of the receive as it is; the explicit branch behaves the same as
		// returning the call directly.
		if (!tableReceive.Receive(in(), db())){
			return false;
		}

		return true;
	}
	
	boolean ReceiveMobileScripts(Header header) throws IOException {
		TableReceive tableReceive;
		tableReceive = new TableReceive("DS_MobileScripts",  header.getCount(), header.isRewrite());
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string,  0, "Event");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_blob,  1);
		tableReceive.ToReceiveActiveFlag();
		return tableReceive.Receive(in(), db());
	}

	boolean ReceiveMobUsers(Header header) throws IOException {
		TableReceive tableReceive;
		tableReceive = new TableReceive("DS_MobUsers", header.getCount(), header.isRewrite());
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 0, "Password");
		// Both date columns are read as R_key_date, which is a separate value type from the R_time
		// used for dates elsewhere in this class.
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_key_date, 1);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_key_date, 2);
		tableReceive.ToWrite(3, 15);
		// Here the active flag is registered after the constant column 3. ToWrite does not read
		// from the stream, so the flag is still the field that follows column 2.
		tableReceive.ToReceiveActiveFlag();
		return tableReceive.Receive(in(), db());		
	}
}
