/*
 * Edits a document session together with associated merchandising sessions that the client
 * supports. The constructor builds the session array with the main session first. startEditing
 * registers the manager with the application and opens the document properties state. Moving
 * between documents returns to the nearest marked state and opens a fresh properties state.
 * closeSession either saves the sessions and runs a Lua accept sequence, whose listener navigates
 * back and unregisters the manager, or discards the edit, deleting new photo documents and
 * autosaved data.
 */
package ru.pelraro.android.optimum.ui.states;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Options;
import ru.pelraro.android.optimum.logic.SessionContext;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.MerchendisingPhoto;
import ru.pelraro.android.optimum.lua.ILuaListener;
import ru.pelraro.android.optimum.lua.LuaEngine;
import ru.pelraro.android.optimum.lua.LuaSessionAcceptSequence;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.ui.data.DocumentPropertiesDataController;

public class DocumentEditingManager extends AbstractEditingManager {
	private final static String TAG = "DocumentEditingManager";
	
	private final SessionContext _sessionContext;
	
	public DocumentEditingManager(FSMachine fsm, SessionContext sc) {
		super(fsm, sc.getClientContext(), initializeSessionArray(sc));
		_sessionContext = sc;
	}
	
	/**
	 * Index 0 is the caller's session, which getSession relies on. For each type associated with
	 * the first document's type, a session is added only when the client's document list contains
	 * that type. Such a session wraps a new associated document built from the first document. For
	 * example, two associated types with one available give a two-element array.
	 */
	private static Session[] initializeSessionArray(SessionContext sc) {
		Document doc = sc.getSession().first();
		Collection<DocumentType> types = doc.type().getAssociatedTypes();
		ArrayList<Session> sessions = new ArrayList<Session>(types.size() + 1);
		
		sessions.add(sc.getSession());
		for (DocumentType associated : types) {
			if (sc.getClientContext().documents().contains(associated)) {
				Merchandising merch = Documents.<Merchandising>createAssociatedDocument(associated, doc, false);				
				sessions.add(new Session(merch, false));
			}
		}
		
		return sessions.toArray(new Session[sessions.size()]);
	}
	
	@Override
	DocumentType getCurrentActionDocumentType() {
		return getSession().getCurrentDocument().type();
	}

	/**
	 * Called when the accept scripts finish. When the environment carries an Activity, the
	 * navigation is posted to that activity's UI thread. Without a Context entry it runs directly.
	 * The listener is removed from the engine in every case.
	 */
	private ILuaListener _listener = new ILuaListener() {
		
		@Override
		public void completed(
				String scriptName, 
				Object result, 
				Exception exception,
				Map<LuaEngine.Environment, Object> environment) {
			
			if (environment != null && environment.containsKey(LuaEngine.Environment.Context)) {
				Context context = (Context) environment.get(LuaEngine.Environment.Context);
				if (context instanceof Activity) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_fsm.markedBack();
							OptimumApplication.app().setEditingManager(null);
						}
					});					
				}
			} else {
				_fsm.markedBack();
				OptimumApplication.app().setEditingManager(null);				
			}
			LuaEngine.getInstance().setListener(null);
		}
	};
	
	@Override
	public Session getSession() {
		return _sessions[0];
	}
	
	@Override
	public boolean isSessionRequired() {
		return true;
	}
	
	public void startEditing(boolean keepAlive, boolean readOnly) {
		OptimumApplication.app().setEditingManager(this);
		for (Session s : _sessions) {
			s.setCollection(this);
		}
		logEditStarted(readOnly);
		// Defaults are applied only when the first document is current and the session asks for
		// them.
		boolean setDefaultValues = getSession().getCurrentDocumentIndex() == 0
								&& getSession().needSetDefaultValuesForFirstDocument();
		DataContainer data = new DataContainer();
		// The target state reads the read-only flag under Boolean.class and this manager under
		// IEditingManager.class.
		data.put(Boolean.class, readOnly);
		data.put(IEditingManager.class, this);
		data.put("SET_DEFAULT_VALUES_FLAG", setDefaultValues);
		_fsm.gotoState(keepAlive, DocumentPropertiesDataController.class, data);
	}
	
	@Override
	public void closeSession(boolean saveSession, boolean readOnly, boolean gotoNextStep) {
		// Every session is closed, but only sessions that can be saved are persisted and passed to
		// the accept sequence.
		if (saveSession) {
			List<Session> sessions = new ArrayList<Session>(_sessions.length);
			for (Session s : _sessions) {
				s.close();
				if (s.canSaveSession()) {
					Documents.updateSession(s);			
					sessions.add(s);	
				}
			}
			// The return navigation happens later, in _listener, once the scripts complete.
			_sequence = new LuaSessionAcceptSequence(_listener, _fsm.getCurrentActivity(), sessions);
			_sequence.execute();	
		} else {
			for (Session s : _sessions) {
				s.close();
			}
			logEditCancelled(readOnly);
			// Only the main session is scanned. Photo documents created during this edit are
			// deleted on cancel.
			for (Document document : getSession()) {
				if (document.isNew() && document instanceof MerchendisingPhoto) {
					MerchendisingPhoto photoDoc = (MerchendisingPhoto) document;					
					photoDoc.delete();
				}
			}
			if (!readOnly) {
				// delete documents from auto save
				PersistentFacade.getInstance().deleteDocumentsFromAutoSave();
			}
			_fsm.markedBack();
		}
		
		// The LastRunScript option is reset to -1 and the manager is unregistered, whether or not
		// the session was saved.
		Options.set("LastRunScript", -1);
		OptimumApplication.app().setEditingManager(null);
	}
	
	@Override
	public void gotoDocument(int documentIndex) {
		gotoDocument(documentIndex, false);
	}

	/**
	 * Unwinds to the nearest marked state and opens an editable properties state on top of it for
	 * the chosen index, with the default-values flag as given.
	 */
	private void gotoDocument(int documentIndex, boolean setDefValuesFlag) {
		getSession().setCurrentDocumentIndex(documentIndex);
		DataContainer data = new DataContainer();
		data.put(IEditingManager.class, this);
		data.put(Boolean.class, false);
		data.put("SET_DEFAULT_VALUES_FLAG",
				setDefValuesFlag);
		_fsm.markedBackAndGotoState(DocumentPropertiesDataController.class, data);
	}
	
	@Override
	public void gotoDocument(Document document) {
		// A document not found in the main session gives -1 and is ignored.
		int index = getSession().findDocument(document);		
		if (index != -1) {
			gotoDocument(index);
		}
	}

	@Override
	public void addNewDocument(Document document) {
		// Unlike plain navigation, a newly added document is opened with the default-values flag
		// set.
		int index = getSession().addNewDocument(document, Documents.alwaysCreateRecommended());
		logEditStartedCurrentDoc();
		gotoDocument(index, true);
	}
	
	@Override
	public void deleteCurrentDocument() {
		Logger.info(TAG, "Document deleted %s", getSession().getCurrentDocument().getDocumentNumber().toString());
		// A result of -1 leaves the current state in place.
		int index = getSession().deleteCurrentDocument(false);
		
		if (index != -1) {
			gotoDocument(index);
		}
	}
	
	@Override
	public void deleteDocument(Document doc) {
		// Deletes from the owning session only, matched by identity.
		for (Session s : _sessions) {
			if (s == doc.session()) {
				s.deleteDocument(doc, false);
			}
		}
	}
	
	@Override
	public SessionContext getSessionContext() {
		return _sessionContext;
	}
	
	@Override
	public boolean isScriptSupported() {
		return false;
	}
}
