/*
 * Loads one client's debt documents from a Bundle in init and then answers what the debt screen
 * asks: the count, the items, the payable total, and whether a payment can be created. init picks
 * the source. When the agent attribute ATTR_CHECK_DEBTS_ON_VISIT_START is positive, it merges the
 * balance debts of every debt owner found for the client. Otherwise it uses Debts.getDebtValue for
 * the main client, or Balances.getBalanceDocumentsDebt. The payment checks find the person behind
 * a debt through getClient and build a ClientContext from today's route. init must run first,
 * because every other method reads the fields it sets.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.logic.Balances;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.Debts;
import ru.pelraro.android.optimum.logic.DocumentDebt;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.scripts.Scripts;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Initable loader for balance information about specified client.
 */
public class BalanceDocDebtsData extends InitableImpl {

	/**
	 * Can still be null after init when the owner lookup returns an empty, non-null list, because
	 * nothing is then created in the loop; getDebtsCount counts that as 0.
	 */
	private ArrayList<DocumentDebt> _debts;
	private Person _client;
	//флаг, что текущий клиент - это главный клиент
	private boolean _isClientDebts;

	@Override
	public void init(Bundle args) {
		// A missing key yields -1, which is passed on to the Persons lookups unchanged.
		int clientId = args.getInt("key_client_id", -1);
		_isClientDebts = args.getBoolean("key_is_client_debts");
		_client = Persons.getClient(clientId);
		// Any positive attribute value switches from the single-client lookup to merging debts
		// across the client's debt owners.
		if (Persons.getAgentAttributeInteger(Attributes.ID.ATTR_CHECK_DEBTS_ON_VISIT_START) > 0 ) {
			_debts = null;
            ArrayList<Person> refClients = Persons.getDeptOwners(clientId);
            // A null owner list falls back to a one-element list holding the client itself, so
            // that client's own balance debts are still loaded.
            if (refClients == null) {
            	refClients = new ArrayList<Person>();
                if (refClients.size() == 0)
                	refClients.add(Persons.getClient(clientId));
            }
            for (Person client : refClients) {
            	// The list is created on first use, so it exists only if at least one owner was
            	// visited.
            	if (_debts == null)
            		_debts = new ArrayList<DocumentDebt>();
            	_debts.addAll(Balances.getBalanceDocumentsDebt(client, null));
            }
        } else {
        	// With the main-client flag set, debts come from Debts rather than from the balance
        	// documents.
        	if (_isClientDebts) {
        	    _debts = Debts.getDebtValue(_client);
        	} else {
        		_debts = Balances.getBalanceDocumentsDebt(_client, null);
        	}
        }
	}
	
	public int getDebtsCount() {
		return _debts == null ? 0 : _debts.size();
	}
	
	public ArrayList<DocumentDebt> getItems() {
		return _debts;
	}
	
	public DocumentDebt getItem(int i) {
		return _debts.get(i);
	}
	
	//Подразделение заблокировано к редактированию
	public boolean isReadOnly() {
		// Editing is blocked for every day status except NotBlocked.
		return DayManager.getInstance().getStatus() != DayManager.Status.NotBlocked;
	}

	/**
	 * Returns false when document type 56, which the warning names Payment, is absent. It returns
	 * true when Payment.getAvailabilityCreationType() is 2, whatever the scripts allow. Otherwise
	 * it asks the scripts of the debt's resolved client whether that type may be created.
	 */
	public boolean checkPaymentAvailable(DocumentDebt debt) {		
		ArrayList<Script> scripts = Scripts.getScriptsFor(getClient(debt));
		DocumentType dt = DocumentType.get(56);
		if (dt == null) {
			Logger.warn("BalanceDocDebtData", "There is no type Payment (DocTypeID = 56) in database.");
			return false;
		}
		boolean scriptAvailable = Payment.getAvailabilityCreationType() == 2;
		return scriptAvailable || Scripts.canCreateDocument(scripts, dt);
	}

	/**
	 * Takes the current agent's route for today's date and combines it with the debt's resolved
	 * client.
	 */
	private ClientContext context(DocumentDebt debt) {
		Route route = Routes.getRouteAtDate(DateUtils.nowDate(), Persons.getAgentId());
		return ClientContext.getContext(getClient(debt), route);
	}

	/**
	 * In main-client mode every debt maps to _client. Otherwise the debt's own client is used,
	 * except that a juridical person with a non-null owner is replaced by that owner. A debt of a
	 * legal entity owned by client X therefore resolves to X.
	 */
	private Person getClient(DocumentDebt debt) {
		if (_isClientDebts) {
			return _client;
		}
		Person client = Persons.getClient(debt.clientID());
		if (client.isJuridicalPerson()) {
			Person owner = client.getOwner();
			if (owner != null)
				client = owner;
		}
		return client;
	}
	
	/**
	 * Main-client debts always pass. Otherwise the debt id is turned into a document. Without one,
	 * the client must be on today's route; with one, the context must allow paying that document.
	 * In both cases at least 0.001 must remain, so a remainder of 0.0005 is rejected.
	 */
	public boolean canCreatePayment(DocumentDebt debt) {
		if (_isClientDebts)
			return true;
		Document doc = Documents.createDocument(debt.getId());
		boolean contextAvailable = false;

		ClientContext context = context(debt);
		if (doc == null)
			contextAvailable = context.isTodayInRoute(); 
		else
			contextAvailable = context.canCreatePaymentFor(doc);

		return contextAvailable && debt.debt() >= 0.001;
	}
	
	/**
	 * Gives null unless canCreatePayment passes and the document is an ItemsDocument, which then
	 * computes the sum in the debt's client context.
	 */
	public Double calcPaymentSum(DocumentDebt debt, Document doc) {
		if (canCreatePayment(debt) && doc instanceof ItemsDocument) {
			return ((ItemsDocument)doc).calcPaymentSum(context(debt));
		}
		return null;
	}

	/**
	 * Checks scripts only for _client, not per debt. It then returns true at the first debt that
	 * both reports canPay and passes canCreatePayment.
	 */
	public boolean isPayAllAvailable() {
		ArrayList<Script> scripts = Scripts.getScriptsFor(_client);
		DocumentType dt = DocumentType.get(56);
		if (dt == null) {
			Logger.warn("BalanceDocDebtsData", "There is no type DocTypeID %d in table DocTypes.", 56);
			return false;
		}

		boolean scriptAvailable = Scripts.canCreateDocument(scripts, dt);
		if (scriptAvailable) {			
		
			for (DocumentDebt balance : _debts) {
				if (!balance.canPay())
					continue;
				if (canCreatePayment(balance))
					return true;
			}
		}
		
		Logger.info("BalanceDocDebtsData", "We cannot create any Payments for debts");
		return false;
	}

	public int getClientId() {
		return _client.id();
	}
	
	/**
	 * Adds only debts that report canPay; debts of 100 (payable) and 50 (not payable) give 100.
	 */
	public double getDebtsSum() {
		double total = 0;
		for (DocumentDebt debt : _debts) {
			if (debt.canPay())
				total += debt.debt();
		}
		return total;
	}

	private static final String TAG = "BalanceDocDebtsData";
}
