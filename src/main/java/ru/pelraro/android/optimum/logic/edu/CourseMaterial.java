/*
 * Holds one course material row loaded through DatabaseField mappings and classifies its attached
 * file, whose stored name PathManager turns into a full path on every getter call.
 */
package ru.pelraro.android.optimum.logic.edu;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.prefs.PathManager;

public class CourseMaterial {
	@DatabaseField(name = "AttrID")
	private int _id;
	@DatabaseField(name = "Title")
	private String _title;
	@DatabaseField(name = "Comment")
	private String _comment;
	@DatabaseField(name = "ObjectImageFileName")
	private String _fileName;
	@DatabaseField(name = "AltTextFileName")
	private String _altTextFileName;

	public enum FileType {
		Image, Html, Other, None
	}

	public CourseMaterial() {
	}

	public String getTitle() {
		return _title;
	}

	public String getComment() {
		return _comment;
	}

	public String getFileName() {
		return PathManager.getFullPath(_fileName);
	}
	
	public String getAltTextFileName() {
		return PathManager.getFullPath(_altTextFileName);
	}

	/**
	 * Resolves the path twice; a null path stops before the file-existence check runs.
	 */
	public boolean hasFile() {
		return getFileName() != null && FileUtils.isFileExists(getFileName());
	}

	public FileType getFileType() {
		// A file that is absent, or missing from disk, gives None before any extension is
		// examined.
		if (!hasFile())
			return FileType.None;

		String extension = FileUtils.getExtension(getFileName());

		// String.matches requires the whole extension to fit the pattern and is case-sensitive, so
		// "jpg" gives Image while "JPG" falls through to Other; "swf" also yields Html.
		if (extension.matches("jpg|png|jpeg|gif|bmp")) {
			return FileType.Image;
		} else if (extension.matches("html|htm|txt")) {
			return FileType.Html;
		}
		 else if (extension.matches("swf")) {
			return FileType.Html;
		} else {
			return FileType.Other;
		}
	}
}
