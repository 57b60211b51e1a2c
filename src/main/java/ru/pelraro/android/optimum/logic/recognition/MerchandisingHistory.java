/*
 * Keeps a dated history of a merchandising document's attribute values in two history tables, a
 * main one and a temp_ one, where each row holds a value's text with a start and an end time.
 * save() runs three passes that share the static merchInDB. First it loads the document's saved
 * version and, in the main table, closes rows for values that version had but the current document
 * lacks. Then it loads the autosaved version and does the same in the temp table. Finally it
 * compares each current value with the last loaded version, and for added or changed ones closes
 * other open rows and inserts a new open row into the temp table.
 */
package ru.pelraro.android.optimum.logic.recognition;

import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.persistent.mappers.AutoSaveDocumentParams;
import ru.pelraro.android.optimum.logic.persistent.mappers.DocumentParams;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class MerchandisingHistory {
	
	private static final String TAG = "MerchandisingHistory";
	/**
	 * Far-future end time written into each newly inserted row, so the row stays open until a
	 * later save closes it.
	 */
	private static final Date MaxTime = DateUtils.dateTime(2999, 0, 31, 23, 59, 59);
	/**
	 * Static, but cleared at the start of each call, so a value loaded for one document never
	 * carries over to the next document.
	 */
	private static Merchandising merchInDB = null;

	/**
	 * Returns at once unless the document is a merchandising one, the recognition license is
	 * present and its type has the store-history attribute set. A new document skips both loads,
	 * so merchInDB stays null and every non-null current value counts as added.
	 */
	public static void save(Document doc) {	
	
		if(!doc.isMerchandising()|| !
				RecognitionHelper.hasRecognitionLicense())
			return;
		
		if(!mustStoreInHistory(doc))
			return;
		
		// One timestamp, set 2 ms before the current time, is used as EndDate for every row this
		// call closes, so closed rows end just before the time read later from DateUtils.now() for
		// new rows.
		double dt = DateUtils.to(new Date(System.currentTimeMillis() - 2));

		Merchandising merch = (Merchandising)doc;
		
		// A new document has no saved version yet, so only existing ones are reloaded; a missing
		// row is logged and the value stays null.
		merchInDB = null;
		if (!doc.getId().isNew()) {
			try {
				merchInDB = (Merchandising)PersistentFacade.getInstance().
						get(Document.class, new DocumentParams(doc.getId()));
			} catch (CursorIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		
		int count = 0;
		
		// The iterator over the current values is taken here but consumed only by the final loop,
		// after both closing passes.
		Iterator<Map.Entry<ObjAttributeKey, AttributeValue>> it 
			= merch.getMerch().iterator();
		//сохраним старые атрибуты
		//атрибуты, которые были на предыдущей версии мерчандайзинга, а в текущей отсутствуют
		//для них просто установим искуственно дату оканчания действия
		if(merchInDB != null && merch != null){
            // Worked case: the saved version holds text "A" for an attribute the current document
            // no longer has; the main-table row with AttrText "A" that is in effect now (StartDate
            // before now, EndDate at or after now) gets EndDate dt, and count becomes 1.
            for(Map.Entry<ObjAttributeKey, AttributeValue> entry1 : merchInDB.getMerch()){
				ObjAttributeKey att = entry1.getKey();
				AttributeValue v = entry1.getValue();
				
				// Looked up by key in the current document; null means the value was removed since
				// the saved version.
				AttributeValue val = merch.getMerch().getValue(att);
				if(val == null && v != null){
					//устанавливаем искуственно как будто цена дейсвтовала до изменения на эту цену
					//этой цены в этой версии мерчандайнзинга нет
			    	PersistentFacade.getInstance().execQuery(new SimpleQuery(new DbOperation(
			    			
			    		" UPDATE DS_Orders_Objects_Attributes_History " +
			    			//присвоение даты
			    		" SET EndDate = ?  " +
			    		
			    		" WHERE masterFID = ? " +
			    		" AND orid = ? " +
			    		" AND dictID = ? " +
			    		" AND id = ? " +
			    		" AND attrID = ? " +
			    		" AND defaultValue = ? " +
			    		" AND OwnerDistId = ? " +
						//промежуток в котором действует цена объекта у документа
			    		" AND StartDate < ? AND ? <= EndDate " +
			    		" AND AttrText = ? ",
	    			
			    		dt,
	    			
			    		MerchandisingHistory.merchInDB.getId().agentId(),
			    		MerchandisingHistory.merchInDB.getId().id(),
			    		att.getDictId(),
			    		att.getOId(),
			    		att.getAttrId(),
			    		att.getId(),
			    		att.getOwnerDistId(),
	    			
			    		DateUtils.to(DateUtils.now()),
			    		DateUtils.to(DateUtils.now()),
				    	v.getText())));
			    		
			    	count++;
				}
			}
			
			// count is reset after logging so the temp pass and the final loop each report only
			// their own rows.
			if(count > 0){
				Logger.info(TAG, "%s: %d records from values was removed (in DB %d values, currently in document %d)",
						merch.getId(), count, merchInDB.getMerch().getCount(), merch.getMerch().getCount());
				count = 0;
			}
		}
		
		//загрузим автосохранённую версию из БД
		if (!doc.getId().isNew()) {
			try {
				// merchInDB is replaced by the autosaved version; if this load throws, it keeps
				// the saved version from the first load, and the temp pass and the final
				// comparison use that instead.
				merchInDB = (Merchandising)PersistentFacade.getInstance().
	 					get(Document.class, new AutoSaveDocumentParams(doc.getId()));
			} catch (CursorIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

		//сохраним старые атрибуты
		//атрибуты, которые были на предыдущей версии мерчандайзинга, а в текущей отсутствуют
		//для них просто установим искуственно дату оканчания действия
		if(merchInDB != null && merch != null){
            // Same closing pass as above, but on the temp history table and against the autosaved
            // version.
            for(Map.Entry<ObjAttributeKey, AttributeValue> entry1 : merchInDB.getMerch()){
				AttributeValue v = entry1.getValue();
				
				AttributeValue val = merch.getMerch().getValue(entry1.getKey());
				if(val == null && v != null){
					//устанавливаем искуственно как будто цена дейсвтовала до изменения на эту цену
					//этой цены в этой версии мерчандайнзинга нет
			    	PersistentFacade.getInstance().execQuery(new SimpleQuery(new DbOperation(
	    			
			    		" UPDATE temp_DS_Orders_Objects_Attributes_History " +
			    			//присвоение даты
			    		" SET EndDate = ?  " +
			    		
			    		" WHERE masterFID = ? " +
			    		" AND orid = ? " +
			    		" AND dictID = ? " +
			    		" AND id = ? " +
			    		" AND attrID = ? " +
			    		" AND defaultValue = ? " +
			    		" AND OwnerDistId = ? " +
						//промежуток в котором действует цена объекта у документа
			    		" AND StartDate < ? AND ? <= EndDate " +
			    		" AND AttrText = ? ",
	    			
			    		dt,
			    		MerchandisingHistory.merchInDB.getId().agentId(),
			    		MerchandisingHistory.merchInDB.getId().id(),
	    			
			    		entry1.getKey().getDictId(),
			    		entry1.getKey().getOId(),
			    		entry1.getKey().getAttrId(),
			    		entry1.getKey().getId(),
			    		entry1.getKey().getOwnerDistId(),
	    			
			    		DateUtils.to(DateUtils.now()),
			    		DateUtils.to(DateUtils.now()),
				    	v.getText())));
			    		
			    	count++;
				}
			}
			
			if(count > 0){
				Logger.info(TAG, "%s: %d records from TEMP values was removed (in DB %d values, currently in document %d)",
						merch.getId(), count, merchInDB.getMerch().getCount(), merch.getMerch().getCount());
				count = 0;
			}
		}
		
		// Log counters: ignored when the first history count is non-zero or null, tmpExisted when
		// the second one is, dontedit when the value equals the last loaded version.
		int ignored = 0, tmpExisted = 0, dontedit = 0;
		while (it.hasNext()) {
			Map.Entry<ObjAttributeKey, AttributeValue> entry = it.next();
			
			ObjAttributeKey att = entry.getKey();
			AttributeValue v = entry.getValue();
			// Values are compared with the last loaded version, so a value unchanged since the
			// autosave writes no history rows.
			AttributeValue existed = (merchInDB != null) ? 
					merchInDB.getMerch().getValue(att) : null;
			
			// значение добавлено или изменено
			if ((existed == null && v != null) ||
					(existed != null && !existed.equals(v))) {
				
				// Both history counts for this key and the new text must be exactly zero before
				// anything is written; the boolean passed to getHistoryCount selects which of the
				// two counts is taken.
				DbOperation dbo = RecognitionDbOperations.getHistoryCount(false, merch.getId(), 
						doc.getId().ownerDistId(), entry.getKey(), v.getText());
			    Integer c = PersistentFacade.getInstance().getSingle(Integer.class, dbo);
				if (c != null && c.intValue() == 0) {
					dbo = RecognitionDbOperations.getHistoryCount(true, merch.getId(), 
							doc.getId().ownerDistId(), entry.getKey(), v.getText());
				    c = PersistentFacade.getInstance().getSingle(Integer.class, dbo);
					if (c != null && c.intValue() == 0) {
				    	// Main-table rows in effect now that hold a different text end at dt; a
				    	// row already holding the new text stays open.
				    	PersistentFacade.getInstance().execQuery(new SimpleQuery(new DbOperation(
				    			
				    		" UPDATE DS_Orders_Objects_Attributes_History " +
				    			//присвоение даты
				    		" SET EndDate = ?  " +
				    		
				    		" WHERE masterFID = ? " +
				    		" AND orid = ? " +
				    		" AND dictID = ? " +
				    		" AND id = ? " +
				    		" AND attrID = ? " +
				    		" AND defaultValue = ? " +
				    		" AND OwnerDistId = ? " +
							//промежуток в котором действует цена объекта у документа
				    		" AND StartDate < ? AND ? <= EndDate " +
				    		" AND AttrText <> ? ",
		    			
				    		dt,
				    		merch.getId().agentId(),
				    		merch.getId().id(),
				    		entry.getKey().getDictId(),
				    		entry.getKey().getOId(),
				    		entry.getKey().getAttrId(),
				    		entry.getKey().getId(),
				    		Persons.getAgentOwnerDistId(),
		    			
				    		DateUtils.to(DateUtils.now()),
				    		DateUtils.to(DateUtils.now()),
					    	v.getText())));

				    	// The same closing step on the temp table, matched on the key's owner
				    	// distributor id.
				    	PersistentFacade.getInstance().execQuery(new SimpleQuery(new DbOperation(
				    			
				    		" UPDATE temp_DS_Orders_Objects_Attributes_History " +
				    		" SET EndDate = ? " +
				    		
				    		" WHERE masterFID = ? " +
				    		" AND orid = ? " +
				    		" AND dictID = ? " +
				    		" AND id = ? " +
				    		" AND attrID = ? " +
				    		" AND defaultValue = ? " +
				    		" AND OwnerDistId = ? " +
				    		" AND StartDate < ? AND ? <= EndDate " +
				    		" AND AttrText <> ? ",
		    			
				    		dt,
				    		merch.getId().agentId(),
				    		merch.getId().id(),
				    		entry.getKey().getDictId(),
				    		entry.getKey().getOId(),
				    		entry.getKey().getAttrId(),
				    		entry.getKey().getId(),
				    		entry.getKey().getOwnerDistId(),
		    			
				    		DateUtils.to(DateUtils.now()),
				    		DateUtils.to(DateUtils.now()),
					    	v.getText())));				    	
				    	
				    	// Values are positional, so their order must follow the temp table's
				    	// column order; the row gets the current time followed by MaxTime, and a
				    	// flag for whether the document is being auto-edited.
				    	PersistentFacade.getInstance().execQuery(new SimpleQuery(new DbOperation(
				    			
				    		"INSERT INTO temp_DS_Orders_Objects_Attributes_History VALUES" +
				    		"(?,?,?,?,?,?,?,?,?,?,?,?,?) ", 
				    			
				    		merch.getId().id(),
				    		merch.getId().agentId(),
				    		entry.getKey().getDictId(),
				    		entry.getKey().getOId(),
				    		entry.getKey().getAttrId(),
				    		v.id(),
				    		v.getText(),
				    		entry.getKey().getId(),
				    		-1,
				    		Persons.getAgentOwnerDistId(),
					    	DateUtils.to(DateUtils.now()),
					    	MaxTime,
					    	(doc.isAutoEditing() ? 1 : 0))));
				    	
						count++;							
					} else {
						tmpExisted++;
					}				  
				} else {
					ignored++;
				}
				
			} else
				dontedit++;
		}
		
		// Nothing is logged when no row was inserted, even if values were ignored or skipped.
		if (count > 0) {
			Logger.info(TAG, "%s: %d records was added/edited, ignored: %d (in temp: %d), not edited: %d",
					merch.getId(), count, ignored, tmpExisted, dontedit);			
		}
	}

	/**
	 * Reads the store-history boolean attribute from the document's type.
	 */
	private static boolean mustStoreInHistory(Document doc) {
		
		return doc.type().getAttributeValueBoolean(Attributes.ID.ATTR_STORE_MERCH_DOC_HISTORY);
	}

	/**
	 * Wraps one fixed statement so it can be run through PersistentFacade.execQuery; handleRecord
	 * ignores the cursor and returns false.
	 */
	private static class SimpleQuery extends QueryMapper {
		private final DbOperation operation;

		SimpleQuery(DbOperation dbo) {
			operation = dbo;
		}

		@Override
		protected DbOperation getQuery() {
			return operation;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			
			return false;
		}
	}
}
