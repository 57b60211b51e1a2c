/*
 * Holds an attachment's file name and date as given to the constructor, with getters and no
 * setters.
 */
package ru.pelraro.android.optimum.ui.listitems;

import java.util.Date;

public class AttachmentItem implements Item {
	private String _fileName;
	private Date _fileDate;
	
	public AttachmentItem(String fileName, Date fileDate) {
		_fileName = fileName;
		_fileDate = fileDate;
	}
	
	public String getFileName() {
		return _fileName;
	}
	
	public Date getFileDate() {
		return _fileDate;
	}
}
