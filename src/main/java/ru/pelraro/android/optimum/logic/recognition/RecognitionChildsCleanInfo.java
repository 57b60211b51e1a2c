/*
 * Value holder pairing a document link with auto-save and delete flags and, optionally, the
 * Recognition it belongs to; fields are set only by the constructors.
 */
package ru.pelraro.android.optimum.logic.recognition;

public class RecognitionChildsCleanInfo
{
	private DocsLink _link;
	private boolean _autoSave;
	private boolean _delete;
	private Recognition _recognition;

	/**
	 * Leaves the recognition null and the delete flag false.
	 */
	public RecognitionChildsCleanInfo(DocsLink link, boolean autoSave)
	{
		_link = link;
		_autoSave = autoSave;
	}

	public RecognitionChildsCleanInfo(Recognition recognition, DocsLink link, boolean autoSave, boolean delete)
	{
		_recognition = recognition;
		_link = link;
		_autoSave = autoSave;
		_delete = delete;
	}

	public DocsLink getLink()
	{
		return _link;
	}

	public boolean isAutoSave()
	{
		return _autoSave;
	}

	public boolean isDelete()
	{
		return _delete;
	}

	public Recognition getRecognition()
	{
		return _recognition;
	}
}
