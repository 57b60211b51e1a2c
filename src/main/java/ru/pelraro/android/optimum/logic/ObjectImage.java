/*
 * File attached to a record in DS_ObjectsImages, together with its attribute type and a comment.
 * Each column goes through an annotated getter and setter pair. getFullFileName turns the stored
 * name into a full path through PathManager, and isImage judges from the extension alone whether
 * the file is a picture.
 */
package ru.pelraro.android.optimum.logic;

import java.io.Serializable;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.database.persistent.Persistent;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;
import ru.pelraro.android.optimum.logic.prefs.PathManager;

@PersistentObject(table = "DS_ObjectsImages")
public class ObjectImage extends Persistent implements Serializable {

	private static final long serialVersionUID = -9165604964717255606L;

	private int _attrId = -1;
	private int _recordId = -1;
	private String _comment;
	private String _fileName = "";

	public ObjectImage() {
		super(7);
	}

	public ObjectImage(String fileName) {
		this();
		_fileName = fileName;
	}
	
	// Имя файла
	@PersistentObjectMethod(column = "ObjectImageFileName", type = String.class)
	public final void setFileName(String fileName) {
		_fileName = fileName;
	}
	@PersistentObjectMethod(column = "ObjectImageFileName", type = String.class)
	public final String getFileName() {
		return _fileName;
	}


	// ID записи
	@PersistentObjectMethod(column="RecordID", type=Integer.class)
	public final void setId(int id) {
		_recordId = id;
	}
	
	@PersistentObjectMethod(column="RecordID", type=Integer.class)
	public final int getId() {
		return _recordId;
	}


	// Тип картинки
	@PersistentObjectMethod(column = "AttrID", type = Integer.class)
	public int getAttrId() {
		return _attrId;
	}

	@PersistentObjectMethod(column = "AttrID", type = Integer.class)
	public void setAttrId(int attrId) {
		_attrId = attrId;
	}

	// Комментарий
	@PersistentObjectMethod(column = "Comment", type = String.class)
	public String getComment() {
		return _comment;
	}

	@PersistentObjectMethod(column = "Comment", type = String.class)
	public void setComment(String comment) {
		_comment = comment;
	}

	@Override
	public String toString() {
		return "ObjectImage [RecordID: " + Integer.toString(_recordId) + ", FileName: " + _fileName + "]";
	}

	public boolean isImage() {
		// The pattern must match the whole extension string, so "jpg" passes while "jpg2" or
		// "tiff" does not.
		return FileUtils.getExtension(_fileName).matches("jpg|png|jpeg|gif|bmp");
	}

	@Override
	public boolean equals(Object obj) {
		// Equal when record ID, attribute ID and file name all match, with two null names counting
		// as equal; the comment is not compared.
		boolean eq = false;
		if (obj != null) {
			if (obj instanceof ObjectImage) {
				ObjectImage objImace = (ObjectImage) obj;
				if (this.getId() == objImace.getId() && this.getAttrId() == objImace.getAttrId()) {
					if (this.getFileName() == null) {
						eq = objImace.getFileName() == null;
					} else {
						eq = this.getFileName().equals(objImace.getFileName());
					}
				}
			}
		}
		return eq;
	}

	public String getFullFileName() {
		return PathManager.getFullPath(getFileName());
	}
}
