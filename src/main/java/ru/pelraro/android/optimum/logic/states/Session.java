/*
 * Keeps an ordered list of documents edited together under one session id, pairs each with
 * optional recommended amounts, and tracks which one is current. Documents come in through the
 * constructors or addNewDocument, which link them to this session and to the shared collection.
 * They leave through deleteDocument or deleteCurrentDocument, which break those links and may
 * delete the stored record. Changing the current index notifies the Listener and clears the cached
 * editor; when the static common shipping date option is on, it also moves this session's property
 * listener to the new current items document, so its date edits spread to the others. The session
 * also caches per-view filter strings, one event and a lazily built sale actions manager.
 */
package ru.pelraro.android.optimum.logic.states;

import android.content.Context;
import android.util.SparseArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import ru.pelraro.android.optimum.logic.ActiveEditTimeCounter;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentNumberManager;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.EventOID;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.PromoProductsManager;
import ru.pelraro.android.optimum.logic.SaleActionsManager;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentSessionID;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.IDocumentsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraints;
import ru.pelraro.android.optimum.logic.docs.constraints.IConstraint;
import ru.pelraro.android.optimum.logic.document.IDocumentItemsEditor;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.Events;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;
import ru.pelraro.android.optimum.logic.recommended.RecommendedAmounts;
import ru.pelraro.android.optimum.logic.recommended.RecommendedAmountsFactory;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Serves both as a documents collection and as a property listener for items documents; of its
 * property callbacks, only the two shipping date ones do any work.
 */
public class Session implements IDocumentsCollection, ItemsDocument.PropertyChangeListener {

	/**
	 * Separator between the filter key and the filter view id.
	 * 
	 * @see #getDocumentFilterState(Context, int)
	 *      {@link #saveDocumentFilterState(Context)}
	 */
	protected static final String DOCUMENT_TYPE_DELIMITER = ":";

	/**
	 * The amounts are null when the type cannot be recommended, when the restoring constructor was
	 * told not to build them, or when createRecommendedAmounts decided against them.
	 */
	private class DocData {
		private Document _document;
		private RecommendedAmounts _amounts;

		public DocData(Document document, RecommendedAmounts recommendedAmounts) {
			_document = document;
			_amounts = recommendedAmounts;
		}

		public Document getDocument() {
			return _document;
		}

		public RecommendedAmounts getRecommendedAmounts() {
			return _amounts;
		}
	}

	/**
	 * setCurrentDocumentIndex calls this after the index has changed, passing the document that
	 * was current before; _listener is still null during construction, so the constructors never
	 * notify.
	 */
	public interface Listener {
		void onCurrentDocumentChanged(Session session,
				Document previousDocument);
	}

	private ArrayList<DocData> _documents;

	/**
	 * Index into _documents of the current document; the delete methods set it to -1 once the last
	 * document is gone, and the getters treat an empty list as having no current document.
	 */
	private int _current;

	private Listener _listener;

	private SaleActionsManager _actions;

	private IDocumentItemsEditor _editor;

	private IDocumentsCollection _collection;

	private String _sessionID;

	/**
	 * True only when the single-document constructor received a new, non-restored document;
	 * needSetDefaultValuesForFirstDocument reads it once and clears it.
	 */
	private boolean _needSetDefaultValuesForFirstDocument = false;

	/**
	 * Static, so one value is shared by every session; setCommonShippingDate changes it.
	 */
	private static boolean _optionCommonShippingDate = false;

	/**
	 * Serialized filter state keyed by filter view id, filled on demand from Options or through
	 * setDocumentFilterState.
	 */
	private final SparseArray<String> _filters;

	private final ClientContext _clientContext;

	private boolean _isPartialView = false;

	/**
	 * Built lazily by getEvent and dropped by resetSession.
	 */
	private Event _event;

	private boolean _isChanged = false;

	/**
	 * Starts a session holding one document under a freshly generated session id; the recommended
	 * flag goes straight to createRecommendedAmounts, which ignores it for types that cannot be
	 * recommended.
	 */
	public Session(ClientContext clientContext, Document document,
			boolean recommended) {

		_documents = new ArrayList<DocData>();
		_current = 0;

		document.setSession(this);

		RecommendedAmounts recommendedAmounts = createRecommendedAmounts(
				document, recommended);

		_documents.add(new DocData(document, recommendedAmounts));

		_sessionID = DocumentNumberManager.getInstance()
				.generateNewSessionId(document);

		_needSetDefaultValuesForFirstDocument = (document.isNew() && !document
				.isRestored());

		_filters = new SparseArray<String>();

		_clientContext = clientContext;

		// Running the index change once attaches the property listener to the first document when
		// the common shipping date option is on.
		setCurrentDocumentIndex(_current);
	}

	/**
	 * Rebuilds a session from existing documents under a known session id. Amounts are built only
	 * when recommended is true and the type allows it, and then each document's own recommended
	 * flag is used instead of the argument. index must lie within the list, so an empty list makes
	 * setCurrentDocumentIndex throw IndexOutOfBoundsException.
	 */
	public Session(ClientContext clientContext, ArrayList<Document> documents,
			int index, String sessionID, boolean recommended) {
		_sessionID = sessionID;

		_documents = new ArrayList<DocData>();

		_filters = new SparseArray<String>();
		_clientContext = clientContext;

		for (Document document : documents) {
			document.setSession(this);

			RecommendedAmounts recommendedAmounts = null;
			if (recommended && document.type().canBeRecommended())
				recommendedAmounts = createRecommendedAmounts(document,
						((ItemsDocument) document).isRecommended());
			document.initForSession(this);
			_documents.add(new DocData(document, recommendedAmounts));
		}

		setCurrentDocumentIndex(index);
	}

	/**
	 * Flags the amounts of each recommendable document for recalculation; documents that have no
	 * amounts are skipped.
	 */
	public void recalcRecommendedAmount(boolean forceRecalculate) {
		for (DocData data : _documents) {
			if (data.getDocument().type().canBeRecommended()
					&& data.getRecommendedAmounts() != null) {
				data.getRecommendedAmounts().setRecalculate();
			}
		}
	}

	public void setEditor(IDocumentItemsEditor editor) {
		_editor = editor;
	}

	public IDocumentItemsEditor getEditor() {
		return _editor;
	}

	public ClientContext getClientContext() {
		return _clientContext;
	}

	/**
	 * Created on the first call and reused afterwards.
	 */
	public SaleActionsManager getSaleActionsManager() {
		if (_actions == null)
			_actions = SaleActionsManager.create(this);
		return _actions;
	}

	/**
	 * Returns null when the current document is not an ItemsDocument, including when the session
	 * is empty.
	 */
	public PromoProductsManager getPromoManager() {
		Document document = getCurrentDocument();
		if (document instanceof ItemsDocument) {
			return ((ItemsDocument) document).getPromoProductsManager();
		}
		return null;
	}

	/**
	 * Detaches every document from the edit time counter and removes its listeners, but the
	 * documents stay in the list.
	 */
	public void close() {
		for (DocData data : _documents) {
			Document document = data.getDocument();

			ActiveEditTimeCounter.getInstance().detachDocument(document);
			document.removeListeners();
		}
	}

	/**
	 * The collection is also kept in _collection, so documents added later through
	 * addNewDocumentInBackground get it too.
	 */
	public void setCollection(IDocumentsCollection collection) {
		_collection = collection;
		for (DocData data : _documents) {
			data.getDocument().setCollection(collection);
		}
	}

	/**
	 * Returns the listener it replaced, so the caller can put it back later.
	 */
	public Listener setListener(Listener listener) {
		Listener oldListener = _listener;
		_listener = listener;
		return oldListener;
	}

	/**
	 * A one-shot flag: the first call returns the stored value and every later call returns false.
	 */
	public boolean needSetDefaultValuesForFirstDocument() {
		boolean result = _needSetDefaultValuesForFirstDocument;
		_needSetDefaultValuesForFirstDocument = false;
		return result;
	}

	public Document first() {
		return size() == 0 ? null : getDocumentAt(0);
	}

	@Override
	public Iterator<Document> iterator() {
		return new Iterator<Document>() {
			private Iterator<DocData> _it = _documents.iterator();

			public boolean hasNext() {
				return _it.hasNext();
			}

			public Document next() {
				return _it.next().getDocument();
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	public Iterator<Document> reverseIterator() {
		return new Iterator<Document>() {
			private ListIterator<DocData> _it = _documents
					.listIterator(_documents.size());

			public boolean hasNext() {
				return _it.hasPrevious();
			}

			public Document next() {
				return _it.previous().getDocument();
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * Matches by identity (==) rather than equals and returns -1 when the document is absent.
	 */
	public int findDocument(Document document) {
		for (int i = 0, count = _documents.size(); i < count; i++) {
			if (_documents.get(i).getDocument() == document)
				return i;
		}
		return -1;
	}

	public String getSesionID() {
		return _sessionID;
	}

	public int size() {
		return _documents.size();
	}

	public Document getDocumentAt(int i) {
		return _documents.get(i).getDocument();
	}

	public ArrayList<String> getDocumentsNumbers() {
		ArrayList<String> documentsNumbers = new ArrayList<String>();
		for (DocData data : _documents) {
			documentsNumbers.add(data.getDocument().getDocumentNumber()
					.toString());
		}
		return documentsNumbers;
	}

	public int getCurrentDocumentIndex() {
		return _current;
	}

	/**
	 * Rejects any index outside 0..size-1, so it always throws on an empty session. The listener
	 * moves only when the option is on and the new current document is an ItemsDocument; otherwise
	 * the previous document keeps it. After the call, getEditor returns null until a new editor is
	 * set.
	 */
	public final void setCurrentDocumentIndex(int index) {
		if (index < 0 || index >= _documents.size())
			throw new IndexOutOfBoundsException();

		Document previousDocument = getCurrentDocument();

		_current = index;

		Document currentDocument = getCurrentDocument();

		if (_optionCommonShippingDate
				&& currentDocument instanceof ItemsDocument) {
			previousDocument.removeListener(this);
			currentDocument.addListener(this);
		}

		if (_listener != null)
			_listener.onCurrentDocumentChanged(this, previousDocument);

		_editor = null;
	}

	/**
	 * Checking for an empty list first covers the case where _current is -1 after the last
	 * document was deleted.
	 */
	public Document getCurrentDocument() {
		return _documents.size() == 0 ? null : _documents.get(_current)
				.getDocument();
	}

	public RecommendedAmounts getCurrentRecommendedAmounts() {
		return _documents.size() == 0 ? null : _documents.get(_current)
				.getRecommendedAmounts();
	}

	/**
	 * Appends the document and makes it current by setting _current directly, so the Listener is
	 * not notified and the property listener does not move. With two documents already present,
	 * the new one gets index 2, which is returned.
	 */
	public int addNewDocument(Document document, boolean recommended) {
		addNewDocumentInBackground(document, recommended);

		_current = _documents.size() - 1;

		ActiveEditTimeCounter.getInstance().attachDocument(document);

		boolean isItems = document instanceof ItemsDocument;
		// Later items documents take their shipping dates from the first document when that one is
		// an ItemsDocument too.
		if (_optionCommonShippingDate && isItems && _current != 0
				&& _documents.get(0).getDocument() instanceof ItemsDocument) {
			((ItemsDocument) document).setShippingDate(((ItemsDocument) _documents
					.get(0).getDocument()).getShippingDate());
			((ItemsDocument) document).setShippingDateEnd(((ItemsDocument) _documents
					.get(0).getDocument()).getShippingDateEnd());
		}
		_editor = null;
		return _current;
	}

	/**
	 * Appends the document without changing the current index and without attaching it to the edit
	 * time counter.
	 */
	public void addNewDocumentInBackground(final Document document,
			final boolean recommended) {
		Logger.info(
				"SessionManager",
				"Add new document to session. Document docId=%d, masterFid=%d, docTypeId=%d",
				document.getId().id(), document.getId().agentId(),
				document.getType());
		document.setSession(this);
		document.setCollection(_collection);
		RecommendedAmounts recommendedAmounts = createRecommendedAmounts(
				document, recommended);
		_documents.add(new DocData(document, recommendedAmounts));
	}

	/**
	 * Keeps the same document current when another one is removed. If the removed document was the
	 * current one, the document now at its position, or else the last one, becomes current.
	 */
	public int deleteDocument(Document document, boolean saveDocument) {
		// The document must be in the session, since an index of -1 makes remove throw. Example
		// with A, B, C and B current: deleting A leaves B at index 0, so _current becomes 0;
		// deleting B gives -1 from findDocument, so _current = min(1, 1) = 1, which is C.
		Document saved = getCurrentDocument();
		int index = findDocument(document);
		removeFromSession(index, saveDocument);
		_current = findDocument(saved);
		if (_current < 0)
			_current = Math.min(index, _documents.size() - 1);
		return _current;
	}

	/**
	 * The index stays the same and now points at the next document, or is clamped to the last one:
	 * with three documents and _current 2, the size drops to 2 and _current becomes 1; removing
	 * the only document leaves -1.
	 */
	public int deleteCurrentDocument(boolean saveDocument) {
		removeFromSession(_current, saveDocument);
		if (_current > _documents.size() - 1)
			_current = _documents.size() - 1;
		_editor = null;
		return _current;
	}

	/**
	 * With saveDocument false, only documents that are not new are deleted from storage. Clearing
	 * the session and collection links at the end stops the removed document from pointing back at
	 * this session.
	 */
	private void removeFromSession(int index, boolean saveDocument) {
		Document document = _documents.remove(index).getDocument();

		Logger.info(
				"SessionManager",
				"Delete document from session. Document docId=%d, masterFid=%d, docTypeId=%d",
				document.getId().id(), document.getId().agentId(),
				document.getType());

		ActiveEditTimeCounter.getInstance().detachDocument(document);

		if (!saveDocument && !document.isNew()) {
			Documents.deleteDocument(document);
		}

		DocumentNumberManager.getInstance().onDocumentRemoved(document);

		document.setSession(null);
		document.setCollection(null);
	}

	/**
	 * Only recommendable types are handled, and they are cast to ItemsDocument. The flag is
	 * recorded on the document, and amounts are built when the document is recommended or the
	 * global setting always shows them. The factory may return null, and amounts for a new
	 * document are flagged for recalculation.
	 */
	private RecommendedAmounts createRecommendedAmounts(Document document,
			boolean recommended) {
		RecommendedAmounts result = null;

		if (document.type().canBeRecommended()) {
			ItemsDocument items = (ItemsDocument) document;

			items.setRecommended(recommended);

			if (items.isRecommended() || Documents.alwaysShowRecommendedAmounts()) {
				result = RecommendedAmountsFactory.create(items);

				if (items.isNew()) {
					if (result != null)
						result.setRecalculate();
				}
			}
		}

		return result;
	}
	
	
	/**
	 * Checks conditions in order to save session:
	 *  <br/>&nbsp&nbsp -- session must contain action documents
	 *  <br/>&nbsp&nbsp -- all session documents must be in "accepted" or "unaccepted" state
	 * @return true if session could be saved
	 */
	public boolean canSaveSession(){
		// Returns false at the first document that is not an action or is neither accepted nor
		// unaccepted; an empty session also gives false.
		for (DocData data : _documents){
			if (!data.getDocument().type().isDocumentAction())
				return false;
			else
				if (!data.getDocument().isAccepted() && !data.getDocument().isUnaccepted())
					return false;
		}
		return (_documents.size() > 0? true : false);
	}

	/**
	 * Compares the type id of the first document with the fixed id 227; an empty session gives
	 * false.
	 */
	public boolean isBalanceView() {
		return _documents.size() != 0
				? (_documents.get(0).getDocument().type().id() == 227)
				: false;
	}

	/**
	 * Decided by the first document alone; an empty session gives false.
	 */
	public boolean isEventView() {
		return _documents.size() != 0
			? _documents.get(0).getDocument().isShowEvent() : false;
	}

	/**
	 * Like isEventView, only the first document counts.
	 */
	public boolean isEventEditing() {
		return _documents.size() != 0
				? _documents.get(0).getDocument().isEventEditing()
				: false;
	}

	/**
	 * When not read-only, every action document is set to state 4. The cached event is always
	 * dropped, so the next getEvent rebuilds it.
	 */
	public void resetSession(boolean readOnly) {
		if (!readOnly) {
			for (DocData data : _documents) {
				if (data.getDocument().type().isDocumentAction()) {
					data.getDocument().setState(4);
				}
			}
		}

		_event = null;
	}

	/**
	 * Positions at or beyond the size give an empty string instead of throwing.
	 */
	public String getDocumentNumber(int position) {
		if (_documents.size() > position) {
			DocData data = _documents.get(position);
			if (data != null) {
				final Document document = data.getDocument();
				if (document != null) {
					return document.getDocumentNumber().toString();
				}
			}
		}
		return "";
	}

	/**
	 * Affects every session, but only listener moves made after this call follow the new value.
	 */
	public static void setCommonShippingDate(boolean value) {
		_optionCommonShippingDate = value;
	}

	/**
	 * This and the following empty callbacks are required by the listener interface and ignore
	 * their events.
	 */
	public void onChangeOwnFirm(Document document, Person prevOwnFirm) {
	}

	public void onChangeJuridicalPerson(Document document,
			Person prevJuridicalPerson) {
	}

	public void onChangeState(Document document, int prevState, int newState) {
	}

	public void onChangePayment(ItemsDocument document, int prevPayment) {
	}

	public void onChangeComment(Document document, String prevComment) {
	}

	public void onChangeAttribute(Document document, AttributeKey key,
			AttributeValue prevValue) {
	}

	public void onChangeStore(ItemsDocument document, int prevStoreId) {
	}

	public void onChangePriceList(ItemsDocument document, int prevPriceListId) {
	}

	/**
	 * Copies the changed date to every other document. Only entries that are ItemsDocument are
	 * updated.
	 */
	public void onChangeShippingDate(ItemsDocument document, Date prevDate) {
		// The source document's type decides whether any date is copied. Each document equal to
		// the current one is skipped, and the rest receive the source's date.
		for (DocData data : _documents) {
			boolean isItems = data.getDocument() instanceof ItemsDocument;
			if (document.type().isShippingDatesUses() && isItems) {
				ItemsDocument doc = (ItemsDocument) data.getDocument();
				if (doc
						.equals(_documents.get(_current).getDocument()) == false) {
					doc.setShippingDate(document.getShippingDate());
				}
			}
		}
	}

	/**
	 * Same rules as onChangeShippingDate, applied to the end date.
	 */
	public void onChangeShippingDateEnd(ItemsDocument document, Date prevDate) {
		for (DocData data : _documents) {
			boolean isItems = data.getDocument() instanceof ItemsDocument;
			if (document.type().isShippingDatesUses() && isItems) {
				ItemsDocument doc = (ItemsDocument) data.getDocument();
				if (doc
						.equals(_documents.get(_current).getDocument()) == false) {
					doc.setShippingDateEnd(document.getShippingDateEnd());
				}
			}
		}
	}

	/**
	 * Gives a snapshot of the session id, the current index and the document count.
	 */
	public DocumentSessionID getDocumentSessionID() {
		return new DocumentSessionID(_sessionID, _current, _documents.size());
	}

	/**
	 * Gets state of filter of document contents for document with specific
	 * type. Save state depends of settings. If not, returns empty filter state.
	 * 
	 * @param filterViewId
	 *            filter identificator
	 * @return Filter contents serialized to string
	 */
	public String getDocumentFilterState(Context context, int filterViewId) {
		// Returns the cached string when there is one. Otherwise, if filter saving is enabled, it
		// reads Options under a key such as "DocumentContentFilter:5" for view 5, defaulting to
		// "", and caches the result. If saving is disabled it returns "" without caching, so
		// enabling the setting later still loads the stored value.
		String serializedItems = _filters.get(filterViewId);
		if (null == serializedItems) {
			final SettingsManager settingm = new SettingsManager(context);
			if (settingm.isDocumentFilterSaving()) {
				final String filterKey = "DocumentContentFilter"
						+ DOCUMENT_TYPE_DELIMITER + filterViewId;
				serializedItems = Options.getInstance().get(filterKey, "");
				_filters.put(filterViewId, serializedItems);
			}
			else {
				return "";
			}
		}
		return serializedItems;
	}

	/**
	 * Changes only the in-memory cache; saveDocumentFilterState writes it to Options.
	 */
	public void setDocumentFilterState(int key, String value) {
		_filters.put(key, value);
	}

	/**
	 * Saves state of all document content filters to preferences for future
	 * use.
	 */
	public void saveDocumentFilterState(Context context) {
		// Every key is already cached, so getDocumentFilterState returns the cached string and the
		// loop writes each one back under its DocumentContentFilter key.
		for (int i = 0, count = _filters.size(); i < count; i++) {
			Integer key = _filters.keyAt(i);
			if (null != key) {
				final String filterKey = "DocumentContentFilter"
						+ DOCUMENT_TYPE_DELIMITER + key;
				final String filterValue = getDocumentFilterState(context, key);
				Options.getInstance().set(filterKey, filterValue);
			}
		}
	}

	/**
	 * Counts the active sale action rules, then subtracts one for each SaleAction document whose
	 * rule is among them. Example: three active rules with two covering documents leave 1, which
	 * gives false. Two documents with the same rule subtract twice. With no manager or no list the
	 * count stays 0, which gives true.
	 */
	public boolean checkForAbsentSaleActions() {

		int count = 0;

		SaleActionsManager manager = getSaleActionsManager();
		if (manager != null) {
			List list = getSaleActionsManager()
					.getActiveSaleActions();

			if (list != null) {
				count = list.size();

				for (Document document : this) {
					if (document instanceof SaleAction) {
						if (list.contains(((SaleAction) document).rule())) {
							count--;
						}
					}
				}
			}
		}

		return count == 0;
	}

	/**
	 * Built once from the document current at the first call and then kept, even if the current
	 * document changes, until resetSession. A zero id or agent id creates a new event for the
	 * client's person; otherwise the event stored under that pair is loaded. It needs a current
	 * document to exist.
	 */
	public Event getEvent() {
		if (_event == null){

			Document document = getCurrentDocument();
	
			Document.ID docID = document.getId();
	
			if (docID.id() == 0 || docID.agentId() == 0){
				_event = Events.createEvent(_clientContext.person());
			}
			else {
				_event = Events.getEvent(new EventOID(docID.id(), docID
					.agentId()));
			}
		}
		
		return _event;
	}

	/**
	 * Does nothing if no event was ever built; an IOException is logged and not rethrown.
	 */
	public void saveEvent(Context context){
		if (_event == null)
			return;
		
		try{
			Events.updateEvent(_event, context);
		}catch (IOException exc) {

			Logger.warn("Session",
					"Couldn't save event in script: %s"+exc.getMessage());
			exc.printStackTrace();
		}
	}
	
	/**
	 * Builds the event first through getEvent if it does not exist yet.
	 */
	public boolean canSaveEvent() throws BusinessLogicException{
		return Events.canSave(getEvent());
	}

	public boolean isPartialView() {
		return _isPartialView;
	}

	public void setPartialView(boolean active) {
		_isPartialView = active;
	}

	/**
	 * Returns false for an empty session or a type without product parts, and also when no product
	 * parts exist.
	 */
	public boolean canToggleViewMode() {
		DocumentType type = null;
		Document document = getCurrentDocument();

		if (document != null) {
			type = document.type();
		}

		return type != null && type.isProductPartsUses()
				&& Products.isProductPartsExists();
	}
	
	/**
	 * Fails when the type's constraint throws. The recommended amounts check runs only if amounts
	 * exist and the document is new, or if the client cannot explicitly create recommended
	 * documents and this one is recommended. Amounts exist only for recommendable documents, so
	 * the ItemsDocument cast matches how they were created.
	 */
	public boolean validateCurrentDocumentProperties()
	{
		Document currentDocument = getCurrentDocument();
		RecommendedAmounts recommendedAmounts = getCurrentRecommendedAmounts();
		ClientContext context = getClientContext();
		
		IConstraint documentValidator = Constraints.validation(currentDocument);
		
		if (documentValidator != null)
		{
			try {
				documentValidator.check(currentDocument);
			} catch (BusinessLogicException e) {
				return false;
			}
		}
		
		if (recommendedAmounts != null && (currentDocument.isNew()
				|| (!context.canExplicitlyCreateRecommendedDocuments() 
					&& ((ItemsDocument)currentDocument).isRecommended())))
		{
			try {
				recommendedAmounts.check(currentDocument);
			} catch (BusinessLogicException e) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Fills each attribute only on documents where it is missing; a null value for a missing
	 * attribute leads to remove.
	 */
	public void setCalculatedNode(AttributeValue nodeValue, AttributeValue nodeNumValue) {
		for (Document document : this) {
			DocumentAttributes attributes = document.getAttributes();

			if (attributes.getFirstValue(Attributes.ID.ATTR_CALCULATED_NODE_TYPE) == null) {
				setAttributeValue(document, Attributes.ID.ATTR_CALCULATED_NODE_TYPE, nodeValue);
			}

			if (attributes.getFirstValue(Attributes.ID.ATTR_CALCULATED_NODE_NUM) == null) {
				setAttributeValue(document, Attributes.ID.ATTR_CALCULATED_NODE_NUM, nodeNumValue);
			}
		}
	}

	/**
	 * Overwrites the node number on every document, and a null value removes it everywhere.
	 */
	public void setCalculatedNodeNum(AttributeValue value) {
		for (Document document : this) {
			setAttributeValue(document, Attributes.ID.ATTR_CALCULATED_NODE_NUM, value);
		}
	}
	
	/**
	 * A null value removes the key instead of storing null.
	 */
	private void setAttributeValue(Document document, int attributeId, AttributeValue value) {
		DocumentAttributes attributes = document.getAttributes();
		AttributeKey key = new AttributeKey(attributeId);

		if (value == null) {
			attributes.remove(key);
		} else {
			attributes.setValue(key, value);
		}
	}
	
	
	/**
	 * Clears the list without detaching documents or resetting _current, so getCurrentDocument
	 * then returns null.
	 */
	public void removeDocuments(){
		_documents.clear();
	}

	public boolean isChanged() {
		return _isChanged;
	}

	/**
	 * Nothing in this class resets the flag, so once set it stays true.
	 */
	public void setChanged() {
		_isChanged = true;
	}

	//returns TRUE if current document in Session is read only after security checks
	public boolean isReadOnly(){
		// A balance view is always read-only. With no client context, or when the permission check
		// throws, the result is false, so the document is editable.
		if (isBalanceView())
			return true;
		try{
			return !(_clientContext == null ? false : _clientContext.canEditDocument(getCurrentDocument(), this));
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}	
	}
}
