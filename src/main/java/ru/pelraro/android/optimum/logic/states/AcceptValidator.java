/*
 * Accepts one document. saveSession loads the document's session if none is cached, builds a
 * composite constraint once from the trimming, amount, restriction, balance and payment checks
 * plus the document's own validation constraint, and passes both to Documents.acceptDocument.
 * session() throws IllegalStateException until saveSession has set the session.
 */
package ru.pelraro.android.optimum.logic.states;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraint;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraints;
import ru.pelraro.android.optimum.logic.exception.AcceptException;

public class AcceptValidator {

	private Document _document;
	private Constraint _acceptor;
	private Session _session;

	public AcceptValidator(Document document) {
		_document = document;
	}

	public Session session() {
		if (_session == null) {
			throw new IllegalStateException("commit called before saveSession");
		}
		return _session;
	}

	public void saveSession() throws AcceptException {
		if (_session == null) {
			_session = Documents.loadSessionFor(null, _document, false);
		}
		// Built only on the first call, so continueAccept after a failed acceptance reuses the
		// same constraint instance and the cached session.
		if (_acceptor == null) {
			_acceptor = new Constraint();
			_acceptor.add(Constraints.trimming(_document));
			_acceptor.add(Constraints.amount(_document));
			_acceptor.add(Constraints.restriction(_document));
			_acceptor.add(Constraints.balance(_document));
			_acceptor.add(Constraints.payment(_document));
			_acceptor.add(_document.getValidationConstraint());
		}
		Documents.acceptDocument(_session, _acceptor, _document);
	}

	public void continueAccept() throws AcceptException {
		saveSession();
	}
}
