/*
 * Editing operations a state uses: moving between, adding and deleting documents of the current
 * session, permission checks, and closing the session with or without saving.
 */
package ru.pelraro.android.optimum.ui.states;

import ru.pelraro.android.optimum.logic.SessionContext;
import ru.pelraro.android.optimum.logic.docs.Document;

public interface IEditingManager {
	void gotoDocument(int documentIndex);
	void gotoDocument(Document document);
	void addNewDocument(Document document);
	void deleteCurrentDocument();
	boolean isSessionRequired();
	Session getSession();
	SessionContext getSessionContext();
	boolean isScriptSupported();
	void closeSession(boolean saveSession, boolean readOnly, boolean gotoNextStep);
	void deleteDocument(Document doc);
	boolean canCreateDocument();
	boolean canEditDocument(Document doc);
	boolean canDeleteDocument(Document doc);
}
