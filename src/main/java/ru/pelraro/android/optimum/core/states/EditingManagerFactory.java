/*
 * Builds the editing SessionManager from a Bundle of launch arguments and installs it through
 * Services. isCreated lets a caller reuse an installed manager whose stored initial Bundle matches
 * the new arguments. create takes one of three routes: restoring auto-saved documents, starting a
 * client script, or building a single document Session. In the document route the key checks are
 * independent ifs run in order, and each match replaces document and session, so the last matching
 * branch wins. Every route that installs a manager first stores the arguments as its initial
 * Bundle, which is what isCreated later compares.
 */
package ru.pelraro.android.optimum.core.states;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.logic.AutoSaveManager;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.DocumentNumberManager;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.exception.SampleDocumentCreationFail;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.states.Session;

public class EditingManagerFactory {

    /**
     * Log tag shared by every message in this class.
     */
    private final static String tag = "EditingManagerFactory";

    /**
     * Returns true when the installed manager was built from an equal Bundle; otherwise drops it
     * so the caller must call create. "key_restore_exist" is left out of the comparison (on a copy,
     * so the caller's Bundle keeps it for create), because create also strips it before storing
     * the initial Bundle.
     */
    static public boolean isCreated(Bundle args) {
        SessionManager manager = Services.getSessionManager();
        if (manager != null) {
            Bundle identity = new Bundle(args);
            identity.remove("key_restore_exist");
            if (manager.checkBundleIdentity(identity)) {
                return true;
            }
            Logger.warn(tag, "Clear old value of EditingManager");
            Services.setSessionManager(null);
        }
        return false;
    }

    /**
     * Восстанавливает EditingManager из автосохранённых документов (после гибели процесса).
     */
    static public void restore(@NonNull Context context) {
        // A Bundle holding only key_restoring sends create into the auto-save route, and this same
        // Bundle becomes the stored initial Bundle.
        Bundle args = new Bundle();
        args.putBoolean("key_restoring", true);
        create(context, args);
    }

    /**
     * Picks the route by which keys are present: restore keys first, then a client and script
     * pair, otherwise the document keys. Any early return installs nothing and leaves whatever
     * manager Services already holds.
     */
    static public void create(@NonNull Context context, Bundle args) {

        Logger.debug(tag, "Create EditingManager %s", ToString.bundle(args));

        // Either key triggers a restore; key_restore_exist is removed before the Bundle is stored,
        // matching what isCreated strips before comparing.
        if (args.containsKey("key_restoring") || args.containsKey("key_restore_exist")) {
            Logger.info(tag, "Going to restore auto saved documents");

            AutoSaveManager asm = AutoSaveManager.init(context);
            ArrayList<Document> autoDocs = asm.getDocuments();

            // The client comes from the auto-save data, and the route is built for the current
            // moment and the current agent.
            ClientContext clientContext = ClientContext.getContext(asm.getClient(), Routes.makeRouteAtDate(DateUtils.now(), Persons.getAgentId()));

            SessionManager sessionManager = null;
            // If no script in the client context has the last-run id, sessionManager stays null
            // and no manager is installed.
            if (asm.isAutoSaveScript()) {
                for (Script script : clientContext.scriptList()) {
                    if (script.id() == asm.getLastRunScript()) {
                        // The script gets the auto-saved documents before the SessionManager is
                        // built around it.
                        script.setAutoSaveDocuments(autoDocs);

                        sessionManager = new SessionManager(clientContext, script);
                        Options.getInstance().set("LastRunScript", script.id());
                        // LastRunScriptIndex defaults to 0 and decides which session of the script
                        // the manager advances to.
                        int index = Options.getInstance().get("LastRunScriptIndex", 0);
                        sessionManager.gotoNextSession(index);

                        break;
                    }
                }
            } else {
                // The first auto-saved document opens the session; the rest are attached below.
                Document document = autoDocs.get(0);

                // LastRunRecommended is stored as text and parsed as a double, so "1" gives true
                // and the default "0" gives false.
                boolean isRecommended = Double.valueOf(Options.getInstance().get("LastRunRecommended", "0")) > 0;
                // The stored promotion applies only when it is positive and the document is
                // merchandising; the default -1 skips it.
                int promotionId = Options.getInstance().get("LastPromotionId", -1);
                if (promotionId > 0 && document.isMerchandising())
                    ((BaseMerchandising) document).setRelatedPromotion(promotionId);
                Session session = new Session(clientContext, document, isRecommended);

                // Documents from index 1 onward join the same session with the same recommended
                // flag.
                if (autoDocs.size() > 1) {
                    for (int i = 1; i < autoDocs.size(); i++) {
                        session.addNewDocumentInBackground(autoDocs.get(i), isRecommended);
                    }
                }

                // The second argument is the read-only flag, as in the document route, so a
                // restored session is editable.
                sessionManager = new SessionManager(session, false);
            }
            if (sessionManager == null) {
                Logger.warn(tag, "Last run script is not found for restore");
                return;
            }
            // Stripped so the stored Bundle equals the copy that isCreated builds from the same
            // arguments.
            args.remove("key_restore_exist");
            sessionManager.setInitialBundle(args);
            Services.setSessionManager(sessionManager);
        } else if (args.containsKey("key_client_id") && args.containsKey("key_script_id")) {
            // Both keys were checked above, so the -1 defaults are not used here.
            int clientId = args.getInt("key_client_id", -1);
            int scriptId = args.getInt("key_script_id", -1);

            Logger.info(tag, "Going to create script: scriptId=%d, clientId=%d", scriptId, clientId);

            ClientContext clientContext = ClientContext.getContext(Persons.getClient(clientId), Routes.makeRouteAtDate(DateUtils.now(), Persons.getAgentId()));
            Script script = clientContext.getScript(scriptId);

            // Unlike the document route, no initForSession call is made here; the Session is built
            // by the SessionManager from the script.
            SessionManager sessionManager = new SessionManager(clientContext, script);
            sessionManager.setInitialBundle(args);
            // Records the started script's id; the document route records -1 instead.
            Options.getInstance().set("LastRunScript", script.id());
            Services.setSessionManager(sessionManager);
        } else {
            Document document;
            Session session;
            ClientContext clientContext;

            // Absent key_readonly reads as false, so sessions are editable unless asked otherwise.
            boolean isReadonly = args.getBoolean("key_readonly");

            // создание служебного документа
            if (args.containsKey("key_inner_document_type")) {
                int documentType = args.getInt("key_inner_document_type", -1);

                Logger.info(tag, "Going to create inner document: docTypeId=%d", documentType);

                // The inner document gets a Session with a null client context.
                DocumentType docType = DocumentType.get(documentType);
                document = Documents.createInternalDocument(docType);
                if (document == null) {
                    return;
                }

                // Recommended only when this type allows it and Documents is set to always create
                // recommended documents.
                boolean isRecommended = docType.canBeRecommended() && Documents.alwaysCreateRecommended();
                session = new Session(null, document, isRecommended);
            } else {
                // Start as null so that any later matching branch supplies both values.
                session = null;
                document = null;
            }

            // создание документа
            if (args.containsKey("key_agent_id") && args.containsKey("key_document_type")) {
                int agentId = args.getInt("key_agent_id", -1);
                int docTypeId = args.getInt("key_document_type", -1);

                Logger.info(tag, "Going to create document for agent: agentId=%d, docTypeId=%d", agentId, docTypeId);

                Person client = Persons.getClient(agentId);
                clientContext = ClientContext.getContext(client, Routes.makeRouteAtDate(DateUtils.now(), Persons.getAgentId()));

                // A null document ends create without installing a manager.
                document = Documents.createDocument(DocumentType.get(docTypeId), client);
                if (document == null) {
                    return;
                }

                session = new Session(clientContext, document, false);
            }

            // создание отчета
            if (args.containsKey("key_payment_document_id") && args.containsKey("key_payment_masterfid")
                    && args.containsKey("key_client_id")) {

                int id = args.getInt("key_payment_document_id", -1);
                int masterFid = args.getInt("key_payment_masterfid", -1);
                int clientIdReport = args.getInt("key_client_id", -1);
                // getDouble returns 0.0 when key_payment_summa is absent.
                double paymentSum = args.getDouble("key_payment_summa");

                Logger.info(tag, "Going to create payment: docId=%d, masterFid=%d, clientId=%d, summa=%f ",
                        id, masterFid, clientIdReport, paymentSum);

                // If the master document loads, the payment is made from it as an ItemsDocument;
                // otherwise it is made from the client and the master id.
                Document masterDocument = Documents.createDocument(new Document.ID(id, masterFid));
                Payment newPayment;
                if (masterDocument != null) {
                    newPayment = Documents.makeNewPaymentFor((ItemsDocument) masterDocument);
                    document = (Document) newPayment;
                } else {
                    newPayment = Documents.makeNewPaymentFor(Persons.getClient(clientIdReport), new Document.ID(id, masterFid));
                    document = (Document) newPayment;
                }
                if (document == null) {
                    return;
                }

                // The sum is set only after the null check.
                newPayment.setSumRoubles(paymentSum);

                // The client context uses key_client_id, not the master document's client.
                clientContext = ClientContext.getContext(Persons.getClient(clientIdReport), Routes.makeRouteAtDate(DateUtils.now(), Persons.getAgentId()));

                session = new Session(clientContext, document, false);
            }

            // создание множества отчетов
            if (args.containsKey("key_payment_documents") && args.containsKey("key_client_id")) {
                int clientIdReports = args.getInt("key_client_id", -1);
                Person client = Persons.getClient(clientIdReports);

                Logger.info(tag, "Going to create all payments: clientId=%d", clientIdReports);

                // key_payment_documents maps each master document id to the payment sum in
                // roubles.
                HashMap<Document.ID, Double> documents = (HashMap<Document.ID, Double>) args.getSerializable("key_payment_documents");

                ArrayList<Document> paymentsList = new ArrayList<>();
                // HashMap order is unspecified, so the payment order, and which payment seeds the
                // session id, follows the map's iteration.
                for (Document.ID id : documents.keySet()) {
                    Document masterDocument = Documents.createDocument(id);
                    Payment newPayment;
                    if (masterDocument == null) {
                        newPayment = Documents.makeNewPaymentFor(client, id);
                    } else {
                        newPayment = Documents.makeNewPaymentFor((ItemsDocument) masterDocument);
                    }
                    // One payment that cannot be made ends create for all of them.
                    if (newPayment == null) {
                        return;
                    }
                    newPayment.setSumRoubles(documents.get(id));

                    paymentsList.add(newPayment);
                }

                // Reached when the map is empty.
                if (paymentsList.isEmpty()) {
                    Logger.warn(tag, "There is no payments to create");
                    return;
                }

                // The session id is generated from the first payment and shared by all payments in
                // the session.
                String sessionId = DocumentNumberManager.getInstance().generateNewSessionId(paymentsList.get(0));

                clientContext = ClientContext.getContext(client, Routes.makeRouteAtDate(DateUtils.now(), Persons.getAgentId()));

                session = new Session(clientContext, paymentsList, 0, sessionId, false);
                // The session's first payment becomes the document used for initForSession below.
                document = session.first();
            }

            // создание заявки на возврат
            if (args.containsKey("key_moneyback_document_id") && args.containsKey("key_moneyback_masterfid")
                    && args.containsKey("key_client_id")) {

                int id = args.getInt("key_moneyback_document_id", -1);
                int masterFid = args.getInt("key_moneyback_masterfid", -1);
                int clientIdMB = args.getInt("key_client_id", -1);

                Logger.info(tag, "Going to create moneyback: docId=%d, masterFid=%d, clientId=%d",
                        id, masterFid, clientIdMB);

                // A moneyback needs the master document to exist, and the master is used as an
                // Invoice.
                Document masterDocument = Documents.createDocument(new Document.ID(id, masterFid));
                if (masterDocument == null) {
                    return;
                }

                Invoice invoice = (Invoice) masterDocument;
                document = Documents.createMoneybackOrder(invoice);
                if (document == null) {
                    return;
                }

                clientContext = ClientContext.getContext(Persons.getClient(clientIdMB), Routes.makeRouteAtDate(DateUtils.now(), Persons.getAgentId()));

                session = new Session(clientContext, document, false);
            }

            // A document built from a sample needs all four sample keys.
            if (args.containsKey("key_sample_document_id") && args.containsKey("key_sample_masterfid")
                    && args.containsKey("key_sample_client_id") && args.containsKey("key_sample_document_type")) {

                int id = args.getInt("key_sample_document_id", -1);
                int masterFid = args.getInt("key_sample_masterfid", -1);
                int clientId = args.getInt("key_sample_client_id", -1);
                int docType = args.getInt("key_sample_document_type", -1);

                Logger.info(tag, "Going to create document by sample: masterDocId=%d, masterMasterFid=%d, clientId=%d, docTypeId=%d",
                        id, masterFid, clientId, docType);

                Document masterDocument = Documents.createDocument(new Document.ID(id, masterFid));
                if (masterDocument == null) {
                    return;
                }

                DocumentType targetDocType = DocumentType.get(docType);
                Person client = Persons.getClient(clientId);

                try {
                    document = Documents.createBySample(masterDocument, targetDocType, client);
                }
                catch (SampleDocumentCreationFail e) {
                    // The failure's reason is logged and create ends without installing a manager.
                    Logger.error(tag, "Failed to create document by sample: %s", e.getReason());
                    return;
                }

                if (document == null) {
                    return;
                }

                clientContext = ClientContext.getContext(client, Routes.makeRouteAtDate(DateUtils.now(), Persons.getAgentId()));

                session = new Session(clientContext, document, false);
            }

            // создание документа
            if (args.containsKey("key_client_id") && args.containsKey("key_document_type")) {
                int clientId = args.getInt("key_client_id", -1);
                int docTypeId = args.getInt("key_document_type", -1);
                // key_recommended and key_promotion_id are optional and default to false and -1.
                boolean isRecommended = args.getBoolean("key_recommended", false);
                int promotionId = args.getInt("key_promotion_id", -1);

                Logger.info(tag, "Going to create document: clientId=%d, docTypeId=%d, isRecommended=%s promotionId=%d",
                        clientId, docTypeId, isRecommended, promotionId);

                Person client = Persons.getClient(clientId);
                clientContext = ClientContext.getContext(client, Routes.makeRouteAtDate(DateUtils.now(), Persons.getAgentId()));

                document = Documents.createDocument(DocumentType.get(docTypeId), client);
                if (document == null) {
                    return;
                }

                // The promotion is linked only for merchandising documents and positive ids.
                if (document.isMerchandising() && promotionId > 0)
                    ((BaseMerchandising) document).setRelatedPromotion(promotionId);

                session = new Session(clientContext, document, isRecommended);
            }

            // открытие документа
            if (args.containsKey("key_document_id") && args.containsKey("key_masterfid")) {
                int id = args.getInt("key_document_id", -1);
                int masterFid = args.getInt("key_masterfid", -1);

                Logger.info(tag, "Going to open document: docId=%d, masterFid=%d", id, masterFid);

                document = Documents.createDocument(new Document.ID(id, masterFid));
                if (document == null) {
                    return;
                }

                clientContext = ClientContext.getContext(document.getClient(), Routes.makeRouteAtDate(DateUtils.now(), Persons.getAgentId()));

                session = new Session(clientContext, document, false);
            }

            // Runs after all branches so it sees the final document and session; read-only
            // sessions skip it.
            if (!isReadonly)
                document.initForSession(session);

            SessionManager sessionManager = new SessionManager(session, isReadonly);
            sessionManager.setInitialBundle(args);
            // -1 marks the last run as not coming from a script.
            Options.getInstance().set("LastRunScript", -1);
            Services.setSessionManager(sessionManager);
        }
    }

}
