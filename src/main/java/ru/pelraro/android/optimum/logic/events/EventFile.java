/*
 * A file attached to an event, stored with its name, date, owning person id and state. Equality is
 * by file name ignoring case. The history kind depends on the name's extension, and the full path
 * comes from PathManager.
 */
package ru.pelraro.android.optimum.logic.events;

import java.io.File;
import java.util.Date;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.prefs.PathManager;

public final class EventFile implements IValue, IEventHistoryItem {
	
	@DatabaseField(name="Fid")
	private int _fid = -1;
	
	@DatabaseField(name = "FileName")
	private String _fileName;
	
	/**
	 * Stays -1 until setId assigns it. toObjectImage copies it.
	 */
	@DatabaseField(name="FileID")
	private int _id = -1;
	
	@DatabaseField(name="FileDate")
	private Date _date;

	@DatabaseField(name="State")
	private int _state;

	private String authorName = null;
	private EventHistoryType type = null;

	public EventFile()
	{}
	
	public EventFile(String fileName, Date date, int fid) {
		_fileName = fileName;
		_date = date;
		_fid = fid;
	}
	
	public final void setId(int id) {
		_id = id;
	}
	
	@Override
	public final int id() {
		return _id;
	}
	
	@Override
	public final String name() {
		return _fileName;
	}
	
	@Override
	public String toString() {
		// Shows only the last path component of the stored name.
		File f = new File(name());
		return f.getName();
	}
	
	@Override
	public boolean equals(Object o) {
		if( o == this) return true;
		else if( o == null || o.getClass() != getClass()) return false;
		
		// Names that differ only in case are equal. name() must not be null here.
		return name().compareToIgnoreCase(((EventFile)o).name()) == 0 ? true : false; 
	}
	
	public ObjectImage toObjectImage() {
		ObjectImage res = new ObjectImage();
		res.setId(_id);
		res.setFileName(_fileName);
		// The file name is used both as the image's file name and as its comment.
		res.setComment(_fileName);
		return res;
	}

	@Override
	public String getFullFileName() {
		return PathManager.getFullPath(name());
	}

	@Override
	public boolean isReadOnly() {
		// Fixed state codes mark the file as read-only.
		return _state == 5 ||
			   _state == 14 ||
			   _state == 15; 
	}

	@Override
	public String getAuthorName() {
		if (authorName == null) {
			Person p = Persons.getClient(this._fid);
			authorName = p != null ? p.name() : "";
		}
		return authorName;
	}

	@Override
	public EventHistoryType getType() {
		if (type == null) {
			String ext = FileUtils.getExtension(this._fileName);
			
			// The extension must match one of these lowercase strings in full. For example, "png"
			// gives Photo, while "PNG" or "pdf" gives Attachment. The result is cached after the
			// first call.
			type = ext.matches("jpg|png|jpeg|gif|bmp") ?
					EventHistoryType.Photo :
					EventHistoryType.Attachment;
		}
		return type;
	}

	@Override
	public String getText() {
		// Files carry no text and status 0 in the history.
		return null;
	}

	@Override
	public int getStatus() {
		return 0;
	}

	@Override
	public Date getDate() {
		return _date;
	}

	public int getFid() {
		return _fid;
	}
}
