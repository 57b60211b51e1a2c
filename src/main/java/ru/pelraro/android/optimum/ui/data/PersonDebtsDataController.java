/*
 * Shows a client's debts and turns them into payment documents. initState requires the debt list
 * and an ActionContext.Data, and picks the default own firm and the client's first legal person. A
 * click selects a debt for createPayment, which opens an editor for one payment. The Yes button
 * either builds payments for every payable debt in a background task or falls back to the document
 * or script described by the action context. reenterState reloads the client's debts and
 * recomputes whether bulk payment creation is allowed.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.MathUtils;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.Debts;
import ru.pelraro.android.optimum.logic.DocumentDebt;
import ru.pelraro.android.optimum.logic.DocumentNumberManager;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.DocumentTypes;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.SessionContext;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.scripts.Scripts;
import ru.pelraro.android.optimum.ui.PersonDebtsActivity;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.ui.states.IState;
import ru.pelraro.android.optimum.ui.states.Session;

public final class PersonDebtsDataController extends AbstractState {

	private List<DocumentDebt> _documents;
	private DocumentDebt _current;
	private Person _ownFirm;
	private Person _legalPerson;
	private ActionContext.Data _acd;
	private boolean _canCreateDocument;
	private IState _parent;
	private boolean _canCreatePaymentDocuments;

	@Override
	protected void initState(DataContainer data) {
		_documents = (List<DocumentDebt>) data.get(DocumentDebt.class);
		if (_documents == null)
			throw new IllegalArgumentException("Debt list must be not null");
		_acd = (ActionContext.Data) data.get(ActionContext.Data.class);
		_parent = (IState) data.get(IState.class);
		// Document creation is allowed unless the container says otherwise; the default is true.
		_canCreateDocument = Boolean.valueOf(data.getBool(Boolean.class, true));
		// Depends on _acd and _documents, so it must run after both are set.
		_canCreatePaymentDocuments = canCreatePaymentDocuments();

		List<Person> ownFirms = Persons.getOwnFirms();
		List<Person> legalPersons = _acd.clientContext.person().getLegalPersons();

		// Null when there are no own firms; payments that lack a firm then keep a null firm.
		_ownFirm = ownFirms.isEmpty() ? null : Persons.getDefaultOwnFirm(ownFirms);
		_legalPerson = legalPersons.isEmpty() ? null : legalPersons.get(0);
	}

	@Override
	protected void reenterState() {
		// Clears any mark and replaces the debt list, so _current may refer to a debt that is no
		// longer listed.
		setMarked(false);
		_documents = Debts.getDebtValue(_acd.clientContext.person());
		_canCreatePaymentDocuments = canCreatePaymentDocuments();
	}

	@Override
	public int getItemCount() {
		return _documents.size();
	}

	@Override
	public DocumentDebt getItem(int position) {
		return _documents.get(position);
	}

	/**
	 * Remembers the debt for createPayment and tells the caller whether it can be paid.
	 */
	public boolean handleListItemClick(int position) {
		_current = getItem(position);
		return _current.canPay();
	}

	@Override
	protected Class<? extends Activity> activityClass() {
		return PersonDebtsActivity.class;
	}

	/**
	 * Uses the debt last chosen by handleListItemClick; the editor is opened with this state as
	 * parent, unlike processDocumentCreation, which uses _parent.
	 */
	public void createPayment() {
		Payment payment = createPayment(getDocumentDebt());
		if (payment != null) {
			if (payment.getOwnFirm() == null)
				payment.setOwnFirm(_ownFirm);
			Session session = new Session(payment, false);
			SessionContext sc = new SessionContext(_acd.clientContext, session);
			OptimumApplication.app().runDocumentEditor(this, false, sc);
		}
	}

	public DocumentDebt getDocumentDebt() {
		return _current;
	}

	/**
	 * Builds one session holding a payment for every payable debt off the UI thread, showing a
	 * wait dialog meanwhile.
	 */
	class CreationTask extends AsyncTask<Void, SessionContext, SessionContext> {

		@Override
		protected void onPreExecute() {
			Activity activity = getActivity();

			if (activity != null && !activity.isFinishing())
				activity.showDialog(R.id.DIALOG_WAIT);
		}

		@Override
		protected SessionContext doInBackground(Void... params) {

			ArrayList<Document> payments = new ArrayList<Document>();
			for (DocumentDebt doc : _documents) {
				if (doc.canPay())
					payments.add(createPayment(doc));
			}
			// создаем новую сессию
			String id = DocumentNumberManager.getInstance().generateNewSessionId(payments.get(0));
			Session session = new Session(payments, 0, id, false);

			// вносим фирму в создаваемые документы
			for (Document doc : session) {

				// Documents without a firm get the default own firm; the others have theirs
				// cleared and set again, so setOwnFirm is called for every document in the
				// session.
				Person ownFirm = doc.getOwnFirm();

				if (ownFirm == null) {
					doc.setOwnFirm(_ownFirm);
				} else {
					// сбрасываем и заново устанавливаем фирму
					doc.setOwnFirm(null);
					doc.setOwnFirm(ownFirm);
				}
			}

			return new SessionContext(_acd.clientContext, session);
		}

		@Override
		protected void onPostExecute(SessionContext sc) {
			Activity activity = getActivity();

			// If the activity is gone or finishing, the dialog is not removed and the built
			// session is dropped.
			if (activity != null && !activity.isFinishing()) {
				activity.removeDialog(R.id.DIALOG_WAIT);

				OptimumApplication.app().runDocumentEditor(PersonDebtsDataController.this, false, sc);
			}
		}
	}

	private void createPaymentDocuments() {
		new CreationTask().execute((Void[])null);
	}

	/**
	 * A script in the action context takes precedence; otherwise the prepared document opens in a
	 * new session. Both editors get _parent as their parent.
	 */
	private void processDocumentCreation() {
		if (_acd.script != null) {
			OptimumApplication.app().runScriptEditingManager(_parent, false, _acd.clientContext, _acd.script);
		} else {
			Session session = new Session(_acd.doc, _acd.recommended);
			SessionContext sc = new SessionContext(_acd.clientContext, session);
			OptimumApplication.app().runDocumentEditor(_parent, false, sc);
		}
	}

	/**
	 * True only when document type 56 exists, the client's scripts allow creating it, and at least
	 * one debt can be paid; a missing type is logged and yields false.
	 */
	private boolean canCreatePaymentDocuments() {

		boolean result = false;
		Person client = _acd.clientContext.person();
		ArrayList<Script> allScripts = Scripts.getScriptsFor(client);
		DocumentType docType = DocumentTypes.get(56);
		
		if (docType == null) {
			Logger.warn("PersonDebtsDataController", "There is no type DocTypeID = %d in table DocTypes.",
					56);
		} else if (Scripts.canCreateDocument(allScripts, docType)) {
			for (DocumentDebt d : _documents) {
				if (d.canPay()) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	public String getQuestionText() {
		String question;

		if (_canCreatePaymentDocuments) {
			// The total covers only the debts that can be paid, rounded to currency.
			double sum = MathUtils.roundCurrency(getDebtsSum());

			question = getString(R.string.MSG_CREATE_ALL_PAYMENTS,
					ToString.money(sum));
		} else {
			question = getString(R.string.MSG_UNABLE_TO_CREATE_ALL_PAYMENTS);
		}

		return question;
	}

	/**
	 * Bases the payment on the debt's document when Documents.createDocument can rebuild it,
	 * otherwise on the client and the debt id; either way its sum is the full debt.
	 */
	private Payment createPayment(DocumentDebt doc) {
		Document master = Documents.createDocument(doc.getId());
		Payment payment;

		if (master == null)
			payment = Documents.makeNewPaymentFor(_acd.clientContext.person(),	
					doc.getId());
		else
			payment = Documents.makeNewPaymentFor((ItemsDocument) master);

		payment.setSumRoubles(doc.debt());

		return payment;
	}

	/**
	 * Sums debt() over payable debts only, e.g. debts of 100 and 50 where only the first can be
	 * paid give 100.
	 */
	private double getDebtsSum() {
		double sum = 0d;

		for (DocumentDebt d : _documents) {
			if (d.canPay())
				sum += d.debt();
		}

		return sum;
	}

	/**
	 * When bulk creation is possible, Yes creates all payments; otherwise it runs the regular
	 * document creation.
	 */
	public void onYesButtonPressed() {
		if (_canCreatePaymentDocuments) { 
			createPaymentDocuments();
		} else {
			processDocumentCreation();
		}
	}

	public void onNoButtonPressed() {
		processDocumentCreation();
	}

	/**
	 * Yes is enabled when either action is possible. No, which always runs regular creation, is
	 * enabled only when both are, so the two buttons then offer distinct choices.
	 */
	public boolean isYesButtonEnabled() {
		return _canCreateDocument || _canCreatePaymentDocuments;
	}

	public boolean isNoButtonEnabled() {
		return _canCreateDocument && _canCreatePaymentDocuments;
	}

}
