/*
 * Backs a documents-list screen as a UI state. It loads DocumentInfo rows through a
 * DocumentsFilter and keeps one selected Document in _doc. It exposes actions on that document:
 * accept, unaccept, delete, edit, print, fiscal billing, payment, moneyback and creation by
 * sample. Most actions need _doc to be set first, either by prepareDocumentObject or
 * gotoInnerDocument. Outside visit mode, context() builds a ClientContext for that document's
 * client. After a change, init() reloads the list and the list and data listeners are fired. Long
 * work runs in AsyncTasks (unloading documents, e-mailing the unloaded file, fiscal printing), and
 * the unload result path is kept so a later e-mail can attach it.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.CollectionUtil;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.fiscal.FiscalRegistrator;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.AutoSaveManager;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.DocumentDebt;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.DocumentTypes;
import ru.pelraro.android.optimum.logic.IPersonContext;
import ru.pelraro.android.optimum.logic.Options;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.PrintFormManager;
import ru.pelraro.android.optimum.logic.PrintingContext;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RoutePoint;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.SessionContext;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.VisitController;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.MoneybackOrder;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.exception.AcceptException;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.DocHasSaleActionsException;
import ru.pelraro.android.optimum.logic.exception.NoPriceListException;
import ru.pelraro.android.optimum.logic.exception.NotInRouteException;
import ru.pelraro.android.optimum.logic.exception.PrintingBusinessException;
import ru.pelraro.android.optimum.logic.exception.RangeException;
import ru.pelraro.android.optimum.logic.exception.SampleDocumentCreationFail;
import ru.pelraro.android.optimum.logic.filters.DocumentFilterParameters;
import ru.pelraro.android.optimum.logic.filters.DocumentsFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableFilter;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.unload.UnloadController;
import ru.pelraro.android.optimum.lua.LuaEngine;
import ru.pelraro.android.optimum.lua.LuaScriptNotExistsException;
import ru.pelraro.android.optimum.mail.EMailMessage;
import ru.pelraro.android.optimum.mail.EMailProfile;
import ru.pelraro.android.optimum.mail.EMailUtils;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.ui.DocumentsActivity;
import ru.pelraro.android.optimum.ui.common.ChooserContext;
import ru.pelraro.android.optimum.ui.common.ICallback;
import ru.pelraro.android.optimum.ui.common.IChooserContext;
import ru.pelraro.android.optimum.ui.common.IResultListener;
import ru.pelraro.android.optimum.ui.common.ISaveCallback;
import ru.pelraro.android.optimum.ui.common.ISimpleCallback;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.AcceptValidator;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.ui.states.IErrorContext;
import ru.pelraro.android.optimum.ui.states.IState;
import ru.pelraro.android.optimum.ui.states.LuaScripts;
import ru.pelraro.android.optimum.ui.states.Session;
import ru.pelraro.android.optimum.ui.util.IErrorDialogContext;
import ru.pelraro.android.optimum.logic.common.Attributes;

public final class DocumentsDataController extends AbstractState
		implements IActionExecutor, IMileageExecutor{

	/**
	 * Selected document. It is null until prepareDocumentObject or gotoInnerDocument sets it.
	 * Several getters guard against null, but actions such as deleteDocument, canCreateMoneyback
	 * and the sample choosers expect it to be set.
	 */
	private Document _doc;

	/**
	 * Context handed in at state entry. gotoDocument copies it back into _clientContext after
	 * opening the editor.
	 */
	private IPersonContext _visitClientContext;
	/**
	 * Working context. Outside visit mode, context() replaces it with one for the selected
	 * document's client.
	 */
	private IPersonContext _clientContext;
	private PrintFormManager _pfm = null;

	private IResultListener _listener = null;
	private UnloadDocumentsTask _task = null;
	
	private IEMailSendingListener _emailListener = null;
	private EMailSendingTask _emailTask = null;
	/**
	 * Path of the last unloaded file, set by UnloadDocumentsTask.onPostExecute. While it is null,
	 * sendDocumentsByEMail does nothing.
	 */
	private String _emailAttachFileName = null;
	
	private DocumentsFilter _filter;
	private ArrayList<DocumentInfo> _docs;
	private TargetPersonChooser _targetClients;
	private DestinationTypesChooser _targetTypes;
	/**
	 * Internal document types offered outside visit mode. When the list is empty,
	 * canCreateInternalDocument returns false.
	 */
	private ArrayList<DocumentType> _internalTypes;	
	
	private Activity _context = null;
	/**
	 * True when the state was entered with a RoutePoint. The filter is then limited to that
	 * point's client, and the filter state is neither restored from nor saved to Options.
	 */
	private boolean _flagVisit;
	/**
	 * Fiscal printing task. destroyState cancels it.
	 */
	private PrintFiscal _taskFiscal = null;

	private Route _route;
	/**
	 * Rebuilt by several actions (sample, edit, payment, moneyback). createActionContext leaves it
	 * null outside visit mode, so getDocumentTypeChooserContext relies on it only in visit mode.
	 */
	private ActionContext ac;

	/**
	 * Created lazily by acceptDocument and cleared by _afterSaveSession, so each accept round uses
	 * its own validator.
	 */
	private AcceptValidator _acceptValidator;
	AutoSaveManager _autoSaveManager;

	@Override
	protected void initState(DataContainer data){
		setMarked(true);
		
		// Both values come from the caller's container. A missing RoutePoint selects the non-visit
		// branch below.
		Date date = (Date)data.get(Date.class);
		RoutePoint initPoint = (RoutePoint)data.get(RoutePoint.class);

		// The route for today is reused whenever a ClientContext is built for a document's client.
		_route = Routes.getRouteAtDate(DateUtil.nowDate());
		_internalTypes = Documents.getAvailableInternalDocumentTypes();

		if (initPoint != null){
			// _flagVisit must be set before createFilter runs, because the filter's default client
			// value is chosen from it.
			_flagVisit = true;
			ArrayList<Person> client = new ArrayList<Person>();
			client.add(initPoint.getClient());

			_filter = createFilter(date, client);
		}else{
			_flagVisit = false;
			// Outside visit mode the filter starts with today's date and every client.
			_filter = createFilter(DateUtil.nowDate(), Persons.getClients());
		}

		// Both contexts start as the same object and may be null if the container holds none.
		_visitClientContext = _clientContext = (ClientContext)data.get(ClientContext.class);
		
		if (!_flagVisit) {
			String filterInitString =
				Options.get("DocumentsFilter", "");
			
			// Restores the saved filter criteria. The two calls after it then force the date range
			// to today, whatever range the stored string held.
			_filter.loadState(new StringBuilder(filterInitString));

			_filter.setDate(DateUtil.nowDate());
			_filter.setDateEnd(DateUtil.nowDate());
		}
		
		init();
	}
	
	@Override
	protected void reenterState() {
		// Reloads only when the filter changed, for example after returning from
		// FilterDataController, which gotoFilter opened with keep-alive.
		if (_filter.isChanged()) {
			if (!_flagVisit) {
				StringBuilder sb = new StringBuilder(100);
				_filter.saveState(sb);
				
				Options.set("DocumentsFilter", sb.toString());
			}
			
			init();
		} 
	}
	
	/**
	 * Reloads the list from the filter and sets per-row display flags from the current agent id
	 * and the document type id. A row shows its agent only when another agent authored it. The
	 * AutoSaveManager is also re-initialised on every reload.
	 */
	private void init() {
		int agentID = Persons.getAgentId();

		_docs = Documents.getDocuments(_filter);	
		for(DocumentInfo info : _docs) {
			info.setShowAgent(info.getAgentID() != agentID);
			info.setShowShipmentDate(info.getDocTypeId() == 0);
			info.setMasterDocVisible(	info.getDocTypeId() == 56);
			info.setContractDocument(info.getDocTypeId() == 673);
		}
		_autoSaveManager = AutoSaveManager.init();
	}

	@Override
	protected Class<? extends Activity> activityClass() {
		return DocumentsActivity.class;
	}

	public DocumentsFilter getFilter(){
		return _filter;
	}

	public int getItemCount(){
		return _docs.size();
	}

	public Item getItem(int position){
		return _docs.get(position);
	}

	/**
	 * Sums row totals. When the type filter is -1 (the "all" default set in createFilter), rows of
	 * type 56 and 673 are left out. When a specific type is chosen, every row counts. Example:
	 * rows 100 (type 0) and 40 (type 56) give 100 under "all" and 40 when filtered to type 56.
	 */
	public double getCommonSumm(){
		double summ = 0;
		
		boolean allDocuments = false;

		if(_filter.getType() == -1)
			allDocuments = true;

		for(DocumentInfo d : _docs){
			if( !allDocuments || (
					d.getDocTypeId() != 56 &&
					d.getDocTypeId() != 673 )){

				summ += d.getSumm();
			}
		}
		
		return summ;
	}

	public boolean flagVisit(){
		return _flagVisit;
	}

	/**
	 * Normalises a scanned number before lookup: it trims, removes every slash and upper-cases
	 * with Locale.US, so " ab/12 " becomes "AB12". The first match becomes _doc. Returns false
	 * when nothing matches, leaving _doc unchanged. A null barcode is passed to the lookup as is.
	 */
	public boolean prepareDocumentObject(String barcode) {
		boolean result = false;
		
		if (barcode != null) {
			barcode = barcode.trim().replaceAll("/", "");
			barcode = barcode.toUpperCase(Locale.US);
		}
		
		DbOperation operation;
		operation = DbOperations.getDocumentByNumber(barcode);
		
		ArrayList<DocumentInfo> infos =
			PersistentFacade.getInstance().getCollection(DocumentInfo.class, operation);
		
		if (infos != null && infos.size() > 0) {
			DocumentInfo info = infos.get(0);
			prepareDocumentObject(info.getId());
			result = true;
		}
		
		return result;
	}
	
	/**
	 * idx is a position in the currently loaded _docs list and must be in range.
	 */
	public void prepareDocumentObject(int idx) {		
		Document.ID id = _docs.get(idx).getId();
		prepareDocumentObject(id);
	}
	
	public void prepareDocumentObject(Document.ID id) {		
		_doc = Documents.createDocument(id);
	}

	/**
	 * Builds a new document from _doc using the type selected in _targetTypes, which must already
	 * exist. The client is taken from the started visit under visit control (with no started visit
	 * it throws), otherwise from the client chooser, otherwise from _doc. The new document is
	 * handed to a fresh ActionContext for that client and today's route.
	 */
	public void makeDocumentFromSample() throws BusinessLogicException
	{
		final DocumentType type = _targetTypes.type();
		Person client = null;
		if (VisitController.isVisitControl()) {
			final Visit visit = VisitController.getInstance().getStarted();
			if (visit == null) {
				throw new SampleDocumentCreationFail(SampleDocumentCreationFail.InvalidCondition.VisitNotStarted);
			}
			client = Persons.getClient(visit.getClientId());
		} else {
			if (_targetClients != null) { 
				client = _targetClients.client();
			}
			if (client == null) {
				client = _doc.getClient();
			}
		}
		final Document doc = Documents.createBySample(_doc, type, client);

		final ClientContext context = new ClientContext(client, _route);
		ac = new ActionContext(this, context);
		if (ac != null) {
			ac.onDocumentBySample(doc);
		}
		// The price-list check runs after the document was handed to the action context. If it
		// throws, the choosers below are not cleared.
		if (doc.isPricing()) {
			final ItemsDocument iDoc = (ItemsDocument)doc;
			if (iDoc.getPriceListId() == -1) {
				throw new NoPriceListException();
			}
		}

		// Clearing both choosers means the next sample creation must rebuild them.
		_targetTypes = null;
		_targetClients = null;
	}

	public boolean isDocumentAccepted(){
		return _doc != null ? _doc.isAccepted() : false;
	}

	public boolean canAcceptDocument(){
		// Both the client context's rule and the visit check must allow it.
		return _doc != null ? context().canAcceptDocument(_doc) && isVisitRestricted(): false;
	}

	public boolean canEditDocument() throws NotInRouteException{
		return _doc != null ? context().canEditDocument(_doc) && isVisitRestricted(): false;
	}

	/**
	 * Returns true when visit control is off, or when a visit is started for the selected
	 * document's client. Under visit control with no started visit it returns false.
	 */
	private boolean isVisitRestricted() {
		boolean restricted = true;
		if (VisitController.isVisitControl()) {
			final Visit visit = VisitController.getInstance().getStarted();
			restricted = visit != null && _doc.getClient().id() == visit.getClientId();
		}
		return restricted;
	}

	/**
	 * For a SaleAction the delete permission is checked on its master document. A missing master
	 * is logged and gives false, as does a null _doc.
	 */
	public boolean canDeleteDocument(){
		boolean result = false;
		Document doc = _doc;
		boolean saleAction = _doc instanceof SaleAction;
		if (saleAction) {
			doc = _doc.master();
			if (doc == null) {
				Logger.error("DocumentsDataController",
						"Master document for SalesAction (%s)" + 
						" does not exists. Could not remove SaleAction itself.",
						_doc.getId());
			}
		}
		result =  doc != null ? context().canDeleteDocument(doc) && isVisitRestricted(): false;
		return result;
	}

	private boolean canPrintDocument(){
		return _doc != null ? _doc.canPrint() : false;
	}

	public boolean canCreateMoneyback()
	{
		// Needs _doc to be set, because there is no null guard here.
		return context().canCreateMoneyback(_doc);
	}

	public boolean canCreatePayment() {
		return _doc != null ? context().canCreatePaymentFor(_doc) : false;
	}

	public String documentNumber(){
		return _doc != null ? _doc.getDocumentNumber().toString() : "";
	}

	/**
	 * Deletes linked documents before the document itself. First come the SaleActions in its
	 * session (only for types that can create them), then the payment of an items document, then
	 * the document. The list is then reloaded and listeners are notified.
	 */
	public void deleteDocument(){
		if(_doc.type().canCreateSaleAction()) {
			final Session session = Documents.loadSessionFor(_doc, false);
			for (Document d : session) {
				if (d instanceof SaleAction) {
					Documents.deleteDocument(d);
				}
			}
		}
		if (_doc instanceof ItemsDocument) {
			final Payment payment = Documents.paymentFor((ItemsDocument)_doc);
			if(payment != null){
				Documents.deleteDocument(payment);
			}
		}
		Documents.deleteDocument(_doc);
		init();
		fireListChanged();
		fireDataChanged();
	}

	public void acceptDocument(IErrorContext errDialogProv){
		if (_acceptValidator == null) {
			_acceptValidator = new AcceptValidator(_doc);
		}
		// Saving runs through the validator. _afterSaveSession does the reload, closes the session
		// and fires the Lua accept hook.
		_acceptValidator.saveSession(errDialogProv, null, _afterSaveSession, false);
	}

	public void unacceptDocument(IErrorContext errDialogProv) {
		try {
			// On AcceptException the error is only logged and the list is not reloaded or
			// notified.
			Documents.unacceptDocument(_doc);
		
			init();
			fireListChanged();
			fireDataChanged();
		} catch (AcceptException e) {
			Logger.error("DocumentDataController", "unacceptDocument", e);
		}
	}

	/**
	 * Every enumerable criterion gets a default value with id -1 labelled "all". In visit mode the
	 * client criterion gets no such default and only holds the given client list.
	 */
	private DocumentsFilter createFilter(Date date, ArrayList<Person> client){
		DocumentFilterParameters param = new DocumentFilterParameters();

		param.setCaptionDate(getString(R.string.dateFrom));
		param.setDate(date);
		param.setCaptionDateEnd(getString(R.string.dateEnd));
		param.setDateEnd(date);

		param.setCaptionClient(getString(R.string.contractor));
		param.setDefaultValueClient(_flagVisit ? null: 
			new EnumerableFilter.Value(-1, getString(R.string.all)));
		param.setClient(client);

		param.setCaptionType(getString(R.string.type));
		param.setDefaultValueType(
				new EnumerableFilter.Value(-1, getString(R.string.all)));
		param.setType(Documents.getDocumentTypesReadOnly());

		param.setCaptionStatus(getString(R.string.document_status));
		param.setDefaultValueStatus(
				new EnumerableFilter.Value(-1, getString(R.string.all)));
		param.setStatus(Documents.getDocumentStatus());

		param.setCaptionShippedOrder(getString(R.string.document_shipped_order));
		param.setDefaultValueShippedOrder(
				new EnumerableFilter.Value(-1, getString(R.string.all_documents)));
		param.setShippedOrder(getResources().getStringArray(R.array.filter_document_shipped_order));
		return new DocumentsFilter(param);
	}

	@Override
	public void gotoScript(Script script) {
	}

	@Override
	public void gotoDocument(SessionContext sc) {
		OptimumApplication.app().runDocumentEditor(this, true, sc);
		// Resets the working context to the entry one, dropping any per-document context that
		// context() built.
		_clientContext = _visitClientContext;
	}

	public boolean handleListItemClick(int pos) {
		prepareDocumentObject(pos);
		
		// Always returns true once the viewer was started.
		return startViwer();
	}
	
	public boolean startViwer(){
		final SessionContext sc = new SessionContext(context(), _doc);
		OptimumApplication.app().runDocumentViewer(this, true, sc);
		return true;
	}

	/**
	 * Two permission checks apply: this class's canEditDocument, then the ActionContext's. If the
	 * second one fails, nothing happens and onErrorCallback is not called. A session holding any
	 * SaleAction aborts with DocHasSaleActionsException before the editor opens.
	 */
	public void editDocument(ISimpleCallback onErrorCallback)
			throws NotInRouteException, DocHasSaleActionsException{
		if (canEditDocument()) {
			ac = new ActionContext(this, _clientContext);
			if(ac.canEditDocument(_doc)){
				final Session session = Documents.loadSessionFor(_doc, false);
				for (Document d : session) {
					if (d instanceof SaleAction) {
						throw new DocHasSaleActionsException();
					}
				}
				final SessionContext sc = new SessionContext(context(), session);
				OptimumApplication.app().runDocumentEditor(this, true, sc);
			}
		} else {
			onErrorCallback.callback();
		}
	}

	public void gotoFilter(){
		DataContainer data = new DataContainer();
		data.put("filter", _filter);
		// Keep-alive lets reenterState run on return and reload the list if the filter changed.
		gotoStateKeepAlive(FilterDataController.class, data);
	}

	public IChooserContext<DocumentType> getDocumentTypeChooserContext() {
		// Visit mode delegates to ac, so ac must have been created (for example by
		// createActionContext). Otherwise, choosing an internal type creates that internal
		// document and opens it in the editor.
		return _flagVisit ? ac.getDocumentTypeChooserContext() :
			new ChooserContext<DocumentType>(_internalTypes) {
				@Override
				public void choose(DocumentType value) {
					gotoInnerDocument(Documents.createInternalDocument(value));
				}
			};	
	}

	/**
	 * In visit mode it always returns the context from entry. Otherwise it builds a new
	 * ClientContext when there is none or its person differs from the selected document's client,
	 * which needs _doc to be non-null.
	 */
	private IPersonContext context() {
		if(!_flagVisit && 
				(_clientContext == null || !_clientContext.person().equals(_doc.getClient()))) {
			_clientContext = new ClientContext(_doc.getClient(), _route);
		}

		return _clientContext;
	}
	
	public String clientName() {
		// Reads _clientContext directly, without context(), so it reflects whatever context is
		// current.
		return _clientContext.person().getShortName();
	}		
	
	public boolean canExplicitlyCreateRecommendedDocuments() {
		return context().canExplicitlyCreateRecommendedDocuments();		
	}

	public boolean isDocumentsAvailableForSelectedPoint() {
		// True when the current context offers at least one document type.
		final ArrayList<DocumentType> types = context().documents();
		return !(types.isEmpty() || types.isEmpty());			
	}
	
	public ActionContext getActionContext() {
		return ac;
	}
	
	public void createActionContext() {
		// Outside visit mode ac is set to null.
		ac = flagVisit() ? new ActionContext(this, context()) : null;
	}

	public void printBill() throws IOException {
		// Starts a new fiscal task only when the registrator reports it is not already running.
		if(!FiscalRegistrator.getInstance().isRunning()){
			_taskFiscal = new PrintFiscal();
			_taskFiscal.execute();
		}
	}

	private void printPayment(Payment payment) {
		double sum = payment.getSumRoubles();

		FiscalRegistrator registrator = FiscalRegistrator.getInstance();

		// An IllegalStateException from connect is ignored and the sale is attempted anyway.
		try {
			registrator.connect();
		} catch (IllegalStateException e) { }

		registrator.sellPayment(sum);

	}

	private void printInvoice(Invoice invoice) {
		// Only cash invoices reach the registrator. Here an IllegalStateException from connect is
		// logged as "already connected", and the registrator is disconnected after the sale.
		if(invoice.paymentType().isCash()){
			FiscalRegistrator registrator = FiscalRegistrator.getInstance();
			try {
				registrator.connect();
			} catch (IllegalStateException e) {
				Logger.info("DocumentsDataController", "Fiscal registrator already connected");
			}

			registrator.sellDocument(invoice.getItems());
			registrator.disconnect();
		}

	}
	
	public void billComplete() {		
		FiscalRegistrator.getInstance().billComplete();
	}
	
	public void billCancel() {
		FiscalRegistrator.getInstance().billCancel();
	}

	/**
	 * Starts from getDocumentToBill, which returns a cash invoice or a payment with no master. An
	 * accepted cash invoice whose accepted payment has firm attribute 303002 also qualifies. The
	 * result is true only if the FISCAL_BILL_PRINTED attribute of _doc is absent or false.
	 */
	public boolean isAblePrintFiscally() {
		boolean result = false;
		Document doc = getDocumentToBill();
		
		if(_doc instanceof Invoice) {
			final Invoice invoice = (Invoice)_doc;
			if(invoice.isAccepted() && invoice.paymentType().isCash()) {
				final Payment payment = Documents.paymentFor((Invoice)invoice);
				if (payment != null && payment.isAccepted()) {
					final AttributeValue av = payment.getAttributes().getFirstValue(Attributes.ID.ATTR_DOC_FIRM);
					if(av != null && av.getInteger() == 303002)
						doc = _doc;
				}
			}
		}
		
		// the document can be billed only if it is not marked as printed yet
		if (doc != null) {
			final AttributeValue av = _doc.getAttributes().getFirstValue(Attributes.ID.FISCAL_BILL_PRINTED);
			if (av == null || !av.getBoolean()) {
				result = true;
			}
		}
		return result;
	}

	public void printDocument() throws PrintingBusinessException{
		// The checks run in order: printable type, then available print forms, then accepted
		// state. Each failure throws with its reason. Unaccepted documents may be printed only
		// when the agent attribute OFID_PRINT_UNACCEPTED_BLACK is true.
		if(!canPrintDocument()) {
			throw new PrintingBusinessException(PrintingBusinessException.Reason.UNPRINTABLE_TYPE);
		}

		// One PrintFormManager is created on first print and reused for later prints.
		if(_pfm == null){
			_pfm = new PrintFormManager();
		}

		PrintingContext pc = PrintingContext.create(_doc, _pfm.printFormsFor(_doc));
		if(pc == null) {
			throw new PrintingBusinessException(PrintingBusinessException.Reason.UNPRINTABLE_TYPE);		
		}

		if(_doc.isUnaccepted() &&
				!Persons.getAgentAttributeBoolean(Attributes.ID.OFID_PRINT_UNACCEPTED_BLACK)){
			throw new PrintingBusinessException(PrintingBusinessException.Reason.NOT_ACCEPTED);
		}

		DataContainer data = new DataContainer();
		data.put(PrintingContext.class, pc);
		gotoStateKeepAlive(PrintDocument.class, data);
	}

	/**
	 * Fires the Lua SessionAccept event for the selected document's session. The environment holds
	 * the activity, the session, an isInScript flag of false and a one-element sessions list. A
	 * missing script is only logged.
	 */
	public void sendPhotos() {
		final Session session = Documents.loadSessionFor(_doc, false);

		try{
			Map<LuaEngine.Environment, Object> environment = new HashMap<LuaEngine.Environment, Object>();

			environment.put(LuaEngine.Environment.Context, getActivity());
			environment.put(LuaEngine.Environment.Session, session );
			environment.put(LuaEngine.Environment.isInScript, false);
			ArrayList<Session> sessions = new ArrayList<Session>();
			sessions.add(session);
			environment.put(LuaEngine.Environment.Sessions, sessions);
			LuaEngine.getInstance().executeScript(LuaEngine.Events.SessionAccept, environment);
		} catch(LuaScriptNotExistsException e){
			Logger.info("DocumentsDataController", "Could not execute session.accept");
		}
	}

	public boolean makeMoneyback(ISimpleCallback onAllReturn){
		try{
			// Treats _doc as an Invoice. Any exception, a failed cast included, is logged and the
			// method returns false.
			final MoneybackOrder doc = Documents.createMoneybackOrder((Invoice)_doc);
			// An empty storage means nothing is left to return. onAllReturn is then called and the
			// result is false. Otherwise the moneyback order goes to ac, which is created if
			// absent.
			if(!doc.storage().isEmpty()) {
				if(ac == null){
					ac = new ActionContext(this, context());
				}
				ac.onDocumentTypeChoosen(doc);
				return true;
			} else {
				onAllReturn.callback();
			}
		}catch(Exception e){
			Logger.warn("DocumentsDataController", "Can't create moneyback", e);
		}
		return false;
	}

	public String moneybackLabel() {
		// The label is built from the name of document type 12.
		return getString(R.string.create_document_template, DocumentTypes.get(12).name());
	}

	/**
	 * Runs PaymentsQueryMapper over all payments for the document's id and agent id and returns
	 * their total. The initial -1 is always overwritten by the query result.
	 */
	private double calculatePayedSummForInvoice(ItemsDocument doc) {
		double payedSumm = -1;

		PaymentsQueryMapper qm = new PaymentsQueryMapper(doc);
		PersistentFacade.getInstance().execQuery(qm);

		payedSumm = qm.getSumm();

		return payedSumm;
	}

	/**
	 * Accumulates payment rows. Column 0 is the amount and column 1 the number. Each row adds its
	 * amount to _summ and one formatted line to _docs. Example: rows (500.0, "A1") and (250.0,
	 * "A2") give a sum of 750.0 and two lines.
	 */
	private class PaymentsQueryMapper extends QueryMapper{
		private DbOperation _dbo;
		private StringBuilder _docs;
		private double _summ;

		public PaymentsQueryMapper(ItemsDocument doc) {
			_dbo = DbOperations.getAllPaymentsFor(doc.getId().id(),
												  doc.getId().agentId());
			_docs = new StringBuilder();
			_summ = 0;
		}

		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			double summ = c.getDouble(0);
			String num = c.getString(1);

			num = String.format(getString(R.string.docnum_and_summ), num, summ);
			_summ += summ;
			_docs.append(num);
			_docs.append("\n");
			return true;
		}

		public double getSumm(){
			return _summ;
		}

		public String getDocs(){
			return _docs.toString();
		}
	}

	/**
	 * True when the session holds a type-56 document whose master id differs from the selected
	 * document's id. Only id() is compared, not the agent id.
	 */
	private boolean haveCreditInvoicePayment() {
		boolean result = false;

		final Session session = Documents.loadSessionFor(_doc, false);
		
		for (Document doc : session) {
			if (doc.getType() == 56 &&
				doc.getMasterDocumentId().id() != _doc.getId().id()) {
				result = true;
				break;
			}	
		}
		
		return result;
	}

	/**
	 * Returns null when a payment is not allowed or _doc is not an items document. It returns
	 * false when the document is already fully paid or the session has such a type-56 document.
	 * Otherwise it opens a payment for the remainder. Example: total 1000 with 750 paid gives a
	 * payment of 250, and with 1000 paid it gives false.
	 */
	public Boolean createPayment()
	{
		Boolean result = null;
		if(canCreatePayment() && (_doc instanceof ItemsDocument)){
			final ItemsDocument masterDoc = (ItemsDocument)_doc;
			final double payedSumm = calculatePayedSummForInvoice(masterDoc);
			final Payment payment = Documents.makeNewPaymentFor(masterDoc);
			final double summ = _doc.getSumRoubles();
			
			if(payedSumm >= summ || haveCreditInvoicePayment()) {
				result = false;
			}else {
				payment.setSumRoubles(summ - payedSumm);
				ac = new ActionContext(this, context());	
				ac.onDocumentTypeChoosen(payment);
				result = true;
			}
		}

		return result;
	}

	public boolean canCreateBySample() {
		boolean result = false;
		// For a non-items document, when agent attribute ATTR_SAMPLE_OLDMERCH is 0 and today is
		// after the accept date, it returns false without building the chooser.
		if( !(_doc instanceof ItemsDocument)) {
			final Integer sampleOld = Persons.getAgentAttribute(Attributes.ID.ATTR_SAMPLE_OLDMERCH).getInteger();
			if (sampleOld.intValue() == 0 && DateUtil.nowDate().after(_doc.acceptDate())) {
					return result;
			}
		}
		// Stores the type chooser as a side effect, and makeDocumentFromSample later reads it.
		_targetTypes = new DestinationTypesChooser(_doc);
		if (_targetTypes.items().size() > 0) {
			result = true;
		}
		return result;
	}
	
	public IChooserContext<DocumentType> getDestinationDocumentTypeChooser(
			ICallback<BusinessLogicException> onError, DestinationTypesChooserListener onTypeChoosen) {
		// Reuses a chooser built by canCreateBySample or the other checks, so the default type
		// already picked stays.
		if (_targetTypes == null) {
			_targetTypes = new DestinationTypesChooser(_doc);
		}
		_targetTypes.setCallbacks(onError, onTypeChoosen);
		return _targetTypes; 
	}

	public boolean isMultipleTypesAvailable() {
		// Rebuilds and replaces the stored chooser on every call.
		_targetTypes = new DestinationTypesChooser(_doc);	
		return _targetTypes.items().size() > 1;
	}
	
	public boolean isCanChooseClient() {
		boolean result = false;
		// True only outside visit control, for a document type other than 81, when exactly one
		// target type is offered and it equals the document's own type. The stored chooser is
		// replaced here too.
		if (!VisitController.isVisitControl() && _doc.getType() != 81) {
			_targetTypes = new DestinationTypesChooser(_doc);
			final int count = _targetTypes.items().size(); 
			if ( count == 1) {
				final DocumentType type = _targetTypes.items().get(0);
				if (type.equals(_doc.type())) {
					result = true;
				}
			}
		} 
		return result;
	}
	
	public IChooserContext<Person> getTargetClientChooser(
			ICallback<BusinessLogicException> onError) throws SampleDocumentCreationFail {
		// Needs _targetTypes to be set, because the chooser is built for its current type.
		_targetClients = new TargetPersonChooser(_targetTypes.type(), onError);
		return _targetClients;
	}
	
	/**
	 * Picks the client for a document created by sample. Its choose method creates the document
	 * and reports the outcome through the callback.
	 */
	private class TargetPersonChooser implements IChooserContext<Person> {
		private final ICallback<BusinessLogicException> _onClientChoosen;

		private ArrayList<Person> _clients;
		private Person _selectedPerson;
		
		TargetPersonChooser(DocumentType type, ICallback<BusinessLogicException> onError) throws SampleDocumentCreationFail {
			_onClientChoosen = onError;
			// For a type that is not visit-related, every client is offered. For a visit-related
			// type, the clients of today's route points are offered. With no route it throws
			// RouteEmpty, while a route with no points gives an empty list.
			if (!type.isVisitRelated()) {
				_clients = Persons.getClients();
			} else {
				final Route route = Routes.getRouteAtDate(DateUtil.nowDate());
				if (route != null) {
					_clients = new ArrayList<Person>(route.getPoints().size());
					for (RoutePoint p : route.getPoints()) {
						_clients.add(p.getClient());
					}
				}
				if (_clients == null) {
					throw new SampleDocumentCreationFail(SampleDocumentCreationFail.InvalidCondition.RouteEmpty);
				}
			}
		}
		
		@Override
		public ArrayList<Person> items() {
			return _clients;
		}

		@Override
		public int selection() {
			// Preselects the current context's client, found by id in the list.
			return CollectionUtil.indexOf(_clients, context().person().id());
		}

		@Override
		public String caption() {
			return getString(R.string.choose_client);
		}

		@Override
		public void choose(int position) {
			choose(_clients.get(position));
		}

		@Override
		public void choose(Person client) {
			// The person must be stored before makeDocumentFromSample runs, because that method
			// reads it back through client().
			_selectedPerson = client;
	 		try {
				makeDocumentFromSample();
				// A null argument reports success, and a non-null one carries the creation error.
				_onClientChoosen.execute(null);
			} catch (BusinessLogicException e) {
				_onClientChoosen.execute(e);
			}
		}
		
		public Person client() {
			return _selectedPerson;
		}

	}
	
	/**
	 * Lists the target types for creating by sample. The document's own type comes first if it can
	 * be created by sample. Its sample types are added only when no document was yet created from
	 * this one and the current context offers that type. The first entry becomes the default type.
	 */
	private class DestinationTypesChooser implements IChooserContext<DocumentType> {
		private DocumentType _type;
	    private ArrayList<DocumentType> _types;
	    private DestinationTypesChooserListener _onTypeChoosen;
	    private ICallback<BusinessLogicException> _onSampleCreationError;
	    
		DestinationTypesChooser(Document doc) {
			_type = doc.type();
			final List<DocumentType> values = _type.getSampleTypes();
			// The extra slot allows for the document's own type.
			_types = new ArrayList<DocumentType>(values.size() + 1);
			if (_type.canCreateBySample()) {
				_types.add(_type);
			}
			final Document.ID docId = doc.getId();
			final Integer count = PersistentFacade.getInstance().
				get(Integer.class, DbOperations.getAllreadyCreatedDocumentTypesCount(_type.id(), docId.id(), docId.agentId()));
			if (count.intValue() == 0) {
				final ArrayList<DocumentType> availableTypes = context().documents();
				for (DocumentType docType : values) {
					DocumentType type = (DocumentType)CollectionUtil.find(availableTypes, docType.id());
					if (type != null) {
						_types.add(docType);
					}
				}
			}
			if (_types.size() > 0 ) {
				_type = _types.get(0);
			}
		}
		
		@Override
		public int selection() {
			return 0;
		}

		@Override
		public ArrayList<DocumentType> items() {
			return _types;
		}

		@Override
		public void choose(DocumentType value) {
			// The comparison is made against the previous default, and the chosen type is stored
			// before branching so later calls to type() return it.
			boolean isSameType = _type.equals(value);
			_type = value;
			// For the default type or type 374, the choice is passed to the listener from
			// setCallbacks, which must have been called. Any other type skips client choice and at
			// once creates the document for the selected document's client. A route-empty failure
			// is only logged.
			if (isSameType || _type.id() == 374) {
				_onTypeChoosen.onTypeChoosen(value);
			} else {
				try {
					getTargetClientChooser(_onSampleCreationError).choose(_doc.getClient());
				} catch (SampleDocumentCreationFail e) {
					Logger.error("DocumentDataController", "Cannot create ClientChoose route is empty");									
				}
			}
		}

		@Override
		public void choose(int position) {
			choose(items().get(position));			
		}

		@Override
		public String caption() {
			return getString(R.string.balance_doc_type);
		}
		
		public DocumentType type() {
			return _type;
		}

		public void setCallbacks(ICallback<BusinessLogicException> onError,
				DestinationTypesChooserListener onTypeChoosen) {
			_onSampleCreationError = onError;
			_onTypeChoosen = onTypeChoosen;
		}		
	}

	/**
	 * Opens the debts state with keep-alive. The container holds the debt list, the action data,
	 * this state and the authorization flag.
	 */
	@Override
	public void onClientHaveDebt(List<DocumentDebt> docDebt,
			ActionContext.Data data, boolean haveAutorization) {
		DataContainer dc = new DataContainer();
		dc.put(DocumentDebt.class, docDebt);
		dc.put(ActionContext.Data.class, data);
		dc.put(IState.class, this);
		dc.put(Boolean.class, haveAutorization);
		gotoStateKeepAlive(PersonDebtsDataController.class, dc);
	}

	@Override
	public void onRangeException(RangeException e) {
		// A null exception is ignored. Each reason maps to its own dialog id, and other reasons
		// show nothing.
		if(e != null){
			switch(e.getType()){
			case NoCoordinates:
				this.getActivity().showDialog(17);
				break;
			case TooFar:
				this.getActivity().showDialog(16);
				break;
			}
		}
	}
	
	/**
	 * Creation errors are only logged. In that case the returned ac is whatever it held before.
	 */
	public ActionContext makeSample() {		
		try {
			makeDocumentFromSample();
		} catch (BusinessLogicException e) {
			Logger.error("DocumentsDataController", e.getMessage());
		}
		return ac;
	}  
   
	public void unloadDocuments(Date startDate){
		// Only one unload runs at a time. A call made while a task is pending or running is
		// ignored.
		if(_task == null || _task.getStatus() == AsyncTask.Status.FINISHED){
			_task = new UnloadDocumentsTask();
			_task.execute(startDate);

			if(_listener != null){
				// A null progress signals to the listener that the unload has started.
				_listener.onProgress(null);
			}
		}
	}

	public void setUnloadListener(IResultListener listener){
		_listener = listener;
	}

	public AsyncTask.Status getStatus(){
		// Reports FINISHED when no task was ever started.
		return _task == null ? AsyncTask.Status.FINISHED : _task.getStatus();
	}

	@Override
	public void onDocumentTypeBlocked() {
		getActivity().showDialog(21);
	}

	public boolean canCreateInternalDocument(){
		return _internalTypes.size() > 0;
	}

	@Override
	public void onDocumentTypeBlockedByLicense() {
		getActivity().showDialog(501);
	}

	@Override
	public void onDocumentTypeWarningByLicense(boolean licenseExpired) {
		getActivity().showDialog(licenseExpired ? 502 : 503);
	}
	
	public boolean isVisitStarted() {
		// True when visit control is off or a visit is started.
		return !VisitController.isVisitControl() || VisitController.getInstance().getStarted() != null; 
	}
	
	public int getDocumentId() {
		// Returns -1 when no document is selected.
		return _doc != null ? _doc.getId().id() : -1;
	}
	
	public Document getDocument() {
		return _doc;
	}

	public IErrorDialogContext getErrorContext() {
		// Valid only while a validator exists, that is between acceptDocument and the after-save
		// callback.
		return _acceptValidator.getErrorContext();
	}
	
	/**
	 * In visit mode under visit control, it is read-only unless the started visit belongs to this
	 * state's client. Everything else defers to the base class.
	 */
	@Override
	public boolean isReadOnly() {
		boolean readOnly = true;
		if (_flagVisit) {
			if (VisitController.isVisitControl()) {
				final Visit started = VisitController.getInstance().getStarted();
				if (started == null || started.getClientId() != _clientContext.person().id()) {
					return readOnly;
				}
			}
		}
		return super.isReadOnly();
	}
	
	public AutoSaveManager getAutoSaveManager() {
		return _autoSaveManager;
	}
	
	public boolean checkCanRestoreAutoSaveClient() {
		// True only in visit mode when the autosaved document's client is this state's client.
		return _flagVisit && _clientContext != null 
						  && _clientContext.person().equals(_autoSaveManager.getAutoSaveDocumentParams().client()); 
	}
	
	/**
	 * True when the autosaved document id equals the selected document's id.
	 */
	public boolean checkCanRestoreAutoSaveDocument() {			
		if (_doc != null) {
			final Document.ID docID = _autoSaveManager.getAutoSaveDocumentParams().id();
			if (_doc.getId().equals(docID)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Replaces the selection with the given document. Its session includes recommended documents
	 * only if the type allows it and the global option asks for them. gotoDocument then resets the
	 * working context.
	 */
	public void gotoInnerDocument(Document doc) {
		_doc = doc;		
		final Session session = new Session(
				_doc, _doc.type().canBeRecommended() && Documents.alwaysCreateRecommended());
		gotoDocument(new SessionContext(context(), session));
	}
	
	public void setEMailSendingListener(IEMailSendingListener listener){
		_emailListener = listener;
	}

	public AsyncTask.Status getEMailSendingStatus(){
		return _emailTask == null ? AsyncTask.Status.FINISHED : _emailTask.getStatus();
	}
	
	public void sendDocumentsByEMail() {
		// Needs an unloaded file and e-mail sending to be enabled in the profile. Only one sending
		// task runs at a time.
		if ((_emailAttachFileName != null) && EMailProfile.documentsEMailSendingEnabled()) {
			if(_emailTask == null || _emailTask.getStatus() == AsyncTask.Status.FINISHED){
				_emailTask = new EMailSendingTask();
				_emailTask.execute();
		
				if(_emailListener != null){
					_emailListener.onEMailSendingStarted();
				}
			}
		}
	}
	
	public void cancelEMailSending() {
		if (_emailTask != null) {
			// cancel(true) may interrupt the worker, and onCancelled then clears _emailTask.
			if(_emailTask.getStatus() != AsyncTask.Status.FINISHED){ 
				_emailTask.cancel(true);
			}
		}
	} 
	
	/**
	 * The profile and message are built when the task object is created, on the calling thread,
	 * using the attachment name held at that moment.
	 */
	public class EMailSendingTask extends AsyncTask<String, Void, EMailUtils.EMailResult>{
		private EMailProfile _profile = EMailProfile.create();
		private EMailMessage _message =
			EMailProfile.createMessage(_profile, _emailAttachFileName, false);
				
		protected EMailSendingTask() {
		}
		
		@Override
		protected void onCancelled() {
			_emailTask = null;		
			super.onCancelled();
		}
	
		@Override
		protected EMailUtils.EMailResult doInBackground(String... params) {	
			return EMailUtils.sendMail(_message, _profile); 
		}
		
		@Override
		protected void onPostExecute(EMailUtils.EMailResult result){
			// Clearing the task first lets the listener start a new send at once.
			_emailTask = null;
			
			if(_emailListener != null){
				_emailListener.onEMailSendingComplete(result);
			}
		}
	}	
	
	/**
	 * Returns the selected document only if it is a cash invoice or a payment without a master
	 * document. Otherwise it returns null.
	 */
	private Document getDocumentToBill() {
		Document doc = null;
		
		if (_doc instanceof Invoice) {
			if(((Invoice)_doc).paymentType().isCash()) {
				doc = _doc;
			}
		} else if (_doc instanceof Payment) {
			if (_doc.master() == null) {
				doc = _doc;			
			}
		}
		
		return doc;
	}
	
	/**
	 * Sets FISCAL_BILL_PRINTED to true and saves the document. It expects getDocumentToBill to
	 * return a document, as isAblePrintFiscally checks.
	 */
	public void markAsPrinted() {
		Document doc = getDocumentToBill();
		
		final AttributeKey key = new AttributeKey(Attributes.ID.FISCAL_BILL_PRINTED);
		final AttributeValue value = new AttributeValue(true);
		
		doc.getAttributes().setValue(key, value);
		
		Documents.updateDocument(doc);
	}

	/**
	 * Runs the unload off the UI thread. An IOException is returned in the pair with a null path,
	 * and other exceptions are not caught here.
	 */
	private class UnloadDocumentsTask extends AsyncTask<Date,Void,Pair<String, Exception>>{
		@Override
		protected Pair<String, Exception> doInBackground(Date... params) {
			UnloadController controller = new UnloadController();
			final Date date = params[0];
			String path = null;
			Exception exception = null;
			try {
				path = controller.unload(date);	
			} catch (IOException e) {
				exception = e;
			}			
			return new Pair<String, Exception>(path, exception);
		}

		@Override
		protected void onPostExecute(Pair<String, Exception> result){
			// keeps the file name (which is result) 
			// in case mail send is asked during document export
			_emailAttachFileName = result.first;
			
			// The listener gets the path (null on failure) and the exception.
			if(_listener != null){
				_listener.onComplete(result.first, result.second);
			}
		}
	}
	
	private class PrintFiscal extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... data) {
			// Gives the worker thread a Looper when it has none. The check matters because
			// Looper.prepare throws when a thread already has one, and pool threads are reused.
			final Looper looper = Looper.myLooper();
			if (looper == null) {
				Looper.prepare();
			}
			// The document is picked again on the worker thread. If it is neither a payment nor an
			// invoice, nothing is printed.
			final Document doc = getDocumentToBill();
			if (doc instanceof Payment) { 
				printPayment((Payment)doc);
			} else if (doc instanceof Invoice) {
				printInvoice((Invoice)doc);
			}
			return null;
		}
	}
	
	@Override
	protected void destroyState(){
		super.destroyState();
		// Only the fiscal task is cancelled when the state is destroyed.
		if (_taskFiscal != null) {
			_taskFiscal.cancel(true);
			_taskFiscal = null;
		}
	}

	public interface IEMailSendingListener{
		void onEMailSendingStarted();
		void onEMailSendingComplete(EMailUtils.EMailResult result);
	}

	@Override
	public void onMileageNecessary() {
		getActivity().showDialog(32);		
	}
	
	/**
	 * Runs after the validator saves the session. It reloads and notifies, then closes the session
	 * and drops the validator so the next accept starts fresh. It then fires the Lua accept hook
	 * with the activity from setActivity, and a missing script is only logged.
	 */
	private ISaveCallback _afterSaveSession = new ISaveCallback() {		
		@Override
		public void callback(boolean result) {
			init();
			fireListChanged();
			fireDataChanged();
			
			final Session session = _acceptValidator.session();
			session.close();
			_acceptValidator = null;
			
			try {
				LuaScripts.onSessionAccept(session, _context, null);
			} catch (LuaScriptNotExistsException e) {
				Logger.info("DocumentsDataController", "LUA session.Accept does not exist");
			}			
		}		
	};
	
	/**
	 * Sets the activity given to the Lua accept hook in _afterSaveSession.
	 */
	public void setActivity(Activity context) {
		_context = context;
	}
	
	/**
	 * Loads the session only for types that can create sale actions and stops at the first
	 * SaleAction found.
	 */
	public boolean isDocHasSaleActions() {
		boolean result = false;
		if(_doc.type().canCreateSaleAction()) {
			final Session session = Documents.loadSessionFor(_doc, false);
			for (Document d : session) {
				if (d instanceof SaleAction) {
					result = true;
					break;
				}
			}	
		}
		return result;
	}
	
	/**
	 * Notified by DestinationTypesChooser when the default type or type 374 is chosen.
	 */
	public interface DestinationTypesChooserListener {
		void onTypeChoosen(DocumentType type);
	}

}
