/*
 * Backs a document-list screen. init reads a Bundle of filters, loads the matching DocumentInfo
 * rows and sets how each row is displayed; the caller then selects one document with
 * prepareDocumentObject. After that, the permission checks, delete, accept, print and
 * create-by-sample helpers all act on that selected _doc. Most checks go through context(), which
 * outside visit mode lazily builds a ClientContext for the selected document's client, and through
 * isVisitRequired and isVisitRestricted, which tie actions to the currently started visit.
 * Unloading and e-mailing run as AsyncTasks that share state: the unload stores the zip path that
 * sendDocumentsByEMail attaches, so an unload must complete first, and acceptDocument is paired
 * with onAfterAcceptation.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.PrintDocumentListActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.IResultListener;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.lua.LuaScriptNotExistsException;
import ru.pelraro.android.optimum.core.print.PrintDisabledTypeException;
import ru.pelraro.android.optimum.core.print.PrintNotAcceptedDocumentException;
import ru.pelraro.android.optimum.core.print.PrintingContext;
import ru.pelraro.android.optimum.core.print.printform.PrintFormManager;
import ru.pelraro.android.optimum.core.states.LuaScripts;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.AutoSaveManager;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.PaymentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RoutePoint;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.VisitController;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.exception.AcceptException;
import ru.pelraro.android.optimum.logic.exception.DocHasSaleActionsException;
import ru.pelraro.android.optimum.logic.exception.NotInRouteException;
import ru.pelraro.android.optimum.logic.exception.SampleDocumentCreationFail;
import ru.pelraro.android.optimum.logic.mail.EMailMessage;
import ru.pelraro.android.optimum.logic.mail.EMailProfile;
import ru.pelraro.android.optimum.logic.mail.EMailUtils;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.states.AcceptValidator;
import ru.pelraro.android.optimum.logic.states.Session;
import ru.pelraro.android.optimum.logic.unload.UnloadController;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * "Down lvl" for document list viewer
 */
public class DocumentsListData extends InitableImpl {

    /**
     * The selected document, set only by prepareDocumentObject; many action methods dereference it
     * without a null check, so a selection must be made before calling them.
     */
    protected Document _doc;
    /**
     * In visit mode this is set once by init from the route and client id; otherwise context()
     * rebuilds it whenever the selected document's client differs from the cached one.
     */
    protected ClientContext _clientContext;
    protected ArrayList<DocumentInfo> _docs;
    protected AutoSaveManager _autoSaveManager;

    /**
     * Created lazily and shared by hasPrintForms and printDocument.
     */
    private PrintFormManager _pfm = null;
    private IResultListener _listener = null;
    /**
     * At most one unload task is started at a time; unloadDocuments replaces it only when it is
     * null or finished.
     */
    private UnloadDocumentsTask _task = null;

    private IEMailSendingListener _emailListener = null;
    private EMailSendingTask _emailTask = null;
    /**
     * Zip path produced by the last unload, or null before any unload completes or after one
     * fails; e-mail sending is skipped while it is null.
     */
    private String _emailAttachFileName = null;

    /**
     * True when a type filter was given, in which case getCommonSumm adds up every row.
     */
    private boolean _filteredByType;

    private boolean _flagVisit;
    private ArrayList<DocumentType> _internalTypes;

    /**
     * Created on the first accept attempt and cleared by onAfterAcceptation, so retries before
     * then reuse the same validator and session.
     */
    private AcceptValidator _acceptValidator;

    protected boolean _isReadOnly = false;

    protected int _agentId;

    @Override
    public void init(Bundle params) {
        // Absent integer filters default to -1, which means "not set"; the agent defaults to the
        // current agent.
        _agentId = params.getInt("agent_id", Persons.getAgentId());
        int clientId = params.getInt("client_id", -1);
        int type = params.getInt("type", -1);
        Date date = null;
        if (params.containsKey("date_period")) {
            DatePeriod period = (DatePeriod) params.getSerializable("date_period");
            if (period != null) {
                // Only the period start is kept here; it picks the route in visit mode and stays
                // null when no period is passed.
                date = period.getStart();
            }
        }

        _isReadOnly = params.getBoolean("key_readonly");

        _flagVisit = params.getBoolean("visit_mode", false);

        // loadDocuments reads _flagVisit, so visit_mode has to be read before this call.
        _docs = loadDocuments(params);
        RecognitionHelper.removeNotRecognitionOrMerchDocs(_docs);
        for (DocumentInfo doc : _docs) {
            // The agent is shown only on rows belonging to an agent other than _agentId, so a team
            // list marks other members' documents.
            doc.setShowAgent(doc.getAgentID() != _agentId);
            doc.setShowShipmentDate(doc.getDocTypeId() == 0);
            doc.setMasterDocVisible(doc.getDocTypeId() == 56);

            doc.setContractDocument(doc.getDocTypeId() == 673);
            doc.setMasterDocVisible(doc.getDocTypeId() == 56);
        }

        _filteredByType = type != -1;

        // _clientContext is set here only in visit mode with a client id that resolves to a
        // client; in every other case it stays null until context() builds it.
        if (_flagVisit) {
            Route.ID routeId = new Route.ID(date, Persons.getAgentId());
            Route route = PersistentFacade.getInstance().get(Route.class, routeId);

            if (clientId != -1) {
                Person client = Persons.getClient(clientId);
                if (client != null) {
                    _clientContext = ClientContext.getContext(client, route);
                }
            }
        }
        _internalTypes = Documents.getAvailableInternalDocumentTypes();

        _autoSaveManager = AutoSaveManager.init(getContext());
    }

    protected ArrayList<DocumentInfo> loadDocuments(Bundle params) {
        // When not in visit mode, documents of all agents are requested.
        boolean withAllAgentsIfVisit = !_flagVisit;

        int clientId = params.getInt("client_id", -1);
        DatePeriod period = null;
        if (params.containsKey("date_period")) {
            period = (DatePeriod) params.getSerializable("date_period");
        }
        // With no period the range runs from the epoch (new Date(0)) to now, so every document up
        // to the current moment matches.
        Date dateFrom = period != null ? period.getStart() : new Date(0);
        Date dateTo = period != null ? period.getEnd() : DateUtils.nowDate();
        int status = params.getInt("status", -1);
        int type = params.getInt("type", -1);
        int shippedOrder = params.getInt("shipped_order", -1);
        return Documents.getDocuments(getAgentsList(params), type, status, shippedOrder,
                clientId, dateFrom, dateTo, withAllAgentsIfVisit);
    }

    protected ArrayList<Integer> getAgentsList(Bundle params) {
        // Returns null when key_team is absent; the value goes straight into
        // Documents.getDocuments as the agent filter.
        return params.getIntegerArrayList("key_team");
    }

    public List<DocumentInfo> getList() {
        return _docs;
    }

    public double getCommonSumm() {
        double sum = 0.0;
        for (DocumentInfo i : _docs) {
            int docTypeId = i.getDocTypeId();
            // Without a type filter, rows of types 56 and 673 are left out of the total. Example:
            // rows of 100 (type 0) and 50 (type 56) give 100 unfiltered but 150 when filtered by
            // type.
            if (!_filteredByType && (docTypeId == 56 ||
                    docTypeId == 673)) {
                continue;
            }
            sum += i.getSumm();
        }
        return sum;
    }


    public boolean isFromVisit() {
        return _flagVisit;
    }


    public boolean prepareDocumentObject(String barcode) {
        String correctBarcode = barcode;
        if (correctBarcode != null) {
            // Normalises scanned input by trimming, removing slashes and upper-casing with a fixed
            // locale, so " ab/12 " becomes "AB12". A null barcode is passed on unchanged.
            correctBarcode = correctBarcode.trim().replaceAll("/", "").toUpperCase(Locale.US);
        }
        DbOperation operation = DbOperations.getDocumentByNumber(correctBarcode);

        ArrayList<DocumentInfo> items =
                PersistentFacade.getInstance()
                        .getCollection(DocumentInfo.class, operation);
        // Only the first match is used; when nothing matches, false is returned and the current
        // selection is kept.
        if (items != null && items.size() > 0) {
            Document.ID id = items.get(0).getId();
            prepareDocumentObject(id);
            return true;
        }

        return false;
    }

    public void prepareDocumentObject(Document.ID id) {
        // Replaces the selection with a document newly built from the id, dropping any earlier
        // _doc.
        _doc = Documents.createDocument(id);
    }

    /**
     * Specifies the client for which Sample-based document should be created.
     * If document was created in Visit mode than Client can't be specified arbitrarily.
     *
     * @return Client if Sample document can be created, otherwise - throws.
     * @throws SampleDocumentCreationFail
     */
    public Person getClientForSample(Person client) throws SampleDocumentCreationFail {
        // Under visit control the argument is ignored and the started visit's client is used
        // instead; otherwise a null argument falls back to the selected document's client. Only
        // the visit case can throw.
        if (isVisitRequired()) {
            Visit currentVisit = VisitController.getInstance().getStarted();
            if (currentVisit == null) {
                throw new SampleDocumentCreationFail(
                        SampleDocumentCreationFail.InvalidCondition.VisitNotStarted);
            }
            client = Persons.getClient(currentVisit.getClientId());
        } else if (client == null) {
            client = _doc.getClient();
        }

        return client;
    }

    public boolean isDocumentAccepted() {
        return _doc != null ? _doc.isAccepted() : false;
    }

    public boolean canAcceptDocument() {
        // Acceptance needs the client context to allow it and, under visit control, a started
        // visit for this document's client.
        return (_doc != null && context().canAcceptDocument(_doc) && isVisitRestricted());
    }

    public boolean canEditDocument() throws NotInRouteException, DocHasSaleActionsException {
        // Editing is refused by throwing when the document's session holds any SaleAction, rather
        // than by returning false.
        if (_doc != null && context().canEditDocument(_doc) && isVisitRestricted()) {
            Iterable<Document> docs = Documents.loadSessionFor(context(), _doc, false);
            for (Document doc : docs) {
                if (doc instanceof SaleAction) {
                    throw new DocHasSaleActionsException();
                }
            }
            // In recognition-only mode, only recognition documents stay editable.
            if (RecognitionHelper.isRecognitionWithoutSuperAndTrading())
                return _doc.type().isRecognition();

            return true;

        }
        return false;
    }

    public boolean showEditDocumentMenu() {
        try {
            // Turns the exceptions into false so a menu item can simply be hidden.
            return canEditDocument();
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isVisitRestricted() {
        // With visits required, only the client of the started visit may be acted on; with no
        // visit started everything is refused. Without visit control nothing is restricted.
        if (isVisitRequired()) {
            Visit currentVisit = VisitController.getInstance().getStarted();
            return (currentVisit != null && _doc.getClient().id() == currentVisit.getClientId());
        }
        return true;
    }

    public boolean canDeleteDocument() {
        Document doc = _doc;
        // A SaleAction is checked through its master document; if the master is missing, an error
        // is logged and deletion is refused.
        if (doc instanceof SaleAction) {
            doc = doc.master();
            if (doc == null) {
                Logger.error("DocumentsDataController", "Master document for SalesAction (%s) does not exists. Could not remove SaleAction itself.", _doc.getId());
            }
        }
        return doc != null && context().canDeleteDocument(doc) && isVisitRestricted();
    }

    public boolean canPrintDocument() {
        return _doc != null && _doc.canPrint() && this.hasPrintForms();
    }

    public boolean canCreateMoneyback() {
        return this.context().canCreateMoneyback(_doc);
    }

    public boolean canCreatePayment() {
        return _doc != null && Payment.getAvailabilityCreationType() == 0
                && context().canCreatePaymentFor(_doc);
    }

    public String documentNumber() {
        return _doc != null ? _doc.getDocumentNumber().toString() : "";
    }

    public void deleteDocument() {
        // Deletion order: session SaleActions first, then the auto-created payment, then the
        // document itself. _doc must be non-null.
        if (_doc.type().canCreateSaleAction()) {
            Iterable<Document> docs = Documents.loadSessionFor(context(), _doc, false);
            for (Document doc : docs) {
                if (doc instanceof SaleAction) {
                    Documents.deleteDocument(doc);
                }
            }
        }
        if (_doc instanceof ItemsDocument) {
            // Auto-created payment document must be removed by hand
            Payment payment = Documents.paymentFor((ItemsDocument) _doc);
            if (payment != null) {
                Documents.deleteDocument(payment);
            }
        }

        Documents.deleteDocument(_doc);
    }

    public void acceptDocument() throws AcceptException {
        if (_acceptValidator == null) {
            // saveSession may throw AcceptException; the validator is kept in that case, so the
            // next attempt reuses it.
            _acceptValidator = new AcceptValidator(_doc);
        }
        _acceptValidator.saveSession();
    }

    public void unacceptDocument() {
        try {
            // A failure to unaccept is only logged, so callers are not told.
            Documents.unacceptDocument(_doc);
        } catch (AcceptException e) {
            Logger.error("DocumentDataController", "unacceptDocument", e);
        }
    }

    private ClientContext context() {
        // Outside visit mode the context is rebuilt from today's route for the current agent when
        // none is cached or the client changed. In visit mode it returns whatever init set, which
        // can be null; the two methods below handle that case.
        if (!_flagVisit && (_clientContext == null || !_clientContext.person().equals(_doc.getClient()))) {
            Route route = Routes.getRouteAtDate(DateUtils.nowDate(), Persons.getAgentId());
            _clientContext = ClientContext.getContext(_doc.getClient(), route);
        }

        return _clientContext;
    }

    public String clientName() {
        // Reads the cached context directly instead of calling context(), so it reflects the last
        // context built and needs one to exist.
        return _clientContext.person().name();
    }

    public int clientId() {
        return _clientContext.person().id();
    }

    public boolean canExplicitlyCreateRecommendedDocuments() {
        ClientContext context = context();
        return context == null ? false : context.canExplicitlyCreateRecommendedDocuments();
    }

    public boolean isDocumentsAvailableForSelectedPoint() {
        ClientContext context = context();
        return context != null && !context.documents().isEmpty();
    }

    private boolean hasPrintForms() {
        if (_pfm == null) {
            _pfm = new PrintFormManager();
        }
        // True when at least one print form applies to the selected document.
        return !_pfm.printFormsFor(_doc).isEmpty();
    }

    public void printDocument(Context ctx)
            throws PrintDisabledTypeException, PrintNotAcceptedDocumentException {
        // canPrintDocument already needs print forms; the list is fetched again to build the
        // printing context.
        if (!canPrintDocument()) {
            throw new PrintDisabledTypeException();
        }
        if (_pfm == null) {
            _pfm = new PrintFormManager();
        }
        PrintingContext printCtx =
                PrintingContext.create(ctx, _doc, _pfm.printFormsFor(_doc));

        if (printCtx == null) {
            throw new PrintDisabledTypeException();
        } else if (_doc.isUnaccepted() &&
                !Persons.getAgentAttributeBoolean(Attributes.ID.OFID_PRINT_UNACCEPTED_BLACK)) {
            // Пользователь не имеет право печать не принятые документы, выбрасываем исключение
            throw new PrintNotAcceptedDocumentException();
        }

        Bundle bundle = new Bundle();

        // The print list activity gets the document id and its agent id, the latter under the
        // "masterfid" key.
        Document.ID id = _doc.getId();
        bundle.putInt("document_id", id.id());
        bundle.putInt("masterfid", id.agentId());

        Intent intent = new Intent(ctx, PrintDocumentListActivity.class);
        intent.putExtra("KEY_BUNDLE", bundle);
        intent.putExtra("KEY_SUBTITLE", _doc.getDocumentNumber().toString());

        ctx.startActivity(intent);
    }

    public Double calcPaymentSum() {
        // Returns null when no payment can be created or the document has no items.
        if (canCreatePayment() && _doc instanceof ItemsDocument) {
            return ((ItemsDocument) _doc).calcPaymentSum(context());
        }
        return null;
    }

    public boolean canCreateBySample() {
        // When the client is fixed, a document type blocked for that client disables sampling. If
        // no client can be determined, the exception is ignored and the remaining checks still
        // run.
        if (!isCanChooseClient()) {
            try {
                ClientContext currentContext = ClientContext.getContext(getClientForSample(null), null);
                if (currentContext.isBlocked(_doc.type())) {
                    return false;
                }
            } catch (SampleDocumentCreationFail ignore) {
            }
        }

        if (!(_doc instanceof ItemsDocument)) {
            // For documents without items and with the ATTR_SAMPLE_OLDMERCH attribute at 0,
            // sampling is refused once the current time is past the accept date.
            int minDocAcceptDays = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_SAMPLE_OLDMERCH);
            if ((minDocAcceptDays == 0) && (DateUtils.nowDate().after(_doc.acceptDate()))) {
                return false;
            }
        }

        // At least one destination type must remain after getDestinationTypes filters them.
        List<DocumentType> types = getDestinationTypes(_doc);
        return types.size() > 0;
    }


    public boolean isMultipleTypesAvailable() {
        List<DocumentType> types = getDestinationTypes(_doc);
        return types.size() > 1;
    }


    /**
     * determinate whether we can choose target client for sample
     *
     * @return TRUE/FALSE
     */
    public boolean isCanChooseClient() {

        // The client is selectable only without visit control, for document types other than 81,
        // and when the sole destination type is the document's own type.
        if (isVisitRequired()) {
            return false;
        }

        if (_doc.getType() == 81) {
            return false;
        }

        List<DocumentType> types = getDestinationTypes(_doc);
        return types.size() == 1 && (types.get(0).equals(_doc.type()));
    }

    public void unloadDocuments(Date sessionDate) {
        // A call while an unload is pending or running is ignored; after a start, the listener
        // gets onProgress(null) as a start signal.
        if (_task == null || _task.getStatus() == AsyncTask.Status.FINISHED) {
            _task = new UnloadDocumentsTask();
            _task.execute(sessionDate);

            if (_listener != null) {
                _listener.onProgress(null);
            }
        }
    }

    public void setUnloadListener(IResultListener listener) {
        _listener = listener;
    }

    public AsyncTask.Status getStatus() {
        // Reports FINISHED both after completion and when no unload was ever started.
        return _task == null ? AsyncTask.Status.FINISHED : _task.getStatus();
    }

    /**
     * Runs UnloadController off the UI thread. An IOException is caught and returned in the Pair
     * instead of being thrown, so the listener receives either the zip name or the error.
     */
    private class UnloadDocumentsTask extends AsyncTask<Date, Void, Pair<String, Exception>> {
        @Override
        protected Pair<String, Exception> doInBackground(Date... params) {
            UnloadController ulc = new UnloadController();
            Date sessionDate = params[0];
            String zipFileName = null;
            IOException e = null;
            try {
                zipFileName = ulc.unload(sessionDate);
            } catch (IOException e1) {
                e = e1;
            }
            return new Pair<>(zipFileName, e);
        }

        @Override
        protected void onPostExecute(Pair<String, Exception> result) {
            // Stored even when null after a failure, which then disables e-mail sending.
            _emailAttachFileName = result.first;
            if (_listener != null) {
                _listener.onComplete(result.first, result.second);
            }
        }
    }

    public boolean canCreateInternalDocument() {
        return _internalTypes != null && _internalTypes.size() > 0;
    }

    public boolean isVisitStarted() {
        // Without visit control this always counts as started.
        if (!isVisitRequired()) {
            return true;
        }

        Visit currentVisit = VisitController.getInstance().getStarted();
        if (currentVisit != null) {
            return true;
        }
        return false;
    }

    public boolean isVisitRequired() {
        // With no selected document, a visit is required whenever visit control is on.
        return ((_doc == null || _doc.type().isVisitRelated()) &&
                VisitController.isVisitControl());
    }

    public int getDocumentId() {
        return _doc != null ? _doc.getId().id() : -1;
    }

    public Document getDocument() {
        return _doc;
    }

    public boolean isReadOnly() {
        // Read-only when flagged by the caller, when the Documents tab is not editable, when the
        // day is read-only, or in visit mode when no visit is started or it belongs to another
        // client.
        if (_isReadOnly) {
            return true;
        } else {
            TabsManager tMgr = Services.getTabsManager();
            DayManager mgr = DayManager.getInstance();
            if (!tMgr.isTabEditable(TabType.Documents) || mgr.isReadOnly()) {
                return true;
            }
            if (_flagVisit && isVisitRequired()) {
                Visit currentVisit = VisitController.getInstance().getStarted();
                return currentVisit == null
                        || currentVisit.getClientId() != _clientContext.person().id();
            }
            return false;
        }

    }

    public int getAgentId() {
        return _agentId;
    }

    public AutoSaveManager getAutoSaveManager() {
        return _autoSaveManager;
    }

    public boolean checkCanRestoreAutoSaveClient() {
        // The autosaved document's client can be restored only in visit mode and only when it is
        // this screen's client.
        return _flagVisit
                && _clientContext != null
                && _clientContext.person().equals(
                _autoSaveManager.getAutoSaveDocumentParams().client());
    }

    public boolean checkCanRestoreAutoSaveDocument() {
        // True only when the selected document is the autosaved one.
        if (_doc != null) {
            Document.ID autoSaveDocId = _autoSaveManager.getAutoSaveDocumentParams().id();
            return _doc.getId().equals(autoSaveDocId);
        }
        return false;
    }

    /* *********
     * EMAIL   *
     * ***** */

    public void setEMailSendingListener(IEMailSendingListener listener) {
        _emailListener = listener;
    }

    public AsyncTask.Status getEMailSendingStatus() {
        return _emailTask == null ? AsyncTask.Status.FINISHED : _emailTask.getStatus();
    }

    public void sendDocumentsByEMail() {
        // Returns silently, without notifying the listener, when no unload file exists or sending
        // is disabled.
        if (_emailAttachFileName == null ||
                !EMailProfile.documentsEMailSendingEnabled()) {
            return;
        }

        // As with unloading, a new task starts only when none is active, and the listener is told
        // right after execute.
        if (_emailTask == null || _emailTask.getStatus() == AsyncTask.Status.FINISHED) {
            _emailTask = new EMailSendingTask();
            _emailTask.execute();

            if (_emailListener != null) {
                _emailListener.onEMailSendingStarted();
            }
        }
    }

    public void cancelEMailSending() {
        // onCancelled clears _emailTask, so sending can be started again.
        if (_emailTask != null && _emailTask.getStatus() != AsyncTask.Status.FINISHED) {
            _emailTask.cancel(true);
        }
    }

    public interface IEMailSendingListener {
        void onEMailSendingStarted();

        void onEMailSendingComplete(EMailUtils.EMailResult result);
    }

    /**
     * The message is built in the constructor, on the calling thread, from _emailAttachFileName.
     * The subject is a resource string followed by the file name without ".zip", the body is the
     * current date, the zip is the only attachment, and the recipient comes from an agent
     * attribute.
     */
    public class EMailSendingTask extends AsyncTask<String, Void, EMailUtils.EMailResult> {

        private EMailMessage _message;
        private EMailProfile _profile;

        protected EMailSendingTask() {
            File file = new File(_emailAttachFileName);
            String exp = file.getName().replace(".zip", "");
            ArrayList<String> attachfiles = new ArrayList<>();
            attachfiles.add(_emailAttachFileName);

            _message = new EMailMessage();
            _message.setSubject(getContext().getString(R.string.msg_email_unloading) + exp);
            _message.setText(new Date().toString());
            _message.setAttachments(attachfiles);
            _message.setTo(Persons.getAgentAttributeString(Attributes.ID.ATTR_EMAIL_EMAIL_SEND_DOCUMENTS_TO));
            _profile = EMailProfile.create();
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
        protected void onPostExecute(EMailUtils.EMailResult result) {
            // Clearing the task before notifying the listener lets the listener start another
            // send.
            _emailTask = null;
            if (_emailListener != null) {
                _emailListener.onEMailSendingComplete(result);
            }
        }
    }

    public void markAsPrinted() {

        // Only cash invoices and payments without a master are marked; for any other document
        // nothing happens.
        Document doc = getDocumentToBill();
        if (doc == null) {
            return;
        }
        final AttributeKey key = new AttributeKey(Attributes.ID.FISCAL_BILL_PRINTED);
        final AttributeValue value = new AttributeValue(true);
        // Sets FISCAL_BILL_PRINTED to true on the document and then saves it.
        doc.getAttributes().setValue(key, value);
        Documents.updateDocument(doc);

    }

    private Document getDocumentToBill() {
        Document doc = null;

        if (_doc instanceof Invoice) {
            PaymentType pType = ((Invoice) _doc).paymentType();
            if (pType != null && pType.isCash()) {
                doc = _doc;
            }
        } else if (_doc instanceof Payment) {
            Payment payment = (Payment) _doc;
            if (payment.master() == null)
                doc = _doc;
        }
        return doc;
    }

    public boolean isDocHasSaleActions() {
        boolean isDocHasSaleAction = false;
        // Only types that can create sale actions are searched; the loop stops at the first
        // SaleAction found.
        if (_doc.type().canCreateSaleAction()) {
            Iterable<Document> docs = Documents.loadSessionFor(context(), _doc, false);
            for (Document doc : docs) {
                if (doc instanceof SaleAction) {
                    isDocHasSaleAction = true;
                    break;
                }
            }
        }
        return isDocHasSaleAction;
    }


    public ArrayList<DocumentType> getDestinationTypes() {
        return getDestinationTypes(getDocument());
    }

    public ArrayList<DocumentType> getDestinationTypes(Document doc) {

        // Builds the list of types a sample may produce: the document's own type first, if it can
        // be sampled, then its sample types.
        DocumentType selType = doc.type();
        List<DocumentType> selTypes = selType.getSampleTypes();
        ArrayList<DocumentType> docsList = new ArrayList<>(selTypes.size() + 1);

        if (selType.canCreateBySample(doc)) {
            docsList.add(selType);
        }

        Document.ID docid = doc.getId();
        DbOperation operation = DbOperations.getAllreadyCreatedDocumentTypesCount(
                selType.id(),
                docid.id(),
                docid.agentId());
        // The sample types are added only when the query count is 0, and only those present in the
        // client context's documents. Example: own type sampleable and two sample types, one of
        // them in context: a count of 0 gives 2 entries, any other count gives 1.
        int count = PersistentFacade.getInstance().get(Integer.class, operation);

        if (count == 0) {
            ArrayList<DocumentType> contextDocs = context().documents();

            for (DocumentType dt : selTypes) {
                if (CollectionUtil.find(contextDocs, dt.id()) != null) {
                    docsList.add(dt);
                }
            }
        }

        return docsList;
    }


    public ArrayList<Person> getTargetClients(DocumentType destType) throws SampleDocumentCreationFail {

        ArrayList<Person> clients = null;

        // Types not tied to visits may target any client; visit-related types only the clients on
        // today's route points.
        if (!destType.isVisitRelated()) {
            clients = Persons.getClients();
        } else {
            Route route = Routes.getRouteAtDate(DateUtils.nowDate(), Persons.getAgentId());
            if (route != null) {
                clients = new ArrayList<>(route.getPoints().size());
                for (RoutePoint rp : route.getPoints()) {
                    // real list of clients from active route
                    clients.add(rp.getClient());
                }
            }

            // Missing route throws RouteEmpty; a route with no points returns an empty list
            // instead.
            if (clients == null) {
                throw new SampleDocumentCreationFail(
                        SampleDocumentCreationFail.InvalidCondition.RouteEmpty);
            }
        }

        return clients;
    }

    public void onAfterAcceptation(Context context, boolean success) {
        // The session is closed and the validator dropped whatever the outcome; the script runs
        // only on success.
        final Session session = _acceptValidator.session();
        session.close();
        _acceptValidator = null;
        // The company's script runs on the accepted session.
        if (success) {
            try {
                LuaScripts.onSessionAccept(session, context, null);
            } catch (LuaScriptNotExistsException e) {
                // A missing accept script is normal and is logged at info level only.
                Logger.info("DocumentsListData", "No session.Accept script");
            }
        }
    }

    public ArrayList<DocumentType> getInternalDocumentTypes() {
        return _internalTypes;
    }

    public ArrayList<DocumentType> getDocumentTypes() {
        // Visit mode offers the client context's types, which needs a non-null context; otherwise
        // the internal types loaded in init are used.
        return _flagVisit ? context().documents() : _internalTypes;
    }

    public ArrayList<DocumentType> getRecommendedDocumentTypes() {
        return context().recommendedDocuments();
    }

    public boolean hasPriceList(Person client, DocumentType newDocType) {
        // Builds the new document from a fresh copy of the selection. On failure, or when either
        // document has no items, it returns true; otherwise it returns true only when both price
        // list ids match.
        Document sample = Documents.createDocument(_doc.getId());
        Document created;
        try {
            created = Documents.createBySample(sample, newDocType, client);
        } catch (SampleDocumentCreationFail e) {
            Logger.error("EditingManagerFactory", "Failed to create document by sample: %s", e.getReason());
            return true;
        }

        if (created instanceof ItemsDocument && _doc instanceof ItemsDocument) {
            return ((ItemsDocument) created).getPriceListId() == ((ItemsDocument) _doc).getPriceListId();
        }
        return true;
    }
}
