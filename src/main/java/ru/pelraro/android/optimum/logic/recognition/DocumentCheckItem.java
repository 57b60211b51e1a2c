/*
 * A read-only row for a checked document: its id, client name, document type name, number,
 * showcase name and date. All of these are set once in the constructor and only read afterwards.
 */
package ru.pelraro.android.optimum.logic.recognition;

import java.util.Date;

import ru.pelraro.android.optimum.logic.docs.Document;

public class DocumentCheckItem {
	
	private Document.ID _docId;
	private String _clientName;
	private String _docTypeName;
	private String _docNumber;
	private String _showcaseName;
	private Date _date;
	
	/**
	 * The docType and showcase arguments are stored as display names, and no argument is checked
	 * for null.
	 */
	public DocumentCheckItem (Document.ID docId, String clientName, String docType, String docNumber, String showcase, Date date) {
		_docId = docId;
		_clientName = clientName;
		_docTypeName = docType;
		_docNumber = docNumber;
		_showcaseName = showcase;
		_date = date;
	}
	
	public Document.ID getDocumentId() {
		return _docId;
	}
	public String getClientName() {
		return _clientName;
	}
	
	public String getDocTypeName() {
		return _docTypeName;
	}
	
	public String getDocNumber() {
		return _docNumber;
	}
	
	public String getShowcaseName() {
		return _showcaseName;
	}

	public Date getDate() {
		return _date;
	}
}
