/*
 * Starts a document for a promotion and then removes itself from the activity. onCreate reads the
 * promotion and client ids from the arguments and fixes the agent and today's date. onResume
 * checks the promotion and the started visit, then either calls DocumentRunner.createByPromotion
 * or, for a one-document-per-visit promotion that already has a document today, asks in a
 * two-button dialog whether to edit or view it. The answer arrives in onActivityResult, which
 * opens that document and closes the fragment.
 */
package ru.pelraro.android.optimum.core.fragments.runner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.BaseActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Promotion;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.VisitController;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class PromotionCreatorFragment extends Fragment {

    public static final String KEY_PROMOTION_ID = "key_promotion_id";
    public static final String KEY_CLIENT_ID = "key_client_id";

    /**
     * These request codes tag the two dialogs, and onActivityResult uses them to choose between
     * editing and viewing.
     */
    public static final int DIALOG_EDIT_DOCUMENT = 101;
    public static final int DIALOG_READ_DOCUMENT = 102;

    /**
     * Carries the found document's ID into the dialog bundle and back out in onActivityResult.
     */
    private static final String KEY_DOCUMENT_ID = "key_document_id";

    private Promotion _promotion;
    private int _clientId;
    private int _agentId;
    private Date _date;

    /**
     * The args should hold KEY_PROMOTION_ID and KEY_CLIENT_ID; any id that is missing is read as
     * -1 in onCreate.
     */
    public static PromotionCreatorFragment getInstance(Bundle args) {
        PromotionCreatorFragment instance = new PromotionCreatorFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int promotionId = getArguments().getInt(KEY_PROMOTION_ID, -1);
        _clientId = getArguments().getInt(KEY_CLIENT_ID, -1);
        // If this lookup yields null, onResume closes the fragment without showing anything.
        _promotion = Promotion.get(promotionId);
        _agentId = Persons.getAgentId();
        // The date is captured once, so the route lookup and the document search use the day the
        // fragment was created, even if it resumes later.
        _date = DateUtils.nowDate();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance, and the fields set in onCreate, across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_runner, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no promotion, or a document type id of 0 or below, there is nothing to create.
        if (_promotion == null || _promotion.getDocumentTypeId() <= 0) {
            close();
            return;
        }

        // Stops here when a visit is required but the started visit is missing or belongs to
        // another client.
        if (!isVisitExists()) {
            Toaster.showLongToast(getActivity(), R.string.MSG_POINT_NOT_IN_ROUTE_OR_NOT_START);
            close();
            return;
        }

        // Only one-per-visit promotions look for an existing document; every other promotion
        // always gets a new one.
        if (_promotion.isOneDocumentPerVisit()) {
            Document doc = getDocument();
            if (doc != null) {
                Bundle extras = new Bundle();
                // The ID is stored as a Serializable so it can make the round trip through the
                // dialog bundle.
                extras.putSerializable(KEY_DOCUMENT_ID, doc.getId());

                // An editable document gets the edit dialog; otherwise the user is offered a
                // read-only view.
                if (canEditDocument(doc)) {
                    extras.putInt("message_resid",
                            R.string.msg_promotion_editable_doc_exists);
                    DialogsFragment.twoButtonDialog(this, DIALOG_EDIT_DOCUMENT, extras);
                } else {
                    extras.putInt("message_resid",
                            R.string.msg_promotion_readable_doc_exists);
                    DialogsFragment.twoButtonDialog(this, DIALOG_READ_DOCUMENT, extras);
                }
                // Returns without close() so the fragment stays attached to receive the dialog
                // result, and onActivityResult closes it.
                return;
            }
        }
        // FragmentTransaction.commit() only schedules the removal, so getActivity() still returns
        // the activity on the next line.
        close();
        DocumentRunner.createByPromotion((BaseActivity) getActivity(), _clientId,
                _promotion.getDocumentTypeId(), _promotion.id());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog returns its bundle under the "KEY_BUNDLE" extra, which holds the
        // KEY_DOCUMENT_ID put there in onResume.
        Bundle bundle = data.getBundleExtra("KEY_BUNDLE");
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case DIALOG_EDIT_DOCUMENT:
                    Document.ID id = (Document.ID) bundle.getSerializable(KEY_DOCUMENT_ID);
                    DocumentRunner.edit((BaseActivity) getActivity(), id);
                    break;
                case DIALOG_READ_DOCUMENT:
                    Document.ID id2 = (Document.ID) bundle.getSerializable(KEY_DOCUMENT_ID);
                    DocumentRunner.view((BaseActivity) getActivity(), id2);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment is removed on every result, including a cancel, because its job ends once
        // the dialog is answered.
        close();
    }

    public void close() {
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Builds the client context from the agent's route for _date and asks whether doc may be
     * edited. It answers false if any session document found for doc is a SaleAction. Any
     * exception is swallowed and gives false, so the read-only dialog is shown.
     */
    private boolean canEditDocument(Document doc) {
        Route route = Routes.getRouteAtDate(_date, _agentId);
        ClientContext clientContext = ClientContext.getContext(_clientId, route);
        try {
            if (clientContext.canEditDocument(doc)) {
                // Найти уже имеющиеся документы из сессии для документа doc.
                // Проверка на запрет редактирования для акций
                for (Document docIns : Documents.loadSessionFor(clientContext, doc, false)) {
                    if (docIns instanceof SaleAction) {
                        return false;
                    }
                }
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    private Document getDocument() {
        // The query takes a list of agents, so the single current agent is wrapped in one.
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(_agentId);
        DbOperation op = DbOperations.getDocumentsByPromotion(_promotion.id(), list, _clientId,
                _date, _date);
        ArrayList<DocumentInfo> docs = PersistentFacade.getInstance().getCollection(DocumentInfo.class, op);
        if (docs != null && !docs.isEmpty()) {
            // Only the first match is used when the query returns several.
            return Documents.createDocument(docs.get(0).getId());
        }
        return null;
    }

    private boolean isVisitExists() {
        if (isVisitRequired()) {
            Visit v = VisitController.getInstance().getStarted();
            // A visit started at a different client counts as no visit.
            return v != null && _clientId == v.getClientId();
        }
        return true;
    }

    private boolean isVisitRequired() {
        // Document types not tied to a visit never need one; for the rest, the global
        // visit-control setting decides.
        if (!DocumentType.get(_promotion.getDocumentTypeId()).isVisitRelated()) {
            return false;
        }
        return VisitController.isVisitControl();
    }
}
