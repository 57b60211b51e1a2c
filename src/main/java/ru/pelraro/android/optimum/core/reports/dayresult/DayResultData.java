/*
 * Gathers the day-result documents into table rows, one per document, with values keyed by
 * attribute id. The constructor loads the attribute list for document type 104, drops the two
 * mileage-time attributes and sorts the rest by id. For each document it then loads the document
 * and records the text of every listed attribute. DayResultReport uses the _attributes list as its
 * column order, and each DayResultItem holds its values under the same attribute ids. The filters
 * bundle is not read.
 */
package ru.pelraro.android.optimum.core.reports.dayresult;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttribute;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.docs.AbstractDocument;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DayResultData implements IReportData {
	
	
	/**
	 * Holds one item per document, in the order returned by Documents.getDayResultDocuments.
	 */
	private ArrayList<DayResultItem> _documents;
	private ArrayList<DocumentAttribute> _attributes;


	@Override
	public ArrayList<DayResultItem> getReportData() {
		return _documents;
	}
	

	public ArrayList<DocumentAttribute> getAttributes() {
		return _attributes;
	}
	
	public DayResultData(Bundle filters) {
		
		_documents = new ArrayList<DayResultItem>();
		_attributes = PersistentFacade.getInstance().getCollection(DocumentAttribute.class,
				DbOperations.getDocumentTypeAttributes(104));
		
		// attributes 476 and 477 are not shown in the report
		for (Iterator<DocumentAttribute> iter = _attributes.iterator(); iter.hasNext();) {
			
			DocumentAttribute docAttr = iter.next();
			if (docAttr.id() == Attributes.ID.ATTR_BEGIN_MILEAGE_TIME) {
				iter.remove();
				continue;
			}
			
			if (docAttr.id() == Attributes.ID.ATTR_END_MILEAGE_TIME) {
				iter.remove();
				continue;
			}						
		}
		
		// Sorting by ascending id fixes the column order; for example, ids 480, 478, 479 become
		// 478, 479, 480.
		Collections.sort(_attributes, new Comparator<DocumentAttribute>() {
			public int compare(DocumentAttribute first, DocumentAttribute second) {
				return first.id()-second.id();
			}
		});
		
		for(DocumentInfo doc : Documents.getDayResultDocuments()) {
			
			AbstractDocument d = (AbstractDocument)Documents.createDocument(doc.getId());
			
			TreeMap<Integer, String> attrValues = new TreeMap<Integer, String>();
			
			for (DocumentAttribute docAttr : _attributes) {
				
				Map.Entry<AttributeKey, AttributeValue> entry = null;
				// Scans the document's attributes one by one and uses only the first entry whose
				// attribute id matches.
				for(Map.Entry<AttributeKey, AttributeValue> en : d.getAttributes()) {
					if (en.getKey().getAttrId() == docAttr.id()) {
						entry = en;
						break;
					}
				}
				
				AttributeValue attrValue = entry == null ? null : entry.getValue();
				
				// An attribute that is absent from the document, or present with a null value, is
				// stored as "-", so every listed attribute has an entry in the map.
				attrValues.put(docAttr.id(), attrValue == null ? "-" : attrValue.getText());
				
			}
			
			DayResultItem dit = new DayResultItem(doc.getId(), doc.getDate(), attrValues);
			
			_documents.add(dit);
		}
		
	}
	
}
