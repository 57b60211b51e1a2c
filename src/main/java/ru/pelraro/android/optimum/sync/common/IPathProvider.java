/*
 * Contract that turns a subdirectory name into a full path and returns fixed paths as strings,
 * most of them paired with a local variant.
 */
package ru.pelraro.android.optimum.sync.common;

public interface IPathProvider {
	
	String getFullPath(String subDir);
	String getFontPath();
	String getLocalFontPath();
	String getImagesPath();
	String getLocalImagesPath();
	String getUpdatesPath();
	String getAttachmentsPath();
	String getLocalAttachmentsPath();
	String getEventsFilesPath();
	String getLocalEventsFilesPath();
	String getProfilePath();
	String getLocalProfilePath();
	String getTempPath();
}
