/*
 * Persistent record of a file attached to a document item, mapped to the DS_DocAttachments table.
 * Each column is mapped through a getter and a setter annotated with the same column name. It
 * keeps the file name, file date, attribute id, count and GUID, and takes its state from the
 * Persistent base. Quality and the attribute collection carry no column annotation here. The
 * agent's owner distributor id is supplied on demand through Persons.
 */
package ru.pelraro.android.optimum.logic;

import java.util.Date;
import java.util.UUID;

import ru.pelraro.android.optimum.database.persistent.Persistent;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.logic.recognition.AttachmentAttributeCollection;

@PersistentObject(table = "DS_DocAttachments")
public class DocumentAttachment extends Persistent implements Cloneable{
	
	private static final long serialVersionUID = 1L;
	public static final int QUALITY_OK = 0;
	public static final int QUALITY_BAD = 1;
	
	private int _itemID;
	private int _quality = QUALITY_OK;
	private String _fileName;
	private Date _fileDate;
	private int _attrID;
	private int _count;
	private String _guid;
	private AttachmentAttributeCollection _attachmentsAttributes;
	
	public DocumentAttachment() {
		// Both constructors pass the same value, 7, to the Persistent superclass.
		super(7);
	}
	
	public DocumentAttachment(int itemId,String fileName,Date fileDate, int attrId, String guid) {
		super(7);
		_itemID = itemId;
		_fileName = fileName;
		_fileDate = fileDate;
		_attrID = attrId;
		_guid = guid;
	}
	
	public DocumentAttachment(int itemId,String fileName,Date fileDate,int attrId) {
		// Without an explicit GUID, a random UUID is generated and upper-cased, so each such
		// attachment gets a fresh identifier.
		this(itemId, fileName, fileDate, attrId, UUID.randomUUID().toString().toUpperCase());
	}
	
	/**
	 * A getter and a setter annotated with the same column form one mapped property, so rename
	 * both together.
	 */
	@PersistentObjectMethod(column = "FileID", type = Integer.class)
	public final int getItemID() {
		return _itemID;
	}

	@PersistentObjectMethod(column = "FileID", type = Integer.class)
	public final void setItemID(int itemID) {
		_itemID = itemID;
	}

	/**
	 * The State column maps onto the base class state rather than onto a field of this class.
	 */
	@PersistentObjectMethod(column = "State", type = Integer.class)
	public int getRecordState() {
		return super.getState();
	}
	
	@PersistentObjectMethod(column = "State", type = Integer.class)
	public void setRecordState(int state) {
		super.setState(state);
	}
	
	@PersistentObjectMethod(column = "FileName", type = String.class)
	public final String getFileName() {
		return _fileName;
	}
	
	@PersistentObjectMethod(column = "FileName", type = String.class)
	public final void setFileName(String fileName) {
		_fileName = fileName;
	}
	
	@PersistentObjectMethod(column = "FileDate", type = Date.class)
	public final Date getFileDate() {
		return _fileDate;
	}
	
	@PersistentObjectMethod(column = "FileDate", type = Date.class)
	public final void setFileDate(Date fileDate) {
		this._fileDate = fileDate;
	}
	
	@PersistentObjectMethod(column = "AttrID", type = Integer.class)
	public final int getAttrID() {
		return _attrID;
	}
	
	@PersistentObjectMethod(column = "AttrID", type = Integer.class)
	public final void setAttrID(int attrID) {
		this._attrID = attrID;
	}
	
	@PersistentObjectMethod(column = "Count", type = Integer.class)
	public final int getCount() {
		return _count;
	}
	
	@PersistentObjectMethod(column = "Count", type = Integer.class)
	public final void setCount(int count) {
		this._count = count;
	}
	
	/**
	 * Вложения и их атрибуты хранятся под OwnerDistId агента.
	 */
	public int getOwnerDistId() {
		return Persons.getAgentOwnerDistId();
	}

	public int id() {
		// Returns the same value as getItemID.
		return _itemID;
	}

	@PersistentObjectMethod(column = "GUID", type = String.class)
	public final String getGuid() {
		return _guid;
	}
	
	@PersistentObjectMethod(column = "GUID", type = String.class)
	public final void setGuid(String guid) {
		_guid = guid;
	}
	
	@Override
	public String toString() {
		// Requires a non-null file date, since toString is called on it.
		return "Attachment [ItemID: " + Integer.toString(_itemID) + ", State: " + Integer.toString(this.getState()) + ", FileName: " 
				+ this._fileName + ", FileDate: " + this._fileDate.toString() + ", AttrID: " + Integer.toString(this._attrID) + ", GUID: " + this._guid + "]";
	}
	
	/**
	 * возвращает полное имя файла
	 */
	public String getFullFileName(){
		
		return PathManager.getFullPath (getFileName());
	}

	@Override
	protected DocumentAttachment clone() {
		// Copies the date so the clone and the original do not share one mutable Date, and also
		// requires a non-null file date. The count is copied but quality and attributes are not,
		// so the clone starts at QUALITY_OK with no attributes.
		Date date = new Date(_fileDate.getTime());

		DocumentAttachment attachment = new DocumentAttachment(_itemID, _fileName, date, _attrID, _guid);
		attachment.setCount(_count);
		return attachment;
	}
	
	public AttachmentAttributeCollection attributes() {
		// Created on first use, so callers always get a non-null collection, even after
		// setAttributes(null).
		if (_attachmentsAttributes == null)
			_attachmentsAttributes = new AttachmentAttributeCollection();
		
		return _attachmentsAttributes;
	}
	
	public void setAttributes(AttachmentAttributeCollection attrs) {
		_attachmentsAttributes = attrs;
	}
	
	public int getQuality() {
		return _quality;
	}
	
	/**
	 * Ошибка фото (например, не вошло в панораму) хранится как плохое качество.
	 */
	public void setError(boolean error) {
		setQuality(error ? QUALITY_BAD : QUALITY_OK);
	}

	public void setQuality(int value) {
		_quality = value;
	}
}
