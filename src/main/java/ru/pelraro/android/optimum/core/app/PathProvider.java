/*
 * Answers the synchronisation's questions about folders by passing each one straight to the static
 * PathManager, so every path returned is whatever PathManager gives at the time of the call. The
 * class has no fields of its own, so serialising it carries no path values.
 */
package ru.pelraro.android.optimum.core.app;

import java.io.Serializable;

import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.sync.common.IPathProvider;

/**
 * The program's folders (PathManager) as the synchronisation asks for them.
 */
public class PathProvider implements IPathProvider, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public String getFullPath(String subDir) {
		// subDir is handed over unchanged; how it is joined to a base folder is up to PathManager.
		return PathManager.getFullPath(subDir);
	}

	@Override
	public String getFontPath() {
		return PathManager.getFontPath();
	}

	@Override
	public String getLocalFontPath() {
		return PathManager.getLocalFontPath();
	}

	@Override
	public String getImagesPath() {
		return PathManager.getImagesPath();
	}

	@Override
	public String getLocalImagesPath() {
		return PathManager.getLocalImagesPath();
	}

	@Override
	public String getUpdatesPath() {
		return PathManager.getUpdatesPath();
	}

	@Override
	public String getAttachmentsPath() {
		return PathManager.getAttachmentsPath();
	}

	@Override
	public String getLocalAttachmentsPath() {
		return PathManager.getLocalAttachmentsPath();
	}

	@Override
	public String getEventsFilesPath() {
		return PathManager.getEventsFilesPath();
	}

	@Override
	public String getLocalEventsFilesPath() {
		return PathManager.getLocalEventsFilesPath();
	}

	@Override
	public String getProfilePath() {
		return PathManager.getProfilePath();
	}

	@Override
	public String getLocalProfilePath() {
		return PathManager.getLocalProfilePath();
	}

	@Override
	public String getTempPath() {
		return PathManager.getTempPath();
	}
}
