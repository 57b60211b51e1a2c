/*
 * Walks a client through a script's actions in order, keeping one session slot per action. It
 * creates documents lazily and sends the state machine to the screen that matches each action.
 * _position is the current slot, and _lastOpened keeps the same slot from being opened twice.
 * Required actions gate every later action through the completion checks. Closing past the last
 * action saves all saveable sessions and runs a Lua accept sequence; its completion listener
 * finishes the script. Discarding closes and drops everything instead.
 */
package ru.pelraro.android.optimum.ui.states;

import android.content.Context;
import android.util.SparseBooleanArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.CollectionUtil;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.IPersonContext;
import ru.pelraro.android.optimum.logic.Options;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.RejectReason;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.SessionContext;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.Events;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.scripts.ScriptAction;
import ru.pelraro.android.optimum.lua.ILuaListener;
import ru.pelraro.android.optimum.lua.LuaEngine;
import ru.pelraro.android.optimum.lua.LuaScriptNotExistsException;
import ru.pelraro.android.optimum.lua.LuaSessionAcceptSequence;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.ui.common.IChooserContext;
import ru.pelraro.android.optimum.ui.common.ISimpleCallback;
import ru.pelraro.android.optimum.ui.common.RejectReasonChooserContext;
import ru.pelraro.android.optimum.ui.data.BalanceDocDebtDataController;
import ru.pelraro.android.optimum.ui.data.DocumentPropertiesDataController;
import ru.pelraro.android.optimum.ui.data.EventDataController;
import ru.pelraro.android.optimum.ui.data.ScriptDialogDataController;

public class ScriptEditingManager extends AbstractEditingManager
{
	/**
	 * Lets discardAll hand a reject-reason chooser to the UI; the chooser is built around the
	 * callback that discards everything.
	 */
	public interface ScriptRejectReasonCallback
	{
		void scriptRejectReasonDialog(IChooserContext<RejectReason> context);
	}

	private static final String TAG = "ScriptEM";

	private LuaSessionAcceptSequence _sequence = null;

	private Script _script;
	/**
	 * Parallel to _sessions, filled lazily by getSessionContext.
	 */
	private SessionContext[] _sessionContexts;
	/**
	 * Completion flags from setCompleted keyed by action index; created on first use.
	 */
	private SparseBooleanArray _scriptItemResults;
	private int _position = 0;
	/**
	 * Starts at -1 so the first openSession always proceeds; openSession skips all work while it
	 * equals _position.
	 */
	private int _lastOpened = -1;

	private Event _event = null;

	/**
	 * Индекс сессии, которая содержит событие.
	 */
	private Integer _eventPosition = null;

	public ScriptEditingManager(
			FSMachine marker, IPersonContext clientContext, Script script)
	{
		// One empty session slot per script action.
		super(marker, clientContext, new Session[script.actions().size()]);

		_position = 0;
		_script = script;
		_sessionContexts = new SessionContext[_sessions.length];
		Logger.info(TAG, "Execute script %s for %s",
					script.name(),
					_clientContext.person().getShortName());
	}

	/**
	 * Registers this manager with the application and opens the first action with gotoState and
	 * keepMarks; later steps use marked-back navigation instead.
	 */
	public void startEditing(boolean keepMarks)
	{
		OptimumApplication.app().setEditingManager(this);
		_position = 0;
		openSession(true, keepMarks);
	}

	/**
	 * Runs on both outcomes: only success shows the completion toast and records a single-time
	 * script, while both paths return the state machine to the marked state and unregister the
	 * manager.
	 */
	private void finishEditing(boolean successful)
	{
		if (successful) {
			setupFinishingToast();

			if (_script.isSingle()) {
				// Сценарий выполнен успешно и имеет тип SingleTime.
				PersistentFacade.getInstance().put(_script, _clientContext.person());
				_clientContext.scriptList().remove(_script);
			}
		}

		_fsm.markedBack();

		Logger.info(TAG, "Script is finished");

		OptimumApplication.app().setEditingManager(null);

	}

	private void openSession()
	{
		openSession(false, false);
	}

	/**
	 * Reuses an auto-saved document of this type held by the script if one exists; otherwise
	 * creates a fresh one for the client.
	 */
	private Document createDocument(DocumentType type)
	{
		Document document = _script.findInAutoSaveDocuments(type);
		if (document == null)
			document = Documents.createDocument(type, _clientContext.person());
		return document;
	}

	/**
	 * Does nothing when this slot was the last one opened. An empty slot gets a document only for
	 * a document action; other actions leave it null, so getSession returns null and the
	 * default-values flag stays false.
	 */
	private void openSession(boolean atStartup, boolean keepMarks)
	{
		if (_lastOpened != _position) {
			_lastOpened = _position;

			if (_sessions[_position] == null) {
				// New document
				DocumentType docType = getCurrentActionDocumentType();
				if (docType.isDocumentAction()) {
					Logger.info(TAG, "Perform action %d : %s", _position, docType.toString());

					Document document = createDocument(docType);

					// Pre-creates associated documents in their own slots, but only slots after
					// the current position that are still empty; a slot filled here takes the
					// old-document branch when reached.
					for (DocumentType associate : document.type().getAssociatedTypes()) {
						int assocIndex = CollectionUtil.indexOf(_script.actions(), associate.id()); 
						if (assocIndex > _position && _sessions[assocIndex] == null) {
							Document created = Documents.createAssociatedDocument(associate, document, true);
							created.setCollection(this);
							_sessions[assocIndex] = new Session(created, false);
						}
					}

					document.setCollection(this);
					_sessions[_position] = new Session(document, Documents.alwaysCreateRecommended());
				}
			} else {
				// old document
				_sessions[_position].recalcRecommendedAmount(Documents.alwaysCreateRecommended());
			}

			boolean setDefValuesFlag = false;

			Session session = getSession();
			if (session != null)
			{
				// Default values apply only when the session's first document is current and the
				// session asks for them.
				setDefValuesFlag = ((session.getCurrentDocumentIndex() == 0) &&
									session.needSetDefaultValuesForFirstDocument());

				Document document = session.getCurrentDocument();
				// Logs the start as read-only when the document cannot be edited.
				logEditStarted(!canEditDocument(document));
			}

			setupOpeningToast();

			DataContainer data = getInitialData(setDefValuesFlag);

			Class<? extends IState> stateClass = getStateClass();

			// At startup the state is entered directly with keepMarks; later steps go back to the
			// marked state first.
			if (atStartup)
				_fsm.gotoState(keepMarks, stateClass, data);
			else
				_fsm.markedBackAndGotoState(stateClass, data);
		}
	}

	@Override
	public void gotoDocument(int index)
	{
		gotoDocument(index, false);
	}

	/**
	 * setDefValuesFlag reaches the new state through getInitialData; addNewDocument passes true,
	 * the public overload false.
	 */
	private void gotoDocument(int index, boolean setDefValuesFlag)
	{
		getSession().setCurrentDocumentIndex(index);
		DataContainer data = getInitialData(setDefValuesFlag);
		Class<? extends IState> stateClass = getStateClass();

		_fsm.markedBackAndGotoState(stateClass, data);
	}

	@Override
	public void gotoDocument(Document document)
	{
		// A document the current session does not contain (-1) is ignored.
		if (getSession() != null) {
			int index = getSession().findDocument(document);
			if (index != -1)
				gotoDocument(index);
		}
	}

	@Override
	public Session getSession()
	{
		return _sessions[_position];
	}

	@Override
	public void closeSession(boolean saveSession, boolean readOnly, boolean goToNext)
	{
		closeCurrentSession(goToNext, saveSession, readOnly);
		if (goToNext)
			openSession();
	}

	public void showControlDialog(Context ctx)
	{
		DataContainer data = new DataContainer();
		data.put(IEditingManager.class, this);
		// Passes itself to the control dialog state, entered with keepMarks true.
		_fsm.gotoState(true, ScriptDialogDataController.class, data);
	}

	/**
	 * Returns null when today's visit for the client is already effective, so discardAll proceeds
	 * without asking; otherwise returns a chooser wrapping the callback.
	 */
	private IChooserContext<RejectReason> rejectReasons(ISimpleCallback c)
	{
		Person client  = _clientContext.person();
		Visit visit = Routes.makeVisitFor(client, DateUtil.now());
		if (visit.isEffective())
			return null;

		return new RejectReasonChooserContext(client, c);
	}

	/**
	 * Ends the script unsuccessfully: sessions are closed and dropped and auto-saved documents
	 * deleted. When a reason is needed, this waits for the chooser handed to dialogCallback.
	 */
	public void discardAll(final ScriptRejectReasonCallback dialogCallback)
	{
		ISimpleCallback close = new ISimpleCallback() {

			@Override
			public void callback()
			{
				discardAllSessions();
				PersistentFacade.getInstance().deleteDocumentsFromAutoSave();
				finishEditing(false);
			}
		};

		IChooserContext<RejectReason> c = rejectReasons(close);
		if (c == null)
			close.callback();
		else
			dialogCallback.scriptRejectReasonDialog(c);
	}

	@Override
	public boolean isSessionRequired()
	{
		return ((ScriptAction)_script.actions().get(_position)).isRequired();
	}

	public boolean isCompleted()
	{
		return isSessionCompleted(_position);
	}

	public String getScriptName()
	{
		return _script.name();
	}

	public int currentSessionIndex()
	{
		return _position;
	}

	public int getSessionCount()
	{
		return _sessions.length;
	}

	/**
	 * Ignored while a required earlier step is incomplete. Picking the slot already opened just
	 * steps back in the state machine; any other slot is opened.
	 */
	public void gotoSession(int index)
	{
		if (isSessionEnabled(index)) {
			_position = index;
			if (_position == _lastOpened)
				_fsm.back();
			else
				openSession();
		}
	}

	public void saveAll()
	{
		if (canSaveAll())
			saveAllSessions();
	}

	public boolean isSessionRequired(int index)
	{
		return ((ScriptAction)_script.actions().get(index)).isRequired();
	}

	/**
	 * Records the current step as done or not for steps without a saveable session; printAll sets
	 * it after starting a print.
	 */
	public void setCompleted(boolean value)
	{
		if (_scriptItemResults == null)
			_scriptItemResults = new SparseBooleanArray();
		_scriptItemResults.put(_position, value);
	}

	/**
	 * A step is completed when its session can be saved; otherwise the setCompleted flag decides,
	 * false when none was recorded. An out-of-range index logs a warning and gives false.
	 */
	public boolean isSessionCompleted(int index)
	{
		boolean completed = false;

		if(_sessions == null || index < 0 || index >= _sessions.length) {
			Logger.warn(TAG, "Scenario is empty or index outside of boundaries.");
			return false;
		}

		if (_sessions[index] != null && _sessions[index].canSaveSession()) {
			completed = true;
		} else {
			Boolean result = false;
			if (_scriptItemResults != null)
				result = _scriptItemResults.get(index);
			if (result != null)
				completed = result.booleanValue(); // true or false
		}

		return completed;
	}

	/**
	 * Enabled only if every required action before index is completed. Example: actions required,
	 * optional, then X; while step 0 is incomplete, index 2 is disabled, but index 0 is always
	 * enabled.
	 */
	public boolean isSessionEnabled(int index)
	{
		boolean enabled = true;
		for (int i = 0; i < index; i++) {
			if (((ScriptAction)_script.actions().get(i)).isRequired() && !isSessionCompleted(i)) {
				enabled = false;
				break;
			}
		}

		return enabled;
	}

	/**
	 * Same rule applied to all actions, the last one included.
	 */
	public boolean canSaveAll()
	{
		boolean canSave = true;
		for (int i = 0; i < _sessions.length; i++) {
			if (((ScriptAction)_script.actions().get(i)).isRequired() && !isSessionCompleted(i)) {
				canSave = false;
				break;
			}
		}

		return canSave;
	}

	public String getDocName(int index)
	{
		return ((ScriptAction)_script.actions().get(index)).name();
	}

	public String getDocumentNumber(int index)
	{
		// An empty slot gives an empty number; otherwise the session's first document number.
		return _sessions[index] != null ? _sessions[index].getDocumentNumber(0) : "";
	}

	@Override
	public void addNewDocument(Document document)
	{
		if (getSession() != null) {
			// The new document becomes current and is opened with default values requested.
			int index = getSession().addNewDocument(document, Documents.alwaysCreateRecommended());
			logEditStartedCurrentDoc();
			gotoDocument(index, true);
		}
	}

	@Override
	public void deleteCurrentDocument()
	{
		Logger.info(TAG, "Document deleted %s", getSession().getCurrentDocument().getDocumentNumber().toString());

		// -1 means there is no document to move to, so the screen stays.
		int index = getSession().deleteCurrentDocument(true);
		if (index != -1)
			gotoDocument(index);
	}

	@Override
	public void deleteDocument(Document doc)
	{
		getSession().deleteDocument(doc, true);
	}

	@Override
	DocumentType getCurrentActionDocumentType()
	{
		return ((ScriptAction)_script.actions().get(_position)).documentType();
	}

	/**
	 * Picks the screen for the current action by document type id; getInitialData switches on the
	 * same ids. Reaching the event type also records _eventPosition.
	 */
	private Class<? extends IState> getStateClass()
	{
		Class<? extends IState> c;

		DocumentType dt = getCurrentActionDocumentType();
		int dtid = dt.id();
		switch (dtid) {
		
		case 236:
			_eventPosition = _position;
			c = EventDataController.class;
			break;
		case 17:
			c = PrintScriptDocumentsDataController.class;
			break;
		case 227:
			c = BalanceDocDebtDataController.class;
			break;
		default:
			c = DocumentPropertiesDataController.class;
			break;
		}

		return c;
	}

	/**
	 * For the event and debt types the target controller supplies the container, replacing the
	 * empty one; every branch then adds this manager and the default-values flag.
	 */
	private DataContainer getInitialData(boolean setDefValuesFlag)
	{
		DataContainer data = new DataContainer();

		DocumentType dt = getCurrentActionDocumentType();
		int dtid = dt.id();
		switch (dtid) {
		
		case 236:
			data = EventDataController.getInitialDataForScripting();
			break;
		case 17:
			// The print step receives the documents of every session.
			data.put(PrintScriptDocumentsDataController.DOCUMENTS, getSessionsDocuments());
			break;
		case 227:
			data = BalanceDocDebtDataController.getInitialDataForScripting(_clientContext.person());
			break;
		default:
			break;
		}

		data.put(IEditingManager.class, this);
		data.put("SET_DEFAULT_VALUES_FLAG", setDefValuesFlag);
		return data;
	}

	private void closeCurrentSession(boolean openNext, boolean save, boolean readOnly)
	{
		// A save proceeds only once the step is completed; a cancel logs the cancellation and
		// resets the session, read-only or not.
		if (save) {
			if (!isSessionCompleted(_position))
				return;
		} else {
			if (getSession() != null) {
				logEditCancelled(readOnly);
				getSession().resetSession(readOnly);
			}
		}

		if (openNext) {
			// Past the last action, saving replaces advancing: with three actions at position 2,
			// saveAllSessions runs and _position stays 2.
			if (_position < _sessions.length - 1)
				_position += 1;
			else
				saveAllSessions();
		}
	}

	/**
	 * Closes every filled session but updates and passes on only the saveable ones; the event is
	 * saved separately. The Lua sequence then runs with _listener, whose completion finishes the
	 * script.
	 */
	private void saveAllSessions()
	{
		List<Session> sessions = new ArrayList<Session>();

		for (int i = 0; i < _sessions.length; i++) {
			if (_sessions[i] != null) {

				_sessions[i].close();

				if (_sessions[i].canSaveSession()) {
					Documents.updateSession(_sessions[i]);
					sessions.add(_sessions[i]);
				}
			}
		}

		if (canSaveEvent())
			saveEvent();

		_sequence = new LuaSessionAcceptSequence(_listener, _fsm.getCurrentActivity(), sessions);
		_sequence.execute();

		Options.set("LastRunScript", -1);
	}

	/**
	 * @return <b>true</b>, если событие присутствует в сценарии
	 * и его сессия завершена, <b>false</b> в ином случае.
	 */
	private boolean canSaveEvent()
	{
		// False when no event step was ever opened, since _eventPosition stays null.
		return	_eventPosition != null
			&& isSessionCompleted(_eventPosition);
	}

	/**
	 * Closes and clears each filled slot without saving anything.
	 */
	private void discardAllSessions()
	{
		for (int i = 0; i < _sessions.length; i++)
		{
			if (_sessions[i] != null)
			{
				_sessions[i].close();
				_sessions[i] = null;
			}
		}
	}

	public IPersonContext getClientContext()
	{
		return _clientContext;
	}

	public Event getEvent()
	{
		return _event;
	}

	/**
	 * @param event
	 *        ссылка на Event.
	 */
	public void setEvent(Event event)
	{
		_event = event;
	}

	/**
	 * Сохраняет событие.
	 * @return <b>true</b>, если событие сохранено, <b>false</b> ежели
	 * ничего не сохраняется.
	 */
	private boolean saveEvent()
	{
		boolean b = false;

		// An I/O failure is swallowed and reported as false; saveAllSessions ignores the result.
		try {
			if(_event != null && Events.canSave(_event)) {
				Events.updateEvent(_event);
				b = true;
			}
		} catch (IOException x) {
			// ошибка сохранения игнорируется
		}

		return b;
	}



	private void setupFinishingToast()
	{
		String msg = OptimumApplication.app().getString(
							R.string.script_execution_complete);
		String caption = getScriptName();

		_fsm.setOpeningToast(caption, msg);
	}

	/**
	 * For a script named S on the second of four actions the message is "S [2/4]", and the caption
	 * is that action's name.
	 */
	private void setupOpeningToast()
	{
		// "<Имя в заголовке сценария> [<порядковый номер документа>/<общее количество документов в сценарии>]"
		String message = getScriptName() + " ["
						+ (currentSessionIndex() + 1) + "/"
						+ getSessionCount() + "]";
		String caption = getDocName(currentSessionIndex());

		_fsm.setOpeningToast(caption, message);
	}

	@Override
	public SessionContext getSessionContext()
	{
		// Built on the first request for a position from whatever the slot holds then, and cached
		// afterwards.
		if (_sessionContexts[_position] == null)
			_sessionContexts[_position] = new SessionContext(_clientContext, _sessions[_position]);

		return _sessionContexts[_position];
	}

	@Override
	public boolean isScriptSupported()
	{
		return true;
	}

	/**
	 * Completion handler for the accept sequence. It finishes the script successfully and detaches
	 * itself from the engine. Then, if an environment came back, it replaces the environment's
	 * session list with only the saveable sessions and fires ScriptFinish; a missing finish script
	 * is only logged.
	 */
	private ILuaListener _listener = new ILuaListener()
	{		
		@Override
		public void completed(String function, Object result, Exception ex, Map<LuaEngine.Environment, Object> env) 
		{
			finishEditing(true);
			LuaEngine.getInstance().setListener(null);
			
			if(env != null)
			{
				try 
				{
					List<Session> sessions = new ArrayList<Session>(Arrays.asList(_sessions));
					Iterator<Session> it = sessions.listIterator();
					while(it.hasNext()) {
						Session session = it.next();
						if(session == null || session.canSaveSession() == false)
							it.remove();
					}
					
					env.put(LuaEngine.Environment.Sessions, sessions);
					LuaEngine.getInstance().executeScript(LuaEngine.Events.ScriptFinish, env);
				} 
				catch (LuaScriptNotExistsException e) {
					Logger.info("LuaEngine", "Script Events.ScriptFinish does not exist");
				}
			}
		}
	};
}
