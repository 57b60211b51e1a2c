/*
 * Carries one document row for a dialog: the ID, date and name are fixed at construction, while
 * the status stays null until setStatus supplies it.
 */
package ru.pelraro.android.optimum.logic.posm;

import java.io.Serializable;
import java.util.Date;

import ru.pelraro.android.optimum.logic.docs.Document;

public class PosmDocumentDialogItem  implements Serializable
{
	private Document.ID _docId;
	private Date _date;
	private String _docName;
	private String _status;

	public PosmDocumentDialogItem(Document.ID id, Date date, String docName)
	{
		_docId = id;
		_date = date;
		_docName = docName;
	}

	/**
	 * The only field that can change after construction.
	 */
	public void setStatus(String status)
	{
		_status = status;
	}

	public Document.ID getDocumentId()
	{
		return _docId;
	}

	public Date getDate()
	{
		return _date;
	}

	public String getDocName()
	{
		return _docName;
	}

	public String getStatus()
	{
		return _status;
	}
}
