/*
 * Keeps one Session per script step, or for a single document a first session plus sessions for
 * its associated document types, and presents all their documents as one IDocumentsCollection.
 * _position selects the current session. With a script, step-completion flags in
 * _scriptItemResults are restored from the "LastRunScriptResults" option, and steps are opened
 * lazily by openSession through the constructor, gotoNextSession and ensureAllSessionsOpened.
 * saveSession and saveAllSessions persist documents and flags, and stopEditing clears auto-saved
 * data and script options. Calculated node attributes are spread across the step sessions, and
 * copyDataFromPreviousDoc copies merchandising values from an earlier node's document found in the
 * script or in the database.
 */
package ru.pelraro.android.optimum.core.states;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.common.options.OptionValue;
import ru.pelraro.android.optimum.common.util.BundleUtils;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.ActiveEditTimeCounter;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.PrevDocInfo;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.VisitController;
import ru.pelraro.android.optimum.logic.actionlog.ActionLog;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.IDocumentsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.MerchendisingPhoto;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraints;
import ru.pelraro.android.optimum.logic.docs.constraints.IConstraint;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.NoLegalPersonException;
import ru.pelraro.android.optimum.logic.exception.NoPaymentTypeException;
import ru.pelraro.android.optimum.logic.exception.NoPriceListException;
import ru.pelraro.android.optimum.logic.exception.NoRequiredAttribute;
import ru.pelraro.android.optimum.logic.exception.NoShippingDateEndException;
import ru.pelraro.android.optimum.logic.exception.NoShippingDateException;
import ru.pelraro.android.optimum.logic.exception.NoVanWarehouseException;
import ru.pelraro.android.optimum.logic.exception.NotInRouteException;
import ru.pelraro.android.optimum.logic.exception.OwnFirmMissingException;
import ru.pelraro.android.optimum.logic.exception.PersonalTradeRestrictionException;
import ru.pelraro.android.optimum.logic.exception.SetException;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.logic.recognition.Recognition;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.recommended.RecommendedAmounts;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.scripts.ScriptAction;
import ru.pelraro.android.optimum.logic.scripts.Scripts;
import ru.pelraro.android.optimum.logic.states.Session;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Holds the document sessions of a script or of a single document.
 */
public class SessionManager implements IDocumentsCollection
{
	/**
	 * Separators of the string that saveSessionState writes and restoreSessionState parses; for
	 * example, flags {0:true, 2:false} are stored as "0=true;2=false".
	 */
	private static final String DELIMITER_STEP = ";";
	private static final String DELIMITER_VALUE = "=";

	/**
	 * Set by setInitialBundle and compared in checkBundleIdentity; while it is null that
	 * comparison is always false.
	 */
	private Bundle _initialBundle;
	/**
	 * Read from the agent attribute once, when the instance is created; when false,
	 * canCreateDocument returns false before looking at any document.
	 */
	private boolean _canCreateMultiDoc = Persons.getAgentAttributeBoolean(Attributes.ID.OFID_CAN_CREATE_MULTI_DOC);
	
	/**
	 * Supplies the client person, document-type availability and the edit and delete permission
	 * checks used throughout.
	 */
	protected ClientContext _clientContext;
	
	/**
	 * Set only by the single-document constructor; when true, isSessionReadOnly reports every
	 * position as read-only and validateDocumentProperties returns without checking.
	 */
	protected boolean _isReadOnly = false;
	
	// master key - sessions array, inside array of Doc Item collections
	protected Session[] _sessions;
	
	/**
	 * Null in the single-document mode; most methods take their script-free branch when it is
	 * null.
	 */
	protected Script _script;
	
	/**
	 * Completion flag per script step position; a position never put reads as false through get().
	 */
	protected SparseBooleanArray _scriptItemResults = new SparseBooleanArray();
	
	/**
	 * Index into _sessions of the current session; the script constructor leaves it at 0, and
	 * gotoNextSession and resetAllSessions change it.
	 */
	protected int _position = 0;
	
	/**
	 * Raised by gotoDocument when the current document changes, so code outside this class can
	 * tell that the activity has to be rebuilt.
	 */
	private boolean _isNeedToRecreateActivity = false;

	/**
	 * Created only for supervisor service scripts; saveAllSessions uses it to associate each
	 * saveable session with a visit before saving.
	 */
	private ReferenceVisitAssociator _relatedVisit = null;
	
	/**
	 * Node number per step position, filled by setCalculatedNodeInfoForScript and
	 * setCalculatedNodeNumForScript and read back by getMaxCalculatedNode for the current
	 * position.
	 */
	private SparseArray<AttributeValue> _calculatedNodeNumSparse = new SparseArray<AttributeValue>();
	
	/**
	 * Node type last passed to setCalculatedNodeInfoForScript with a script present; stays null
	 * otherwise.
	 */
	private AttributeValue _calcTypePS = null;
	
	/**
	 * False when the agent may move freely through the script; then every step counts as enabled
	 * and completed, and canSaveAllSessions reports no blocking step.
	 */
	private boolean _fixedMoving = true;
	
	// set while every session is being validated and saved one after another (AllSessionsSaver)
	private boolean _isSavingAll = false;
	
	/**
	 * The array is sized to the script's action count, and each slot stays null until openSession
	 * fills it.
	 */
	public SessionManager(ClientContext clientContext, Script scenario)
	{
		_clientContext = clientContext;
		_sessions = new Session[scenario.actions().size()];

		_script = scenario;
		_fixedMoving = !Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_SCRIPT_FREE_MOVING);

		// create ReferenceVisitAssociator for supervisor service scripts
		if (Scripts.isSupervisorServiceScenario(_script.id()))
			_relatedVisit = new ReferenceVisitAssociator(_clientContext.person());
		
		// Flags are restored before any session is opened, so the completion checks already see
		// the previous run's results.
		restoreSessionState();
		
		// open all sessions
		for (int i = 0; i < _sessions.length; i++)
			openSession(i, i != _position);
	}
	
	/**
	 * Single-document mode: index 0 holds the given session unchanged, and the following indexes
	 * hold one new session per associated type that the client context offers; _script stays null
	 * and _position stays 0.
	 */
	public SessionManager(Session session, boolean isReadOnly)
	{
		_clientContext = session.getClientContext();
		_isReadOnly = isReadOnly;
		
		Document firstDocument = session.first();

		Collection<DocumentType> depTypes = firstDocument.type().getAssociatedTypes();
		ArrayList<Session> list = new ArrayList<Session>(depTypes.size() + 1);

		// at first the first session not changes
		list.add(session);

		// create dependent documents
		for (DocumentType depType : depTypes)
		{
			// Associated types the client context does not offer get no session, so the array can
			// be shorter than the associated type list plus one.
			if (!session.getClientContext().documents().contains(depType))
				continue;
			
			Merchandising depDoc = Documents.createAssociatedDocument(depType, firstDocument, false);
			depDoc.setCollection(this);
			Session addSession = new Session(session.getClientContext(), depDoc, false);
			list.add(addSession);
		}

		firstDocument.setCollection(this);
		_sessions = list.toArray(new Session[list.size()]);
		
		// log
		logViewStartedCurrentDoc();
	}
	
	/**
	 * Does nothing for an already open step. Otherwise it restores the step's auto-saved
	 * documents, creates one when none exist (unless skipEmpty leaves the slot null), and builds
	 * the Session. Document actions also get dependent sessions and script tags, while other
	 * actions may take the step's object id. Any further restored documents are then added to the
	 * same session.
	 */
	private void openSession(int position, boolean skipEmpty)
	{
		if (_sessions[position] != null)
			return;
		
		ScriptAction scenarioItem = getScript().actions().get(position);

		DocumentType docType = scenarioItem.documentType();
		
		// restore auto-saved documents of this step
		ArrayList<Document> documentsForSession = restoreDocuments(docType, position);
		
		// skip by position if no documents of restored
		if (skipEmpty && documentsForSession.isEmpty())
			return;

		if (documentsForSession.isEmpty()) {
			Document document = createDocument(docType);
			documentsForSession.add(document);
		}

		Document firstDocument = documentsForSession.get(0);
		Logger.info("SessionManager", "Open session." +
						" Document docId=%d, masterFid=%d, docTypeId=%d",
				firstDocument.getId().id(),
				firstDocument.getId().agentId(),
				firstDocument.getType());

		if (docType.isDocumentAction())
		{
			Collection<DocumentType> depTypes = firstDocument.type().getAssociatedTypes();
			for (DocumentType depType : depTypes)
			{			
				// indexOf gives the script position of the associated type, or a value that fails
				// the next test when the type is not a step of this script.
				int depTypePos = CollectionUtil.indexOf(getScript().actions(), depType.id());
				// Only associated types placed later in the script get dependent sessions; earlier
				// ones, and later ones already open, are left alone.
				if (depTypePos > position && _sessions[depTypePos] == null)
				{
					Document depDoc = Documents.createAssociatedDocument(depType,
						firstDocument, true);
					depDoc.setCollection(this);
					Session depSession = new Session(_clientContext, depDoc, false);
					_sessions[depTypePos] = depSession;
				}
			}
			// Tagging the first document with its step position and script id links it to this
			// step.
			if (_script != null) {
				firstDocument.setScriptPos(position);
				firstDocument.setScriptId(_script.id());
			}
			firstDocument.setCollection(this);
			// Whether recommended amounts are created comes from
			// Documents.alwaysCreateRecommended, the same flag that addDocumentToSession uses.
			_sessions[position] = new Session(_clientContext, firstDocument,
					Documents.alwaysCreateRecommended());
			firstDocument.initForSession(_sessions[position]);

			if (_script != null) {
				// A recognition step gets its script steps filled from the whole script.
				if (docType.isRecognition()) {
					RecognitionHelper.fillRecognitionScriptSteps(
							((Recognition) firstDocument), _script);
				}
			}

			// The argument is true when the current session's current document cannot be edited,
			// and then every logged document is marked read-only.
			logEditStarted(!canEditDocument(getSession().getCurrentDocument()));
		}
		else
		{
			// substitute filter
			if (firstDocument.isShowEvent())
			{
				// For an event display step, the step's object id, when present, replaces the
				// document id so that the view shows that object.
				Document.ID filterId = scenarioItem.getObjectId();

				if (filterId != null)
					firstDocument.setId(filterId);
			}
			
			_sessions[position] = new Session(_clientContext, firstDocument, false);
		}
		
		if (documentsForSession.size() > 1)
		{
			// Index 0 is already the session's first document. Because addDocumentToSession makes
			// each added document current, the last restored document ends up current.
			for (int i = 1; i < documentsForSession.size(); i++)
			{
				Document doc = documentsForSession.get(i);
				
				// Extra restored documents go to the session just opened at position.
				addDocumentToSession(_sessions[position], doc);
			}		
		}
		
	}
	
	/**
	 * Sessions access this method to check whether it can be started 
	 * I.e. whether all necessary documents are completed 
	 * @param sessionPosition position of the session
	 * @return true if can be started (after canceling current), otherwise false
	 */
	public boolean isSessionEnabled(int sessionPosition)
	{
		// Without a script only the first (and only) position can be started.
		if (getScript() == null)
			return( sessionPosition == 0);

		if(!_fixedMoving)
			return true;
	
		// Example: steps 0 (required, not completed) and 1 (optional); isSessionEnabled(2) is
		// false unless step 0 is read-only, because only required, incomplete, editable earlier
		// steps block.
		for (int i = 0; i < sessionPosition; i++)
			if (getScript().actions().get(i).isRequired())
				if (!isSessionCompleted(i))
					if (!isSessionReadOnly(i))
						return false;
		return true;
	}
	
	public boolean isSessionReadOnly(int position)
	{
		// Positions outside the array count as read-only, while an unopened (null) slot inside it
		// does not.
		if (_isReadOnly)
			return true;
	
		Session[] sessArray = _sessions;
		if (sessArray == null ||
				(position < 0 || position >= sessArray.length))
			return true;
		
		Session sess = sessArray[position];
		
		return (sess != null && sess.isReadOnly());
	}
	
	public boolean isSessionCompleted(int sessionPosition)
	{
		// Local copy of the array reference; positions outside it are never completed.
		Session[] sessArray = _sessions;
		if (sessArray == null ||
			sessionPosition < 0 || sessionPosition >= sessArray.length)
		{
			return false;
		}
		
		if (!_fixedMoving)
			return true;
		
		// An open session that can already be saved counts as completed even if its flag was never
		// stored.
		if (_sessions[sessionPosition] != null && _sessions[sessionPosition].canSaveSession())
			return true;
		
		// Without a script a step counts as completed; otherwise the stored flag decides, and it
		// is false for a position never recorded.
		return getScript() == null || _scriptItemResults.get(sessionPosition);
	}
	
	/**
	 * Picks the source of a step's document in order: an existing document loaded for the client
	 * when the type has the load-existing attribute inside a script, then an auto-saved document
	 * of the type, then a new document.
	 */
	private Document createDocument(DocumentType documentType) {
		if (getScript() != null && documentType != null) {
			AttributeValue attributeValue = documentType.attributes().getFirstValue(Attributes.ID.ATTR_SCRIPT_LOAD_EXISTING_DOC);
			if (attributeValue != null && attributeValue.getBoolean()) {
				Document document = Documents.createDocument(documentType, _clientContext.person(), true);

				if (document != null) {
					return document;
				}
			}
		}

		int scriptId = _script != null ? _script.id() : -1;

		// The auto-save lookup uses script id -1 without a script and the current _position, not
		// the position being opened.
		Document document = Documents.getAutoSaveDocumentByType(documentType.id(), scriptId, _position);
		if (document != null) {
			return document;
		}

		return Documents.createDocument(documentType, _clientContext.person());
	}

	/**
	 * Needs a script; it is only reached from openSession, which reads the script's actions first.
	 */
	private ArrayList<Document> restoreDocuments(DocumentType type, int position)
	{
		return getScript().findInAutoSaveDocuments(type, position);
	}

	/**
	 * @return String - Returns the title of document
	 */
	public String getCurrentDocumentTitle()
	{
		// Example: on step index 1 of a 4-step script the title is "2/4 " followed by the type
		// name; without a script it is just the type name.
		StringBuilder result = new StringBuilder();
		
		if (getScript() != null)
		{
			result.append((_position + 1)).append("/");
			result.append(getScript().actions().size()).append(" ");
		}

		result.append(getSession().getCurrentDocument().type().name());
		
		return result.toString();
	}
	 
	/**
	 * @return Session  - Returns the current session
	 */
	public Session getSession()
	{
		return _sessions[_position];
	}
		
	
	/**
	 * 
	 * @return boolean - Returns TRUE if the next step is in existence, FALSE - otherwise
	 */
	
	public boolean hasNextStep()
	{
		// False without a script and on the last step.
		return (getScript() != null) && ( _position < _sessions.length - 1);
	}

	public boolean isDocumentRequired()
	{
		// Without a script the single document is always treated as required.
		return (getScript() == null) || getScript().actions().get(_position).isRequired();
	}
	
	public boolean isScriptSupported()
	{
		return (getScript() != null);
	}
	
	public final boolean canDeleteDocument(Document doc)
	{
		Session session =  getSession();
		if (session != null)
		{
			// A document at index 0 of the current session is never deletable here; any other
			// index goes on to the client context's permission check.
			if (session.findDocument(doc) != 0)
				return _clientContext.canDeleteDocument(doc);
		}
		return false;
	}
	
	public final boolean canEditDocument(Document doc)
	{
		// Balance and event views are never editable, whatever the client context allows.
		if (doc != null && (doc.isShowBalance() || doc.isShowEvent()))
			return false; 
		
		boolean res = true;
		
		try
		{
			// A missing client context, or a NotInRouteException from the check, makes the
			// document non-editable.
			res = (_clientContext != null && _clientContext.canEditDocument(doc));
		}
		catch (NotInRouteException e)
		{
			res = false;
		}
		
		return res;
	}
	

	/**
	 * Always returns true; the document joins the current session and becomes its current
	 * document.
	 */
	public boolean addNewDocument(Document doc) 
	{
		addDocumentToSession(getSession(), doc);
		
		return true;
	}
	
	/**
	 * The new document is initialised for the session and the edit is logged before its index is
	 * set as the session's current one.
	 */
	private void addDocumentToSession(Session session, Document doc)
	{
		int newDocPosition = session.addNewDocument(doc, Documents.alwaysCreateRecommended());
		
		doc.initForSession(session);
		
		logEditStartedCurrentDoc();
		
		session.setCurrentDocumentIndex(newDocPosition);
	}
	
	// Returns true if another document of the session became current
	public boolean deleteCurrentDocument() 
	{
		// The session returns the index that should become current, or -1, in which case the index
		// is left unchanged.
		int newCurrentDocPos = getSession().deleteCurrentDocument(true);
		
		if (newCurrentDocPos != -1)
		{
			getSession().setCurrentDocumentIndex(newCurrentDocPos);
			return true;
		}
		else
			return false;
	}

	public void gotoDocument(Document doc)
	{
		// Nothing happens when the document is not in the current session or is already current.
		int nextDocPos = getSession().findDocument(doc);
		
		if (nextDocPos != -1 &&
			nextDocPos != getSession().getCurrentDocumentIndex())
		{
			getSession().setCurrentDocumentIndex(nextDocPos);
			setNeedToRecreateActivity(true);
		}
		
		return;
	}
	
	/**
	 * Getting a flag to recreate actions out of its class (e.g., in the watching fragment header);
	 * is used if the fragment is re-created without having worked out the onChange.. 
	 * @return
	 */
	public boolean isNeedToRecreateActivity()
	{
		return _isNeedToRecreateActivity;
	}
	
	public void setNeedToRecreateActivity(boolean need)
	{
		_isNeedToRecreateActivity = need;
	}

	
	/**
	 * Creating an extra document needs the multi-document permission and a current step whose
	 * first document is a pricing document action without associated types.
	 */
	public final boolean canCreateDocument()
	{
		if (!_canCreateMultiDoc)
			return false;
		
		Document doc = getSession().first();
		DocumentType type = doc.type();
		
		// only document actions without associated documents
		if (!type.isDocumentAction() || !type.getAssociatedTypes().isEmpty())
			return false;
		
		return doc.isPricing();
	}

	public boolean isReadOnly()
	{
		return _isReadOnly;
	}

	public boolean isCurrentSessionReadOnly()
	{
		return isSessionReadOnly(_position);
	}

	/**
	 * Logs an edit entry for every document of the current session; a true argument marks each one
	 * read-only regardless of the document's own flag.
	 */
	void logEditStarted(boolean edit)
	{
		Session sess = getSession();
		
		for(Document doc : sess)
		{
			boolean isReadOnly = edit || doc.isReadOnly(); 
			
			ActionLog.logDocEdit(doc, doc.isNew(), isReadOnly, isScriptSupported());
		}
	}

	/**
	 * Logs only the current document of the current session, read-only when it cannot be edited or
	 * is itself read-only.
	 */
	void logEditStartedCurrentDoc()
	{
		Document doc = getSession().getCurrentDocument();
		boolean canEdit = canEditDocument(doc);
		boolean readOnly = !canEdit || doc.isReadOnly();
		
		ActionLog.logDocEdit(doc, doc.isNew(), readOnly, isScriptSupported());
	}

	/**
	 * Logs a cancel for every document of the current session with the manager-wide read-only
	 * flag.
	 */
	void logEditCancelled()
	{
		Session sess = getSession();
		
		for(Document doc : sess)
		{
			ActionLog.logDocCancel(doc, doc.isNew(), _isReadOnly, isScriptSupported());
		}
	}

	/**
	 * A document is logged as viewed when the whole manager is read-only, or when it is an
	 * existing document, outside a script, that cannot be edited; otherwise it is logged as an
	 * edit.
	 */
	void logViewStartedCurrentDoc()
	{
		Session sess = getSession();
		
		for(Document doc : sess)
		{	
			if (isReadOnly() || (!doc.isNew() && !isScriptSupported() && !canEditDocument(doc)))
			{
				ActionLog.logDocViewStarted(doc);
			}
			else
			{
				ActionLog.logDocEdit(doc, doc.isNew(), isReadOnly(), isScriptSupported());
			}
		}
	}
	
	/**
	 * Uses the same view test as logViewStartedCurrentDoc, so a close is logged only for documents
	 * that were logged as viewed.
	 */
	void logViewClosedCurrentDoc()
	{
		Session sess = getSession();
		
		for(Document doc : sess)
		{
			if (isReadOnly() || (!doc.isNew() && !isScriptSupported() && !canEditDocument(doc)))
			{
				ActionLog.logDocViewClosed(doc);
			}
		}
	}

	/**
	 * Counts documents, not sessions: the sizes of all open, non-empty sessions summed.
	 */
	@Override
	public final int size()
	{
		int count = 0;
		for (Session session : _sessions)
		{
			if (session != null && session.size() > 0)
			{
				count+=session.size();
			}
		}
		return count;
	}
	
	/**
	 * Returns the array length, including slots of steps that are not open yet.
	 */
	public final int getSessionsCount()
	{
		return _sessions.length;
	}
	
	@Override
	public final Iterator<Document> iterator()
	{
		return getSessionsDocuments().iterator();
	}

	/**
	 * Walks a snapshot list of the documents from the last step's last document back to the first;
	 * later changes to the sessions are not reflected, and remove is refused.
	 */
	@Override
	public final Iterator<Document> reverseIterator()
	{
		final List<Document> docs = getSessionsDocuments();

		return new Iterator<Document>()
		{
			private final ListIterator<Document> _it = docs.listIterator(docs.size());
			
			@Override
			public void remove()
			{
				throw new java.lang.UnsupportedOperationException();
			}
			
			@Override
			public Document next()
			{
				return _it.previous();
			}
			
			@Override
			public boolean hasNext()
			{
				return _it.hasPrevious();
			}
		};
	}
	
	// VisitExID распознавания, общий для документов, редактируемых вместе
	private String _recognitionExid;
	// документ сценария пропущен
	private boolean _skip;

	public String getRecognitionExid()
	{
		return _recognitionExid;
	}

	public void setRecognitionExid(String exid)
	{
		_recognitionExid = exid;
	}

	/**
	 * Текущий документ сессии - распознавание.
	 */
	public boolean isRecognition()
	{
		Session session = getSession();
		Document doc = session != null ? session.getCurrentDocument() : null;
		return doc != null && doc.type().isRecognition();
	}

	public boolean isSkip()
	{
		return _skip;
	}

	/**
	 * Builds a new list in step order, taking each open session's documents in that session's
	 * iteration order.
	 */
	public List<Document> getSessionsDocuments()
	{
		ArrayList<Document> docs = new ArrayList<Document>();

		for (Session session : _sessions)
		{
			if (session != null && session.size() > 0)
			{
				for(Document doc : session)
				{
					docs.add(doc);
				}
			}
		}
		
		return docs;
	}
	
	/**
	 * True when any open document has the given id or has it as its master document id.
	 */
	public boolean isDocumentEditing(Document.ID skipDocId)
	{
		for (Session session : _sessions)
		{
			if (session != null && session.size() > 0)
			{
				for(Document doc : session)
				{
					if (doc.getId().equals(skipDocId) 
							|| (doc.getMasterDocumentId() != null
							&& doc.getMasterDocumentId().equals(skipDocId)))
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	public void setInitialBundle(Bundle bundle)
	{
		_initialBundle = bundle;
	}
	
	/**
	 * False when either bundle is missing; otherwise BundleUtils decides equality.
	 */
	public boolean checkBundleIdentity(Bundle bundle)
	{
		if (_initialBundle == null || bundle == null)
			return false;
		
		return BundleUtils.equals(_initialBundle, bundle);
	}	

	public boolean isSessionRequired()
	{
		return (getScript() == null) || getScript().actions().get(_position).isRequired();
	} 

	/**
	 * Removes the document from the session it reports as its own, matched by reference among this
	 * manager's sessions.
	 */
	public void deleteDocument(Document doc)
	{
		for (Session s : _sessions)
		{
			if (s == doc.session())
				s.deleteDocument(doc, isScriptSupported());
		}
	}
	
	/**
	 * The index refers to the current session's document list.
	 */
	public void deleteDocument(int index)
	{
		Session s = getSession();
		
		s.deleteDocument(s.getDocumentAt(index), isScriptSupported());
	}
	
	/**
	 * With a script, the step's flag is stored and persisted before the session is reset; without
	 * a script only the cancel is logged.
	 */
	public void closeSessionWithoutSaving()
	{
		if (getScript() != null)
		{
			// a balance view step counts as completed even when closed without saving
			_scriptItemResults.put(_position, getSession().isBalanceView());
			saveSessionState();
			getSession().resetSession(false);
		}
		
		logEditCancelled();
	}
	
	/**
	 * A position inside the script jumps there; any other value advances one step when possible.
	 * The index option is written even when nothing changes, and the target step is opened with
	 * skipEmpty false so it always has a document. Example: on step 2 of 5, calling with -1 moves
	 * to step 3 and returns true. Needs a script.
	 */
	public boolean gotoNextSession(int position)
	{
		int prevPosition = _position;
		
		if(position >= 0 && position < getScript().actions().size())
			_position = position;
		else if (hasNextStep())
			_position++;
		
		Options.getInstance().set("LastRunScriptIndex", _position);
		
		if (prevPosition != _position)
		{
			Logger.info("SessionManager", "Switch to document on position %d", _position);
			openSession(_position, false);
			return true;
		}
		return false;
	}

	/**
	 * Opens every script step that is not open yet, so iterating the manager covers the documents
	 * of all steps. Without a script there is nothing more to open.
	 */
	public void ensureAllSessionsOpened()
	{
		if (getScript() == null)
			return;
		for (int i = 0; i < _sessions.length; i++)
			openSession(i, false);
	}

	/**
	 * Marks the current step completed and persists the flags before writing the current session's
	 * documents under the session's id.
	 */
	public void saveSession()
	{
		boolean saved = true;
		
		_scriptItemResults.put(_position, saved);
		saveSessionState();
		
		try {
			Session session = getSession();
			for (Document document : session) {
				PersistentFacade.getInstance().put(document,
						session.getDocumentSessionID());
			}
		}
		catch (ConcurrentModificationException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes only photo documents of the current session that were never saved.
	 */
	private void removePhotoAttachments()
	{
		for (Document document : getSession())
		{
			if (document.isNew() && document instanceof MerchendisingPhoto)
			{
				((MerchendisingPhoto)document).delete();
			}
		}		
	}

	/**
	 * Finishes editing, clears auto-saved documents, temp files and script state
	 */
	public void stopEditing()
	{
		// Close entries are logged before the auto-saved documents and temporary attachment and
		// event folders are dropped.
		logViewClosedCurrentDoc();
		
		PersistentFacade.getInstance().deleteDocumentsFromAutoSave();
		FileUtils.dropDir(PathManager.getAttachmentsTempPath());
		FileUtils.dropDir(PathManager.getEventsFilesTempPath());

		// Resetting these options leaves nothing for restoreSessionState to pick up the next time
		// a script starts.
		Options.getInstance().set("LastRunScript", -1);
		Options.getInstance().set("LastRunScriptResults", OptionValue.Empty);
		Options.getInstance().set("LastRunScriptIndex", OptionValue.Empty);

		ActiveEditTimeCounter.getInstance().clear();

		// Detaches this manager from Services, so it should not be used after this call.
		Services.setSessionManager(null);
	}

	/**
	 * Goes through the steps in order: each non-empty session is closed, and if it can be saved it
	 * is counted, optionally associated with a visit and written by Documents.updateSession. Event
	 * views save their event, and progress is reported for every non-empty session. count ==
	 * getMax() tells updateSession that this is the last saveable session, and isSessionSaved
	 * carries forward whether a print task was already created.
	 */
	public void saveAllSessions(@NonNull Context context, ProgressListener progressListener)
	{
		boolean isSessionSaved = false;
		int count = 0;
		for (int i = 0; i < _sessions.length; i++)
		{
			Session session = _sessions[i];
			if (session != null && session.size() > 0)
			{
				session.close();
				if (session.canSaveSession())
				{
					count++;
					
					if (_relatedVisit != null)
						_relatedVisit.findAndAssociate(session);

					// The print form is not allowed when the next saveable merchandising step
					// has the same calculated node number.
					boolean allowPrintForm = true;
					if (session.size() > 0)
					{
						Document doc = session.getDocumentAt(0);
						if (doc instanceof Merchandising)
						{
							AttributeValue nodeAttr = doc.getAttributes().getFirstValue(Attributes.ID.ATTR_CALCULATED_NODE_NUM);
							if (nodeAttr != null)
							{
								int nodenum = nodeAttr.getInteger();
								
								// Looks forward only to the first later saveable single-document
								// merchandising session that has a node number. Example: steps 0
								// and 2 both have node 3, so step 0 gets no print form, while step
								// 2 keeps it unless another matching step follows.
								for (int j = i + 1; j < _sessions.length; j++)
								{
									Session nextS = _sessions[j];
									if (nextS != null && nextS.size() == 1 && nextS.canSaveSession())
									{
										doc = nextS.getDocumentAt(0);
										if (doc instanceof Merchandising)
										{
											nodeAttr = doc.getAttributes().getFirstValue(Attributes.ID.ATTR_CALCULATED_NODE_NUM);
											if (nodeAttr != null)
											{
												allowPrintForm = nodenum != nodeAttr.getInteger();
												break;
											}
										}
									}
								}
							}
						}
					}
					
					boolean isPrintTaskCreated = Documents.updateSession(session, isScriptSupported(), 
							allowPrintForm, count == progressListener.getMax(), isSessionSaved);
					
					isSessionSaved = isSessionSaved || isPrintTaskCreated;
				}
				if (session.isEventView())
				{
					session.saveEvent(context);
				}
				
				progressListener.onProgress(count);
			}
		}
		
		// A single-run script is also stored with the client once all sessions are saved.
		if (isScriptSupported() && getScript().isSingle())
			PersistentFacade.getInstance().put(getScript(), getClient());
	}

	public Script getScript()
	{
		return _script;
	}

	/**
	 * Reads the stored flag only, without the open-session or free-moving rules of
	 * isSessionCompleted.
	 */
	public boolean isDocumentComplete(int position)
	{
		return _scriptItemResults.get(position);
	}

	public int  getCurrentDocumentIndex()
	{
		return _position;
	}

	public boolean isSavingAll()
	{
		return _isSavingAll;
	}

	public void setSavingAll(boolean savingAll)
	{
		_isSavingAll = savingAll;
	}

	/**
	 * Returns the first required step that is neither completed nor read-only, or -1 when none
	 * blocks, when there is no script, or when moving is free.
	 */
	public int canSaveAllSessions()
	{
		// check order
		if (getScript() == null || !_fixedMoving)
			return -1;

		for (int i = 0; i < _sessions.length; i++)
			if (getScript().actions().get(i).isRequired())
				if (!isSessionCompleted(i))
					if (!isSessionReadOnly(i))
						return i;

		return -1;
	}

	/**
	 * SparseBooleanArray keeps its keys in ascending order, so the string lists steps in ascending
	 * order.
	 */
	private void saveSessionState()
	{
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < _scriptItemResults.size(); i++)
		{
			int key = _scriptItemResults.keyAt(i);
			boolean value = _scriptItemResults.valueAt(i);
			
			if (builder.length() > 0)
				builder.append(DELIMITER_STEP);
			
			builder.append(key).append(DELIMITER_VALUE).append(value);
		}
		
		Options.getInstance().set("LastRunScriptResults", builder.toString());
	}
	
	/**
	 * Entries that do not split into exactly two parts, or whose key is not an integer, are
	 * skipped. Any value other than "true" (ignoring case) reads as false.
	 */
	private void restoreSessionState()
	{
		String scriptResults = Options.getInstance().get("LastRunScriptResults", "");
		
		if (!scriptResults.isEmpty())
		{
			String[] results = scriptResults.split(DELIMITER_STEP);
			for (String item : results)
			{
				String[] itemStates = item.split(DELIMITER_VALUE);
				if (itemStates.length != 2)
					continue;
				try {
					int key = Integer.parseInt(itemStates[0]);
					boolean value = Boolean.parseBoolean(itemStates[1]);
					// append suits the ascending key order that saveSessionState writes.
					_scriptItemResults.append(key, value);
				} catch (NumberFormatException e) {
				}
			}
		}
	}
	
	/**
	 * Sets the calculated knowledge node into all sessions in the current script
	 * @param calcNodeType
	 * @param calcNodeNum
	 */
	public void setCalculatedNodeInfoForScript(AttributeValue calcNodeType, AttributeValue calcNodeNum)
	{
		if (_script != null)
		{
			_calcTypePS = calcNodeType;
			
			int nextNodeNum = calcNodeNum.getInteger();
			
			for (int i = 0; i < _sessions.length; i++)
			{
				AttributeValue nodeNum = calcNodeNum.clone();
				nodeNum.setInteger(nextNodeNum + (i / _script.getOriginalSize()));
				if (_sessions[i] != null && _sessions[i].size() > 0)
					_sessions[i].setCalculatedNode(calcNodeType, nodeNum);
				_calculatedNodeNumSparse.put(i, nodeNum);
			}
		}
		else
		{
			for (Session session : _sessions)
				if (session != null && session.size() > 0)
					session.setCalculatedNode(calcNodeType, calcNodeNum);
		}
	}
	
	private void setCalculatedNodeForSession(int sessionPosition)
	{
		if (_sessions[sessionPosition] == null)
			return;

		for (int i = 0; i < sessionPosition; i++)
		{
			Session session = _sessions[i];
			if (session == null)
				continue;
			
			for (Document document : session)
			{
				DocumentAttributes attributes = document.getAttributes();

				AttributeKey nodeType = new AttributeKey(Attributes.ID.ATTR_CALCULATED_NODE_TYPE);
				AttributeValue nodeTypeValue = attributes.getValue(nodeType);
				AttributeKey nodeNum = new AttributeKey(Attributes.ID.ATTR_CALCULATED_NODE_NUM);
				AttributeValue nodeNumValue = attributes.getValue(nodeNum);
				
				if (nodeTypeValue != null && nodeNumValue != null)
				{
					_sessions[sessionPosition].setCalculatedNode(nodeTypeValue, nodeNumValue);
					return;					
				}
			}
		}
	}
	
	/**
	 * Sets the calculated node number into the sessions of the current script block
	 * @param calcNodeNum
	 */
	public void setCalculatedNodeNumForScript(AttributeValue calcNodeNum)
	{
		if (_script != null)
		{
			int lastDocStepStartIndex_ = (_position / _script.getOriginalSize()) * _script.getOriginalSize();
			
			for (int i = 0; i < _script.getOriginalSize(); i++)
			{
				if (_sessions[lastDocStepStartIndex_ + i] != null && _sessions[lastDocStepStartIndex_ + i].size() > 0)
					_sessions[lastDocStepStartIndex_ + i].setCalculatedNodeNum(calcNodeNum);
				_calculatedNodeNumSparse.put(lastDocStepStartIndex_ + i, calcNodeNum);
			}
		}
		else
		{
			for (Session session : _sessions)
				if (session != null && session.size() > 0)
					session.setCalculatedNodeNum(calcNodeNum);
		}
	}
	
	/**
	 * True when no document in an earlier step has both node type and node number attributes.
	 */
	public boolean isFirstDocWithCalculatedNode()
	{
		for (int i = 0; i < _position; i++)
		{
			Session session = _sessions[i];
			if (session == null)
				continue;
			
			for (Document document : session)
			{
				DocumentAttributes attributes = document.getAttributes();

				if (attributes.contains(Attributes.ID.ATTR_CALCULATED_NODE_TYPE) && attributes.contains(Attributes.ID.ATTR_CALCULATED_NODE_NUM))
					return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 
	 * @return String of detected errors or NULLish if all's OK
	 */
	public String getDocumentPropertiesError(Context context)
	{
		String error = null;
		StringBuilder message = new StringBuilder();
		
		try
		{
			validateDocumentProperties();
		}
		catch (SetException e)
		{
			List<BusinessLogicException> exceptions = e.getExceptions();
			
			String bullet = context.getString(R.string.bullet);
			
			for (BusinessLogicException ex : exceptions)
			{
				String exMessage = getExceptionMessage(context, ex);
				
				if (exMessage != null)
				{
					message.append(bullet).append(exMessage).append("\n");
				}
			}

			error = message.toString();
		}
		catch (BusinessLogicException e1)
		{
			error = getExceptionMessage(context, e1);
		}
		
		return error;
	}
	
	/**
	 * Rethrows the exception so the catch clauses sort it by type; the first matching clause wins,
	 * and an unmatched BusinessLogicException falls back to its class name.
	 */
	private static String getExceptionMessage(Context context, BusinessLogicException e1)
	{
		try
		{
			throw e1;
		}
		catch (NoLegalPersonException e)
		{
			return context.getString(R.string.legal_name); 
		}
		catch (NoPaymentTypeException e)
		{
			return context.getString(R.string.payment_type);
		}
		catch (NoPriceListException e)
		{
			return context.getString(R.string.price);
		}
		catch (NoShippingDateEndException e)
		{
			return context.getString(R.string.shipment_date_end);
		}
		catch (NoShippingDateException e)
		{
			return context.getString(R.string.shipment_date);
		}
		catch (NoVanWarehouseException ee)
		{
			return context.getString(R.string.MSG_VAN_WAREHOUSE_MISSING);
		}
		catch (PersonalTradeRestrictionException e)
		{
			return context.getString(R.string.MSG_ONLY_CASH_ALLOWED, 
				e.getDocument().getDocumentNumber().toString());
		}
		catch (OwnFirmMissingException e)
		{
			return context.getString(R.string.own_firm); 
		}
		catch (NoRequiredAttribute e)
		{
			// For a missing required attribute the attribute's short name is the message.
			return e.getDocumentAttribute().getShortName();
		}
		catch (BusinessLogicException e)
		{
			return e.getClass().getName();
		}
	}
	
	/**
	 * Collects constraint failures and recommended-amount failures into one SetException, so every
	 * problem is reported together rather than only the first.
	 */
	private void validateDocumentProperties() throws BusinessLogicException
	{
		if (isReadOnly())
			return;
		
		Document document = getSession().getCurrentDocument();
		SetException exception_ = null;
		
		IConstraint constraint = Constraints.validation(document);
		if (constraint != null)
		{
			try
			{
				constraint.check(document);
			}
			catch(SetException ex)
			{
				exception_ = ex;
			}
		}
		
		RecommendedAmounts recommendations = getSession().getCurrentRecommendedAmounts();
		ClientContext clientContext = getSession().getClientContext();
		// Recommendations are checked for new documents, and for existing recommended items
		// documents when the client cannot create recommended documents explicitly; the cast
		// expects such documents to be ItemsDocument instances.
		if (recommendations != null
				&& (document.isNew() ||
					(!clientContext.canExplicitlyCreateRecommendedDocuments()
							&& ((ItemsDocument) document).isRecommended()) ) )
		{
			try
			{
				recommendations.check(document);
			}
			catch (SetException e)
			{
				if (exception_ == null)
					exception_ = new SetException(new ArrayList<BusinessLogicException>());
				
				for (BusinessLogicException ee : e.getExceptions())
				{
					exception_.getExceptions().add(ee);
				}				
			}
		}
		
		if (exception_ != null)
			throw exception_;
	}
	
	public Person getClient()
	{
		return _clientContext.person();
	}
	
	public ReferenceVisitAssociator getRelatedVisit()
	{
		return _relatedVisit;
	}

	/**
	 * saveAllSessions compares getMax with its count of saveable sessions to detect the last one,
	 * and passes that count to onProgress.
	 */
	public interface ProgressListener
	{
		public int getMax();
		
		public void onProgress(int progress);
	}

	/**
	 * Each open session is closed and emptied, but the slots stay filled.
	 */
	public void clearSessions()
	{
		for(Session s : _sessions)
		{
			if (s != null)
			{
				s.close();
				s.removeDocuments();
			}
		}
		
		removePhotoAttachments();
	}
	
	public boolean canSaveSession()
	{
		// Without a script saving is always allowed; otherwise the current session decides.
		if (getScript() == null)
			return true;

		return _sessions[_position].canSaveSession();
	}
	
	public boolean isScriptFixedMoving()
	{
		return _fixedMoving;
	}
	
	/**
	 * Reads the reset-on-step-back flag from the type of the current step's first document; an
	 * unopened step or missing document gives false.
	 */
	public boolean isResetOnStepBack()
	{
		Session session = _sessions[_position];
		
		if (session == null)
			return false;
			
		Document doc = session.first();
		
		if (doc == null)
			return false;
		
		DocumentType type = doc.type();
		
		AttributeValue aValue = type.attributes().getFirstValue(Attributes.ID.ATTR_RESET_SCRIPT_ON_STEP_BACK);
		
		if (aValue != null && aValue.getBoolean())
			return true;

		return false;		
	}
	
	/**
	 * A missing or blank question gives null; otherwise the text is returned untrimmed, although
	 * the blank test trims it.
	 */
	public String getQuestionOnStepForward()
	{
		Session session = _sessions[_position];
		
		if (session == null)
			return null;
			
		Document doc = session.first();
		
		if (doc == null)
			return null;
		
		
		DocumentType type = doc.type();

		AttributeValue aValue = type.attributes().getFirstValue(Attributes.ID.ATTR_QUESTION_ON_STEP_FORWARD);

		if (aValue == null)
			return null;
		
		String question = aValue.getText().trim();
		
		if (question.length() == 0)
			return null;
		else
			return aValue.getText();
	}
	
	/**
	 * With a script, every flag becomes false, every session is closed and removed, and auto-saved
	 * documents are dropped both from storage and from the script before the flags are persisted.
	 * In the single-document mode slot 0 is still filled, so reopening position 0 returns at once.
	 */
	public void resetAllSessions()
	{
		logEditCancelled();
		
		if (getScript() != null)
		{
			int sessionsCount = _sessions.length;

			// mark all sessions as not valid and delete documents
			for (int i = 0; i < sessionsCount; i++)
			{
				_scriptItemResults.put(i, false);
				if (_sessions[i] != null)
				{
					_sessions[i].close();
					_sessions[i] = null;
				}
			}
			PersistentFacade.getInstance().deleteDocumentsFromAutoSave();
			getScript().setAutoSaveDocuments(new ArrayList<Document>());

			saveSessionState();
		}
		_position = 0;
		openSession(_position, false);
	}

	/**
	 * Compares only each session's current document, and returns the first one, in step order,
	 * whose type id matches.
	 */
	public Document findDocumentInScriptsByType(DocumentType type)
	{
		for (Session session : _sessions)
		{
			if (session != null)
			{
				Document doc = session.getCurrentDocument();

				if (doc != null)
				{
					if (doc.getType() == type.id())
						return doc;
				}
			}
		}
		return null;
	}
	
	public Session[] getSessions()
	{
		return _sessions;
	}
	
	/**
	 * True when a document type in the open sessions carries the linked-image attribute. The
	 * counter limits the scan: it drops per non-empty session and reaches -1 on the eleventh, so
	 * at most eleven non-empty sessions are inspected.
	 */
	public boolean isPS()
	{
		int count = 10;
		for (Session session : _sessions)
		{
			if (session != null && session.size() > 0)
			{
				count--;
				
				for (Document document : session)
				{
					if (document == null)
						continue;
					
					DocumentType type = document.type();
					
					if (type == null)
						continue;
					
					AttributeValue value = type.attributes().getFirstValue(Attributes.ID.ATTR_PS_LINKED_IMAGE);
					
					if (value != null)
					{
						return true;
					}
				}
				
				if (count < 0)
					return false;
			}
		}
		return false;
	}

	/**
	 * Without a script it reports 1; otherwise it counts non-empty sessions that can be saved.
	 */
	public int getSessionsNonEmptyCount()
	{
		if (getScript() == null)
			return 1;
		
		int count = 0;
		
		for (Session session : _sessions)
		{
			if (session != null && session.size() > 0 && session.canSaveSession())
			{
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Reads stored documents of one type and client within a date range and turns each row into a
	 * persistent PrevDocInfo, using columns 0 and 1 for the id, 2 for the node number and 3 for
	 * the type name.
	 */
	private class PrevDocsMapper extends QueryMapper
	{
		private DbOperation _dbo;
		private ArrayList<PrevDocInfo> _data;
		
		public PrevDocsMapper(int doctype, int clientId, Date dateStart, Date dateEnd)
		{
			_dbo = DbOperations.getDocumentsByCalcNodeNumber(doctype, clientId, dateStart, dateEnd);
			_data = new ArrayList<PrevDocInfo>();
		}
		
		public ArrayList<PrevDocInfo> getData()
		{
			return _data;
		}
		
		@Override
		protected DbOperation getQuery()
		{
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db)
		{
			// documents without attribute of calculation node are useless 
			if (cursor.isNull(2))
				return true;
			
			int aid = cursor.getInt(0);
			int fid = cursor.getInt(1);
			int calcNodeNum = cursor.getInt(2);
			String docName = cursor.getString(3);
			// Keeps the text after the last dot, e.g. a name "a.b.Shelf" with node 7 gives the
			// label "Shelf 7".
			docName = docName.substring(docName.lastIndexOf('.') + 1);

			Document.ID docId = new Document.ID(aid, fid);
			String desc = docName + " " + calcNodeNum;
			PrevDocInfo entry = new PrevDocInfo(true, docId, calcNodeNum, desc);
			
			_data.add(entry);
			
			return true;
		}
	}
	
	/**
	 * Makes copy items from previous node to current.
	 * Documents of the same type from the current visit.
	 */
	public boolean copyDataFromPreviousDoc(PrevDocInfo nodeInfo)
	{
		Document documentTarget = getSession().getCurrentDocument();
		Document documentSource = null;
		
		if (nodeInfo != null)
		{
			if (!nodeInfo.isPersistent() && _script != null)
			{
				documentSource = null;

				for (Session session : _sessions)
				{
					if (session == null || session.size() == 0)
						continue;

					boolean found = false;
					for (Document document : session)
					{
						if (document.getId().equals(nodeInfo.getDocID()))
						{
							found = true;
							documentSource = document;
							break;
						}
					}

					if (found)
						break;
				}
			}

			// A document not found among the open sessions is loaded by its id.
			if (documentSource == null)
				documentSource = Documents.createDocument(nodeInfo.getDocID());
			
		}
		else
		{
			int docType = documentTarget.getType();
			AttributeValue calcNodeNumValT = documentTarget.getAttributes().getFirstValue(Attributes.ID.ATTR_CALCULATED_NODE_NUM);

			// A target without a node number has no "previous" node to copy from.
			if (calcNodeNumValT == null || calcNodeNumValT.getText().length() == 0)
				return false;
			int currentNodeNum = calcNodeNumValT.getInteger();
			
			int prevNodeNum = 0;
			if (_script != null)
			{
				for (Session session : _sessions)
				{
					if (session == null)
						continue;
					
					for (Document document : session)
					{
						// Documents in state 4 are ignored. Example: target node 5 and script
						// documents with nodes 2, 4 and 6 give node 4 as the candidate.
						if (document.getState() != 4 && document.getType() == docType)
						{
							AttributeValue calcNodeNumVal = document.getAttributes().getFirstValue(Attributes.ID.ATTR_CALCULATED_NODE_NUM);
						
							if (calcNodeNumVal != null)
							{
								if (calcNodeNumVal.getInteger() < currentNodeNum 
										&& calcNodeNumVal.getInteger() > prevNodeNum)
								{
									prevNodeNum = calcNodeNumVal.getInteger();
									documentSource = document;
								}
							}
						}
					}
				}
			}
			
			int aid = documentTarget.getClient().id();
			Visit v = VisitController.getInstance().getStarted();
			
			// Without a started visit the window runs from Invalid.Time to now; a visit whose end
			// equals its start also ends the window at now.
			Date sDate = v == null ? Invalid.Time : v.getDateBegin();
			Date eDate = v == null ? sDate : v.getDateEnd();
			if (eDate.equals(sDate))
				eDate = DateUtils.now();
			
			ArrayList<Document.ID> ids = PersistentFacade.getInstance().getCollection(
					Document.ID.class,
					DbOperations.getPreviousDocumentByCalcNodeNumber(
						docType, currentNodeNum, aid, sDate, eDate));
	
			if (ids != null && ids.size() > 0)
			{
				Document prevNode = Documents.createDocument(ids.get(0));
				AttributeValue calcNodeNumVal = prevNode.getAttributes().getFirstValue(Attributes.ID.ATTR_CALCULATED_NODE_NUM);
				// A stored document replaces the script candidate only with a strictly higher node
				// number; with candidate 4, a stored node 3 is ignored.
				if (calcNodeNumVal != null && calcNodeNumVal.getInteger() > prevNodeNum)
				{
					prevNodeNum = calcNodeNumVal.getInteger();
					documentSource = prevNode;
				}
			}
		}
		
		if (documentSource == null)
			return false;
		
		int cntCurrNode = 0;
		
		if (documentSource instanceof ItemsDocument)
		{
			// items documents are not copied
			return false;
		}
		else if (documentSource instanceof Merchandising)
		{
			MerchendisingItemsCollection itemsSource = ((Merchandising) documentSource).getItems();
			// The target is cast as well, so it is expected to be a Merchandising document
			// whenever the source is one.
			MerchendisingItemsCollection itemsTarget = ((Merchandising) documentTarget).getItems();
			
			for(Map.Entry<ObjAttributeKey, AttributeValue> entry : itemsSource)
			{
				ObjAttributeKey key = entry.getKey();
				
				// Values already present in the target are never overwritten; only missing keys
				// are filled and counted.
				if (itemsTarget.getValue(key) == null)
				{
					itemsTarget.setValue(key, entry.getValue());
					cntCurrNode++;
				}
			}
			
			ru.pelraro.android.optimum.common.log.Logger.info(getClass().getSimpleName(), cntCurrNode
				+ " items was copied from previous document: " + documentSource.getId());
			
			return cntCurrNode > 0;
		}
		
		return false;
	}

	/**
	 * Script documents of the current type with a node number are listed from the last step back,
	 * all labelled with the type name of the first one found. Stored documents from the visit
	 * window follow in query order.
	 */
	public ArrayList<PrevDocInfo> getPreviousNodesToCopy()
	{
		ArrayList<PrevDocInfo> res = new ArrayList<PrevDocInfo>();
		
		Document doc = getSession().getCurrentDocument();

		int docType = doc.getType();

		int aid = doc.getClient().id();
		Visit v = VisitController.getInstance().getStarted();
		
		Date sDate = v == null ? Invalid.Time : v.getDateBegin();
		Date eDate = v == null ? sDate : v.getDateEnd();
		if (eDate.equals(sDate))
			eDate = DateUtils.now();

		PrevDocsMapper mapper_ = new PrevDocsMapper(docType, aid, sDate, eDate);
		
		String docName = null;

		if (_script != null)
		{
			for (int i = _sessions.length-1; i >= 0; i--)
			{
				Session session = _sessions[i];
				if (session == null)
					continue;

				for (Document document : session)
				{
					if (document.getState() != 4 && document.getType() == docType)
					{
						AttributeValue nodeNumVal = document.getAttributes().getFirstValue(Attributes.ID.ATTR_CALCULATED_NODE_NUM);
						if (nodeNumVal != null)
						{
							if (docName == null)
							{
								docName = document.type().name();
								docName = docName.substring(docName.lastIndexOf('.') + 1);
							}
							
							int calcNodeNum = nodeNumVal.getInteger();
							PrevDocInfo entry = new PrevDocInfo(false, document.getId(), calcNodeNum, docName
									+ " " + calcNodeNum);
							
							res.add(entry);
						}
					}
				}
			}
		}

		PersistentFacade.getInstance().execQuery(mapper_);
		
		res.addAll(mapper_.getData());
		
		return res;
	}
	
	/**
	 * Null when no node number was recorded for the current position.
	 */
	public AttributeValue getMaxCalculatedNode()
	{
		return _calculatedNodeNumSparse.get(_position);
	}

	public AttributeValue getCalcTypePS()
	{
		return _calcTypePS;
	}
	
	/**
	 * The first document found in step order that has a node number becomes the base for
	 * setCalculatedNodeInfoForScript; if none has one, nothing changes.
	 */
	public void reloadCalculatedNodeInfoForScript(AttributeValue calcTypePS)
	{
		for (int i = 0; i < _sessions.length; i++)
		{
			if (_sessions[i] != null && _sessions[i].size() > 0)
				for (Document document : _sessions[i])
				{
					AttributeValue calcNodeNum = document.getAttributes().getFirstValue(Attributes.ID.ATTR_CALCULATED_NODE_NUM);
					if (calcNodeNum != null)
					{
						setCalculatedNodeInfoForScript(calcTypePS, calcNodeNum);
						return;
					}			
				}
		}
	}
	
	/**
	 * With a script only the first step of each block may edit the number, e.g. positions 0, 3 and
	 * 6 for block size 3; without a script it is always editable.
	 */
	public boolean isCalculatedNodeNumCanEdit()
	{
		if (_script != null)
		{
			return ((_position % _script.getOriginalSize()) == 0);
		}
		else
			return true;
	}
	
}
