/*
 * Presents the documents of several editing sessions as one collection and answers whether
 * documents may be created, edited or deleted. Iteration, size and the editing check walk every
 * non-null session in array order. Permissions combine the current session from getSession with
 * the person context, and logging reports each document of the current session. Subclasses supply
 * the current session and the document type of the current action.
 */
package ru.pelraro.android.optimum.ui.states;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import ru.pelraro.android.optimum.common.ActionLog;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.IPersonContext;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.IDocumentsCollection;
import ru.pelraro.android.optimum.logic.exception.NotInRouteException;
import ru.pelraro.android.optimum.lua.LuaSessionAcceptSequence;

/**
 * Класс AbstractEditingManager. Представление текущих документов.
 */
public abstract class AbstractEditingManager implements
		IDocumentsCollection,
		IEditingManager {
	
	/**
	 * Сессии.
	 */
	final Session[] _sessions;
	/**
	 * FSM.
	 */
	final FSMachine _fsm;
	/**
	 * Контекст данных.
	 */
	final IPersonContext _clientContext;
	/**
	 * LUA сценарий.
	 */
	LuaSessionAcceptSequence _sequence;
	/**
	 * Static, so enabling multi-document creation affects every manager instance.
	 */
	private static boolean createMultiDoc = false;

	/**
	 * Включает/отключает поддержкку мультидокументальности.
	 * 
	 * @param value
	 *            значение
	 * 
	 */
	public static void enableMultiDocuments(boolean value) {
		createMultiDoc = value;
	}

	/**
	 * Конструктор.
	 * 
	 * @param fsm
	 *            FSM
	 * @param clientContext
	 *            Контекст данных.
	 * @param sessions
	 *            Сессии.
	 * 
	 */
	AbstractEditingManager(FSMachine fsm, IPersonContext clientContext,
			Session[] sessions) {
		_fsm = fsm;
		_clientContext = clientContext;
		_sessions = sessions;
	}

	public final boolean canDeleteDocument(Document document) {
		boolean result = false;
		Session session = getSession();
		if (session != null) {
			// Only the document at index 0, the main one, is refused here; every other index is
			// left to the person context to decide.
			int index = session.findDocument(document);
			// документ не является главным
			if (index != 0) {
				result = _clientContext.canDeleteDocument(document);
			}
		}

		return result;
	}

	public final boolean canEditDocument(Document document) {
		boolean result = false;
		try {
			// A document outside the route counts as not editable rather than raising an error.
			result = _clientContext.canEditDocument(document);
		} catch (NotInRouteException ignored) {
		}

		return result;
	}

	@Override
	public final boolean canCreateDocument() {
		if (createMultiDoc) {
			final Session session = getSession();
			if (session != null) {
				// Must not be null once a session exists, because it is dereferenced directly.
				final DocumentType type = getCurrentActionDocumentType();
				if (type.isDocumentAction()
						&& type.getAssociatedTypes().isEmpty()) {
					// Creation is allowed only for a document action with no associated types, and
					// only when the session's first document is a pricing one.
					return session.first().isPricing();
				}
			}
		}
		return false;
	}

	/**
	 * Возвращает все документы сессий.
	 * 
	 * @return документы
	 */
	List<Document> getSessionsDocuments() {

		// Builds a fresh list, so iterators made from it do not see later changes to the sessions.
		ArrayList<Document> list = new ArrayList<Document>();
		for (Session s : _sessions) {
			if (s != null) {
				for (Document doc : s) {
					list.add(doc);
				}
			}
		}
		return list;
	}

	abstract DocumentType getCurrentActionDocumentType();

	/**
	 * Лог редактирования.
	 * 
	 * @param isViewDocument
	 *            true - document is view.
	 */
	void logEditStarted(boolean isViewDocument) {
		// getSession must return a session here; each of its documents is logged, and read-only
		// ones are logged as viewed.
		for (Document document : getSession()) {
			ActionLog.logDocEdit(document, document.isNew(),
					isViewDocument || document.isReadOnly(),
					isScriptSupported());
		}
	}

	/**
	 * Лог редактирования текущего документа.
	 */
	void logEditStartedCurrentDoc() {
		Document document = getSession().getCurrentDocument();
		// The view flag is derived from the edit permission instead of being passed in.
		boolean isViewDocument = !canEditDocument(document);
		ActionLog.logDocEdit(document, document.isNew(),
				isViewDocument || document.isReadOnly(), isScriptSupported());
	}

	/**
	 * Лог отмены редактирования.
	 * 
	 * @param isViewDocument
	 *            true - document is view.
	 */
	void logEditCancelled(boolean isViewDocument) {
		for (Document document : getSession()) {
			ActionLog.logDocCancel(document, document.isNew(),
					isViewDocument, isScriptSupported());
		}
	}

	// implements IDocumentsCollection

	@Override
	public final int size() {
		int count = 0;
		for (Session s : _sessions) {
			if (s != null) {
				for (Document doc : s) {
					count++;
				}
			}
		}
		return count;
	}

	@Override
	public final Iterator<Document> iterator() {
		return getSessionsDocuments().iterator();
	}

	@Override
	public final Iterator<Document> reverseIterator() {
		final List<Document> list = getSessionsDocuments();
		// Walks the snapshot from its end; removal is unsupported because the list is a copy.
		return new Iterator<Document>() {
			private final ListIterator<Document> _it = list
					.listIterator(list.size());

			public void remove() {
				throw new java.lang.UnsupportedOperationException();
			}

			public Document next() {
				return _it.previous();
			}

			public boolean hasNext() {
				return _it.hasPrevious();
			}
		};
	}


	public boolean isDocumentEditing(Document.ID id) {
		for(Session s: _sessions){
			if (s != null) {
				for (Document doc : s) {
					// A document counts as being edited when its own id or its master document's
					// id equals the given id.
					if (doc.getId().equals(id) || (doc.getMasterDocumentId()!=null && doc.getMasterDocumentId().equals(id))) {
						return true;
					}
				}
			}
		}
		
		return false;
	}

}
