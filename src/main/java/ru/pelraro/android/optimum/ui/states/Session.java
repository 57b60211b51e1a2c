/*
 * Holds an ordered list of documents edited together in one session and tracks which one is
 * current. Each document is paired with an optional recommended-amounts helper. The constructors
 * and the add methods bind each document to this session and to the stored collection. The delete
 * methods unbind a document, detach it from the edit time counter and recompute the current index.
 * When the static common-shipping-date option is on, the current items document reports
 * shipping-date changes here, and they are copied to the other items documents.
 * setCurrentDocumentIndex notifies the Listener with the previously current document.
 */
package ru.pelraro.android.optimum.ui.states;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.ListIterator;

import ru.pelraro.android.optimum.logic.ActiveEditTimeCounter;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentNumber;
import ru.pelraro.android.optimum.logic.DocumentNumberManager;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentSessionID;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.IDocumentsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.recommended.RecommendedAmounts;
import ru.pelraro.android.optimum.logic.recommended.RecommendedAmountsFactory;

public class Session implements IDocumentsCollection,
                                 ItemsDocument.PropertyChangeListener {

    /**
     * Static, so it is shared by every session; it is set through setCommonShippingDate. It is
     * read only in setCurrentDocumentIndex and addNewDocument.
     */
    private static boolean optionCommonShippingDate = false;

    /**
     * Pairs a document with its recommended amounts. amounts is null when the document type cannot
     * be recommended, or when createRecommendedAmounts declines to build them.
     */
    private class DocData {
        public DocData(Document d, RecommendedAmounts a) {
            document = d;
            amounts = a;
        }
        public Document document;
        public RecommendedAmounts amounts;
    }
    private ArrayList<DocData> _documents;
    private String _sessionID;
    /**
     * Index into _documents. The delete methods can leave it at -1: deleteCurrentDocument does so
     * when the list becomes empty, and deleteDocument does so when the removed document was the
     * current one.
     */
    private int _current;
    /**
     * One-shot flag, consumed by needSetDefaultValuesForFirstDocument.
     */
    private boolean _needSetDefaultValuesForFirstDocument;
    private Listener _listener;
    private IDocumentsCollection _collection;

    public interface Listener {
        // current document changed
        void onCurrentDocumentChanged(Session session, Document oldDocument);
    }

    /**
     * Starts a session from one document, which becomes current at index 0. A new session ID is
     * generated from the document. setCurrentDocumentIndex is not called, so no listener is
     * registered for shipping dates here.
     */
    public Session(Document d, boolean forceRecommended) {
        _documents = new ArrayList<DocData>();
        _current = 0;

        d.setSession(this);
        RecommendedAmounts amounts = createRecommendedAmounts(d,
                forceRecommended);
        _documents.add(new DocData(d, amounts));

        ActiveEditTimeCounter.getInstance().attachDocument(d);
        _sessionID = DocumentNumberManager.getInstance().generateNewSessionId(d);
        // Defaults are requested only for a document that is new and was not restored.
        _needSetDefaultValuesForFirstDocument = d.isNew() && !d.isRestored();
    }

    /**
     * Rebuilds a session from a saved list and session ID. Amounts are built only when recommended
     * is true and the type allows it, and they reuse each document's own recommended flag. The
     * final setCurrentDocumentIndex throws if the list is empty or the index is out of range.
     */
    public Session(ArrayList<Document> list, int currentDocument, String sesionID, boolean recommended) {

        _needSetDefaultValuesForFirstDocument = false;

        _sessionID = sesionID;
        _documents = new ArrayList<DocData>();

        for (Document d : list) {
            d.setSession(this);

            RecommendedAmounts amounts = null;
            if (recommended) {
                if (d.type().canBeRecommended()) {
                    // The cast assumes that every type reporting canBeRecommended is an
                    // ItemsDocument.
                    final ItemsDocument itemsDoc = (ItemsDocument) d;
                    amounts = createRecommendedAmounts(d, itemsDoc.isRecommended());
                }
            }
            _documents.add(new DocData(d,amounts));

            ActiveEditTimeCounter.getInstance().attachDocument(d);
        }

        setCurrentDocumentIndex(currentDocument);
    }

    /**
     * Marks every existing amounts object for recalculation. Documents without amounts are
     * skipped.
     */
    public void recalcRecommendedAmount(boolean isRecommended) {
        for (DocData dd : _documents) {
            Document d = dd.document;

            if (d.type().canBeRecommended()) {
                if ( dd.amounts != null) {
                    dd.amounts.setRecalculate();
                }
            }
        }
    }

    /**
     * Releases each document from the edit time counter and drops its listeners. The documents
     * remain in the list.
     */
    public void close() {
        for (DocData dd : _documents) {
            Document d = dd.document;
            ActiveEditTimeCounter.getInstance().detachDocument(d);

            d.removeListeners();
        }
    }

    /**
     * The collection is stored so that later addNewDocumentInBackground calls can pass it on. It
     * is also applied to the documents already present.
     */
    public void setCollection(IDocumentsCollection collection) {
        _collection = collection;

        for (DocData dd : _documents) {
           dd.document.setCollection(collection);
        }
    }

    /**
     * Returns the previous listener so that the caller can put it back later.
     */
    public Listener setListener(Listener listener) {
        Listener previous = _listener;
        _listener = listener;
        return previous;
    }

    /**
     * Read-and-clear: after the first call this returns false.
     */
    public boolean needSetDefaultValuesForFirstDocument() {
        boolean v = _needSetDefaultValuesForFirstDocument;
        _needSetDefaultValuesForFirstDocument = false;
        return v;
    }

    public Document first() {
        return size() == 0 ? null : getDocumentAt(0);
    }

    /**
     * Iterates the documents in list order. Removal is rejected, so documents leave only through
     * the delete methods, which also detach them and fix _current.
     */
    @Override
    public Iterator<Document> iterator() {
        return new Iterator<Document>() {

            private Iterator<DocData> _it = _documents.iterator();

            @Override
            public boolean hasNext() {
                return _it.hasNext();
            }

            @Override
            public Document next() {
                return _it.next().document;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Starts the list iterator past the end and walks backwards; for three documents it yields
     * indices 2, 1 and 0.
     */
    @Override
    public Iterator<Document> reverseIterator() {
        return new Iterator<Document>() {

            private ListIterator<DocData> _it = _documents.listIterator(_documents.size());

            @Override
            public boolean hasNext() {
                return _it.hasPrevious();
            }

            @Override
            public Document next() {
                return _it.previous().document;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Matches by identity rather than equals, and returns -1 when the document is absent.
     */
    public int findDocument(Document document) {
        int count = _documents.size();
        for (int i = 0; i < count; ++i) {
            DocData dd = _documents.get(i);
            if (dd.document == document)
                return i;
        }

        return -1;
    }

    public String getSesionID() {
        return _sessionID;
    }
    @Override
    public  int size() {
        return _documents.size();
    }
    public Document getDocumentAt(int index) {
        return _documents.get(index).document;
    }

    public ArrayList<String> getDocumentsNumbers() {
        ArrayList<String> res = new ArrayList<String>();
        for (DocData d: _documents ) {
            DocumentNumber numb = d.document.getDocumentNumber();
            res.add(numb.toString());
        }
        return res;
    }

    public int getCurrentDocumentIndex() {
        return _current;
    }

    /**
     * The listener swap runs only when the option is on and the new current document is an
     * ItemsDocument. If the index does not change, the listener is removed and then added back on
     * the same document. The Listener is notified even when the index is unchanged.
     */
    public final void setCurrentDocumentIndex(int index) {
        if (index < 0 || index >= _documents.size())
            throw new IndexOutOfBoundsException();

        Document previous = getCurrentDocument();

        _current = index;

        Document current = getCurrentDocument();
        if (optionCommonShippingDate && current instanceof ItemsDocument) {
            previous.removeListener(this);
            current.addListener(this);
        }

        if (_listener != null) {
            _listener.onCurrentDocumentChanged(this, previous);
        }
    }

    public Document getCurrentDocument() {
        return _documents.get(_current).document;
    }

    public RecommendedAmounts getCurrentRecommendedAmounts() {
        return _documents.get(_current).amounts;
    }

    /**
     * Appends the document and makes it current by assigning _current directly. Because
     * setCurrentDocumentIndex is not called, the Listener is not notified and the shipping-date
     * listener does not move. With two documents already present, this returns 2.
     */
    public int addNewDocument(Document document, boolean recommended) {
        addNewDocumentInBackground(document, recommended);
        _current = _documents.size() - 1;
        
        ActiveEditTimeCounter atc = ActiveEditTimeCounter.getInstance();
        atc.attachDocument(document);

        boolean isItemsDocument = document instanceof ItemsDocument;
        // With the common shipping date option, a later items document copies both dates from the
        // first document when that one is an ItemsDocument too.
        if (optionCommonShippingDate && isItemsDocument && _current != 0
                && _documents.get(0).document instanceof ItemsDocument) {
            // Both the start and the end shipping date come from the document at index 0.
            final Date date = ((ItemsDocument) _documents.get(0).document).getShippingDate();
            ((ItemsDocument) document).setShippingDate(date);

            final Date dateEnd = ((ItemsDocument) _documents.get(0).document).getShippingDateEnd();
            ((ItemsDocument) document).setShippingDateEnd(dateEnd);
        }
        return _current;
    }

    /**
     * Binds the document and builds its amounts. It leaves _current and the edit time counter
     * untouched.
     */
    public void addNewDocumentInBackground(Document document, boolean recommended) {
        document.setSession(this);
        document.setCollection(_collection);

        RecommendedAmounts amounts = createRecommendedAmounts(document, recommended);
        _documents.add(new DocData(document, amounts));
    }

    // return new current index
    public int deleteDocument(Document document, boolean background) {
        // The current document is captured before removal so that its new index can be found after
        // the later entries shift. For A, B, C with C current, deleting A returns 1. findDocument
        // returns -1 for a document that is not in the list, and remove then throws.
        Document current = getCurrentDocument();

        int index = findDocument(document);

        DocData d = _documents.remove(index);
        ActiveEditTimeCounter.getInstance().detachDocument(d.document);

        // The stored copy is deleted only for a foreground delete of a document that is not new.
        if (!background && !d.document.isNew()) {
            Documents.deleteDocument(d.document);
        }

        DocumentNumberManager.getInstance().onDocumentRemoved(d.document);
        d.document.setSession(null);
        d.document.setCollection(null);

        _current = findDocument(current);

        return _current;
    }

    // return new current index
    public int deleteCurrentDocument(boolean background) {

        // After removal the index is clamped to the new last position. With three documents and
        // index 2 current, the result is 1. With index 0 current, the result stays 0, which now
        // points at the former second document. Deleting the only document returns -1.
        DocData d = _documents.remove(_current);
        ActiveEditTimeCounter.getInstance().detachDocument(d.document);

        if (!background && !d.document.isNew()) {
            Documents.deleteDocument(d.document);
        }

        DocumentNumberManager.getInstance().onDocumentRemoved(d.document);
        d.document.setSession(null);
        d.document.setCollection(null);


        if (_current > _documents.size() - 1)
            _current = _documents.size() - 1;

        return _current;
    }

    /**
     * For recommendable types, the document's recommended flag is set first. Amounts are built
     * when that flag is on or when the global always-show setting is true; otherwise the method
     * returns null. Other types are left untouched and get null.
     */
    private RecommendedAmounts createRecommendedAmounts(Document document,
            boolean recommended) {

        if (document.type().canBeRecommended()) {
    
            final ItemsDocument recDocument = (ItemsDocument) document;
            recDocument.setRecommended(recommended);
    
            final boolean alwaysShowRecommendedAmounts = Documents
                    .alwaysShowRecommendedAmounts();
    
            if (recDocument.isRecommended() || alwaysShowRecommendedAmounts) {
                return RecommendedAmountsFactory.create(recDocument);
            }
        }

        return null;
    }

    /**
     * Every document must be either accepted or unaccepted; an empty session cannot be saved.
     */
    public boolean canSaveSession() {
        for (DocData d : _documents) {
            if ( !(d.document.isAccepted() || d.document.isUnaccepted()) )
                return false;
        }
        return _documents.size() > 0;
    }

    /**
     * On a cancel action, every document gets state 4; an ok action changes nothing.
     */
    public void resetSession(boolean okAction) {
        if (!okAction) {
            for (DocData d : _documents) {
                d.document.setState(4);
            }
        }
    }

    /**
     * Returns an empty string when the index is past the end. A negative index reaches
     * ArrayList.get, which throws.
     */
    public String getDocumentNumber(int index) {
        if (_documents.size() > index) {
            final DocData doc = _documents.get(index);
            if (doc != null && doc.document != null)
                return doc.document.getDocumentNumber().toString();
        }
        
        return "";
    }

    public static void setCommonShippingDate(boolean option) {
        optionCommonShippingDate = option;
    }
    
    /**
     * Only the two shipping-date callbacks below act; the other listener methods do nothing.
     */
    @Override
    public void onChangeState(Document doc, int oldState, int newState) {
        // Empty
    }

    @Override
    public void onChangeJuridicalPerson(Document doc, Person juridical) {
        // Empty
    }

    @Override
    public void onChangeOwnFirm(Document doc, Person firm) {
        // Empty
    }

    @Override
    public void onChangeComment(Document doc, String comment) {
        // Empty
    }

    @Override
    public void onChangeAttribute(Document doc, AttributeKey key,
            AttributeValue value) {
        // Empty  
    }

    @Override
    public void onRemoveAttribute(Document doc, AttributeKey key, AttributeValue value) {
        // Empty
    }

    /**
     * Copies the changed document's start date to every other items document, but only when the
     * changed document's type uses shipping dates. The current document is skipped through an
     * equals comparison. The date is read from doc, not taken from the parameter.
     */
    @Override
    public void onChangeShippingDate(ItemsDocument doc, Date shippingDate) {
        for (DocData d : _documents) {
            final boolean isItemsDocument = d.document instanceof ItemsDocument;
            if (doc.type().isShippingDatesUses() && isItemsDocument) {
                boolean isCurrentDoc = ((ItemsDocument) d.document)
                        .equals((ItemsDocument) _documents.get(_current).document);
                if (!isCurrentDoc)
                    ((ItemsDocument) d.document).setShippingDate(doc.getShippingDate());
            }
        }
        
    }

    /**
     * Same propagation as onChangeShippingDate, but for the end date.
     */
    @Override
    public void onChangeShippingDateEnd(ItemsDocument doc, Date date) {
        for (DocData d : _documents) {
            final boolean isItemsDocument = d.document instanceof ItemsDocument;
            if (doc.type().isShippingDatesUses() && isItemsDocument) {
                boolean isCurrentDoc = ((ItemsDocument) d.document)
                        .equals((ItemsDocument) _documents.get(_current).document);
                if (!isCurrentDoc)
                    ((ItemsDocument) d.document).setShippingDateEnd(doc.getShippingDateEnd());
            }
        }
    }

    @Override
    public void onChangePriceList(ItemsDocument doc, int id) {
        // Empty
    }

    @Override
    public void onChangeStore(ItemsDocument doc, int id) {
        // Empty
    }

    @Override
    public void onChangePayment(ItemsDocument doc, int id) {
        // Empty
    }

    /**
     * Captures the session ID, the current index and the document count as they are at this
     * moment.
     */
    public DocumentSessionID getDocumentSessionID() {
        return new DocumentSessionID(_sessionID, _current, _documents.size());
    }
}
