/*
 * Lists documents with outstanding debt for one client and credit condition, and starts a payment
 * for the chosen debt. preparePayment must run first: it resets and then sets the selected debt,
 * its document and a ClientContext for today's route. canCreatePayment and createPayment read
 * those fields. createPayment builds a payment for the full debt and hands it to an ActionContext,
 * which calls back through the IActionExecutor methods to open the editor, show client debts or
 * show dialogs. getInitialDataForScripting builds the same entry data that the balance list
 * passes, so a script can open this screen.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Balances;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.DocumentDebt;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.DocumentTypes;
import ru.pelraro.android.optimum.logic.Entity;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.SessionContext;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.exception.RangeException;
import ru.pelraro.android.optimum.logic.filters.CreditConditionFilter;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.scripts.Scripts;
import ru.pelraro.android.optimum.ui.BalanceDocumentsDebtActivity;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.ui.states.IState;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class BalanceDocDebtDataController extends BalanceDetailDataController
													implements IActionExecutor
{
	private ArrayList<DocumentDebt> _debts;
	/**
	 * Together with _doc, _ac and _clientContext, this is set only by preparePayment.
	 */
	private DocumentDebt _selected;
	private Document _doc;
    private ActionContext _ac;
    private ClientContext _clientContext;

	@Override
	protected void init(Person client, Entity filter)
	{
		// Called on entry and on re-entry, so a filter change reloads the debts.
		_debts = Balances.getBalanceDocumentsDebt(client, filter);
	}

	@Override
	protected Class<? extends Activity> activityClass()
	{
		return BalanceDocumentsDebtActivity.class;
	}

	@Override
	public int getItemCount()
	{
		return _debts.size();
	}

	@Override
	public DocumentDebt getItem(int position)
	{
		return _debts.get(position);
	}
	
	public DocumentDebt getDocumentDebt()
	{
		return _selected;
	}

	public boolean handleListItemClick(int position)
	{
		// Reads the debt selected by the last preparePayment call.
		return _selected.canPay();
	}
	
	public void gotoBalanceDocuments()
	{
		// Moving to sibling screens is suppressed while a script is running.
		if (!inScript())
		{
			gotoState(BalanceDocDataController.class, container());
		}
	}
	
	public void gotoJurPersonBalance()
	{
		if (!inScript())
		{
			gotoState(JurPersonBalanceDataController.class, container());
		}
	}
	
	/**
	 * Follows the same rule as the list screen's version, but takes the caption as an argument
	 * because it is static and has no resources of its own.
	 */
	private static CreditConditionFilter createCreditConditionFilter(
			final ArrayList<Entity> credits, String sCreditConditions)
	{
		CreditConditionFilter filter = null;
		if (credits.isEmpty())
			filter = null;
		else if (credits.size() == 1 && credits.get(0).id() == -1)
			filter = null;
		else
		{
			CreditConditionFilter.Parameters pr = new CreditConditionFilter.Parameters();
			pr.setConditions(credits);
			pr.setCaption(sCreditConditions);
			filter = new CreditConditionFilter(pr);
		}
		return filter;
	}

	public static DataContainer getInitialDataForScripting(Person person)
	{
		final DataContainer data = new DataContainer();

		final String sAllBalances  = 
				OptimumApplication.app().getString(R.string.balance_without_credit);
		final String sCreditConditions = 
				OptimumApplication.app().getString(R.string.credit_condition);

		Person balancePerson = person;
		final int option174 = Persons.getAgentAttributeInteger(Attributes.ID.OFID_MASTER_BALANCES);
		// Chooses whose balance to show: 0 or an unknown value uses the person itself, 1 uses its
		// owner, and 2 looks up the client by gethId.
		switch (option174)
		{
		default:
		case 0: // putleter
			balancePerson = person;
			break;
		case 1: // master
			balancePerson = person.getOwner();
			break;
		case 2: // legal
			balancePerson = Persons.getClient(person.gethId());
			break;
		}
		final ArrayList<Entity> credits
			= Balances.getCreditConditions(balancePerson.id(), sAllBalances);
		data.put(Person.class, balancePerson);
		data.put(Entity.class, credits);

		CreditConditionFilter filter = createCreditConditionFilter(credits, sCreditConditions);
		data.put(CreditConditionFilter.class, filter);
		return data;
	}
	
	public String documentNumber()
	{
		// Empty before preparePayment, or after it fails, because _doc is then null.
		return (_doc != null) ? _doc.getDocumentNumber().toString() : "";
	}

	public String clientName()
	{
		return (_clientContext != null) ? _clientContext.person().getShortName() : "";
	}

    public boolean canCreatePayment()
    {
       
        // False in a script or without a client context. With no document, a payment depends only
        // on today being in the route; with one, the client context decides for that document.
        return (!inScript() && _clientContext != null) 
            ? (_doc == null 
                ? _clientContext.isTodayInRoute() 
                : _clientContext.canCreatePaymentFor(_doc))
            : false;
    }

    public ActionContext getActionContext()
    {
        return _ac;
    }

    public void preparePayment(int position)
	{
        // Everything is cleared first, so any early return leaves canCreatePayment false.
        _ac = null;
        _doc = null;
        _selected = null;
        _clientContext = null;
        
        // An out-of-range position returns silently with nothing selected.
        if (position < 0 || position >= _debts.size())
            return;
        
        _selected = _debts.get(position);
        if (_selected == null || !_selected.canPay())
            return;

        _doc = Documents.createDocument(_selected.getId());
    
        Person client = Persons.getClient(_selected.clientID());
        // The route is taken for today's date, not for the document's date.
        Route route = Routes.getRouteAtDate(DateUtil.nowDate());
        _clientContext = new ClientContext(client, route);
	}
	
    /**
     * Returns null when no payment can be made, false when the debt is below 0.001 (for example
     * 0.0004 counts as paid), and true once the payment has been handed on.
     */
    public Boolean createPayment()
    {
        if (!canCreatePayment())
            return null;

        double debt = _selected.debt(); 
        if (debt < 0.001)
            return false;

        Payment payment;
        // For an ItemsDocument the payment is built from the document itself; otherwise it is
        // built from the client and the debt's document id. Either way the payment sum is the
        // whole debt.
        if (_doc instanceof ItemsDocument)
        {
            ItemsDocument masterDoc = (ItemsDocument)_doc;
            payment = Documents.makeNewPaymentFor(masterDoc);
            payment.setSumRoubles(debt);
        }
        else
        {
            Document.ID docID = _selected.getId();
            payment = Documents.makeNewPaymentFor(_clientContext.person(), docID);
            payment.setSumRoubles(debt);
        }

        if (payment != null)
        {
            // This controller is passed as the executor, so the ActionContext's outcomes come back
            // through the callbacks below.
            _ac = new ActionContext(this, _clientContext);
            if (_ac != null)
            {
                _ac.onDocumentTypeChoosen(payment);
                return true;
            }
        }
        return null;
    }

    //-- IActionExecutor
    @Override
    public void gotoScript(Script script) {
        // never
    }

    @Override
    public void gotoDocument(SessionContext sc) {
        OptimumApplication.app().runDocumentEditor(this, true, sc);
    }

    /**
     * Keep-alive lets the debt screen return here. The state itself and canContinue are passed so
     * that screen can resume the action.
     */
    @Override
    public void onClientHaveDebt(List<DocumentDebt> documents, 
                        ActionContext.Data acd, boolean canContinue)
    {
        DataContainer data = new DataContainer();
        data.put(DocumentDebt.class, documents);
        data.put(ActionContext.Data.class, acd);
        data.put(IState.class, this);
        data.put(Boolean.class, canContinue);

        gotoStateKeepAlive(PersonDebtsDataController.class, data);
    }

    @Override
    public void onRangeException(RangeException ex) {
        if(ex != null)
        {
            // NoCoordinates shows dialog 4; TooFar and any other type show dialog 3.
            switch(ex.getType()) 
            {
                case NoCoordinates:
                    getActivity().showDialog(4);
                    break;
                case TooFar:
                default:
                    getActivity().showDialog(3);
                    break;
            }
        }
        else
        {
            // Dialog 3 is shown when no exception is given.
            getActivity().showDialog(3);
        }
    }

    @Override
    public void onDocumentTypeBlocked() {
        getActivity().showDialog(5);
    }

    @Override
    public void onDocumentTypeBlockedByLicense() {
        getActivity().showDialog(501);
    }

    @Override
    public void onDocumentTypeWarningByLicense(boolean licenseExpired) {
        // Which dialog is shown depends on whether the license has expired.
        getActivity().showDialog(licenseExpired ? 502 : 503);
    }

    // Вернет true если с данная кнопка создания долга доступна для данного покупателя.
    public boolean checkPaymentAvailable(int position) {
        // The position indexes _debts directly. The scripts are collected for the debt's client
        // before the document type is checked.
        DocumentDebt selected = _debts.get(position);
        Person client = Persons.getClient(selected.clientID());
        ArrayList<Script> scripts = Scripts.getScriptsFor(client);
        // availability can be in script or in documents. but there is only one document type
        DocumentType type = (DocumentTypes.get(56));
        if (type == null) 
        {
            Logger.warn("BalanceDocDebtDataController", 
                    "There is no type DocTypeID = %d in table DocTypes.", 
                    56);
            return false;
        }
        // Returns true when the availability creation type is 2, whatever the scripts say;
        // otherwise the client's scripts decide for this type.
        return Payment.getAvailabilityCreationType()==2
                || Scripts.canCreateDocument(scripts, type);
    }
}
