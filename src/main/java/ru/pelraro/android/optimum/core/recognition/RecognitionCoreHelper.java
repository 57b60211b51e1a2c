/*
 * Launches and feeds photo recognition from the UI. Process fragments are started under one shared
 * tag, and the tag lookup keeps a second one from being added while one is attached. The provider
 * setting picks the fragment kind. createRecognitionFollowers and getLinkedFollowers find, load or
 * create the follower documents that a recognition document links to, then save them and the
 * recognition itself. processDocs, showDocumentSelectDialog and startProcessDocsTask form a dialog
 * chain that ends in the same fragment launch. Small helpers parse zone rectangles, format
 * durations, read setting-driven type lists and look up a parent document through a query mapper.
 */
package ru.pelraro.android.optimum.core.recognition;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import ru.pelraro.android.optimum.logic.recognition.DocumentSessionData;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.util.ArrayList;
import ru.pelraro.android.optimum.core.recognition.ui.RecognitionZone;
import ru.pelraro.android.optimum.logic.Attribute;
import java.util.List;
import java.util.HashSet;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.recognition.mapper.RecognitionCleanChildsMapper;
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionProcessFragment;
import ru.pelraro.android.optimum.core.recognition.provider.inspectorcloud.RecognitionProcessFragmentIC;
import ru.pelraro.android.optimum.core.recognition.provider.skynet.RecognitionProcessFragmentSkynet;
import ru.pelraro.android.optimum.core.recognition.provider.skynet.RecognitionSkynetUpdate;
import ru.pelraro.android.optimum.core.recognition.ui.DocumentsCheckableAdapter;
import ru.pelraro.android.optimum.core.recognition.ui.SingleChoiceHideableDialogFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.gps.PositionManager;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttachment;
import ru.pelraro.android.optimum.logic.DocumentNumberManager;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentSessionID;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.MerchendisingPhoto;
import ru.pelraro.android.optimum.logic.persistent.mappers.AutoSaveDocumentParams;
import ru.pelraro.android.optimum.logic.recognition.DocsLink;
import ru.pelraro.android.optimum.logic.recognition.DocumentCheckItem;
import ru.pelraro.android.optimum.logic.recognition.Recognition;
import ru.pelraro.android.optimum.logic.recognition.RecognitionChildsCleanInfo;
import ru.pelraro.android.optimum.logic.recognition.RecognitionConstraintException;
import ru.pelraro.android.optimum.logic.recognition.RecognitionDbOperations;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.states.Session;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Класс-хэлпер по работе с распознаванием в интерфейсной части приложения.
 *
 */
public class RecognitionCoreHelper {
    /**
     * Log tag used by every Logger call in this class.
     */
    private static final String TAG = "Recognize";
    /**
     * Tag under which openProcessFragment adds the process fragment. startProcessSession and
     * sendPhotosBackground look it up by this tag to detect a running recognition, so both sides
     * must use the same value.
     */
    private static final String FRAGMENT_PROCESSING = "ProcessingFragment";

    /**
     * Query mapper that runs RecognitionDbOperations.getParentDocId and keeps the id pair read
     * from the result rows.
     */
    private static class ParentDocMapper extends QueryMapper {

        /**
         * Starts null and stays null when the query returns no rows, so getDocId then gives null.
         */
        private Document.ID _docId;
        private DbOperation dbo;

        /**
         * Only builds the query; the docId argument is not stored in _docId.
         */
        public ParentDocMapper(Document.ID docId, boolean isSystematic) {
            dbo = RecognitionDbOperations.getParentDocId(docId, isSystematic);
        }

        @Override
        protected DbOperation getQuery() {
            return dbo;
        }

        @Override
        protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
            // Column 0 is read as the document id and column 1 as the uid. Each row overwrites
            // _docId, so with several rows the last one is kept.
            int aid = cursor.getInt(0);
            int auid = cursor.getInt(1);
            _docId = new Document.ID(aid, auid);
            return true;
        }

        public Document.ID getDocId() {
            return _docId;
        }
    }

    /**
     * Зарегистрировать маппер для очистки детей при активной сессии.
     *
     * @param persistent
     */
    public static void registerMappers(PersistentFacade persistent) {
        // Registers the logic-layer mappers first, then the mapper that serves
        // RecognitionChildsCleanInfo.
        RecognitionHelper.registerMappers((persistent));
        persistent.addMapper(
                RecognitionChildsCleanInfo.class,
                new RecognitionCleanChildsMapper());
    }

    /**
     * Запустить процесс распознавания документов сессии.
     *
     * @param docsIds         Идентификаторы документов.
     * @param session         сессия, содержащая эти документы.
     * @param coordinate      текущие координаты пользователя.
     * @param args            параметры, которые следует передать в Bundle фрагмента.
     */
    public static void startProcessSession(FragmentActivity activity, ArrayList<Document.ID> docsIds, Session session, Coordinate coordinate, Bundle args) {

        // Only one process fragment may be attached. If one is found, it is switched out of
        // background mode and no new fragment is started.
        RecognitionProcessFragment processFragment = (RecognitionProcessFragment) activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_PROCESSING);

        if (processFragment != null) {
            processFragment.disableBackgroundMode();
            return;
        }

        Logger.info(TAG, "Starting session recognition");
        // A null or empty list leaves key_doc_ids unset, so the fragment gets only the coordinate
        // and session id. args and session must be non-null.
        if (docsIds != null && docsIds.size() > 0) {
            args.putSerializable("key_doc_ids", docsIds);
        }
        args.putSerializable("key_coordinate", coordinate);
        args.putSerializable("key_session_id", session.getDocumentSessionID());

        // May return null when the provider's permissions are missing; openProcessFragment then
        // does nothing.
        processFragment = getRecognitionProcessFragment(activity, args);

        openProcessFragment(activity, R.id.container, processFragment);
    }

    /**
     * Запустить фоновое распознавание документа сессии при добавлении фотографии.
     *
     * @param sessionManager  менеджер сессии, содержащей этот документ.
     */
    public static void sendPhotosBackground(FragmentActivity activity,
                                            SessionManager sessionManager) {

        // Without a manager or a recognition license nothing happens.
        if (sessionManager != null && RecognitionHelper.hasRecognitionLicense()) {

            boolean withRecognality = false;

            Session session = sessionManager.getSession();
            // Any recognition document without a filled document tree stops the whole background
            // start, even when other recognition documents in the session are ready.
            for (Document doc : session) {
                if (doc.type().isRecognition()) {
                    withRecognality = true;

                    if (!((Recognition) doc).hasDocumentsTree(sessionManager.getScript())) {
                        // Если нет заполненного дерева документов, то не пытаемся запускать распознавание
                        return;
                    }
                    // Если есть хотя бы 1 распознавательный документ, то продолжаем
                    // пытаться запустить распознавание
                }
            }

            if (!withRecognality) {
                // На тот случай, если в текущей сессии нет распознавательных документов,
                // выходим.
                return;
            }

            // Unlike startProcessSession, an existing fragment is left as it is here rather than
            // switched out of background mode.
            RecognitionProcessFragment processFragment = (RecognitionProcessFragment) activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_PROCESSING);

            if (processFragment != null) {
                // If fragment already exists — do nothing.
                return;
            }

            Logger.info(TAG, "Starting background recognition on photo adding");

            // A fresh bundle with key_background true and no doc ids or coordinate.
            Bundle args = new Bundle();
            args.putSerializable("key_session_id", session.getDocumentSessionID());
            args.putBoolean("key_background", true);
            processFragment = getRecognitionProcessFragment(activity, args);

            openProcessFragment(activity, R.id.container, processFragment);
        }
    }

    /**
     * Makes sure each child type selected in the recognition's content attributes has a linked
     * follower document, and returns the already linked followers plus the ones connected here. If
     * nothing changed and the call is not systematic, the recognition is only written back through
     * Documents.updateDocument. With isSystematic, documents are saved through
     * PersistentFacade.put; otherwise through Documents.updateDocument.
     */
    public static ArrayList<DocumentSessionData> createRecognitionFollowers(
            int fid,
            Recognition recognition,
            DocumentSessionID recognitionSessionId,
            boolean isSystematic,
            boolean force,
            SessionManager sessionManager) {

        boolean updateRequired = false;
        // The change check uses the session manager's script support when a manager is given, and
        // isSystematic otherwise. A forced or detected change first removes the old children, and
        // whatever cleanOldChilds returns decides whether the recognition must be saved later.
        if (force || RecognitionHelper.isRecognitionChanged(recognition, sessionManager != null ? sessionManager.isScriptSupported() : isSystematic)) {
            // Детей не заполняем, создаем их отдельно, удаляем старые:
            if (force) {
                Logger.info(TAG, "Detect recognition doc (%s) is edited", recognition.getId());
            }
            updateRequired = RecognitionHelper.cleanOldChilds(recognition, isSystematic, null, true);
        } else if (!isSystematic) {
            Documents.updateDocument(recognition, recognitionSessionId);
        }

        MerchendisingItemsCollection images = recognition.getContentAttributes();

        // Followers already linked are collected first, so their types can be skipped in the loop
        // below and the result keeps them.
        RecognitionHelper.LinkedDocs linked = getLinkedFollowers(recognition, sessionManager);
        ArrayList<DocumentSessionData> docs = linked.getDocuments();
        ArrayList<Integer> documentTypes = linked.getLinkedDocTypes();

        // Автосоздание документов и связь с ними:
        for (ObjId id : images.getObjectIds()) {
            // Only object ids from dictionary 9 are used. For those, getId() is taken as the child
            // document type.
            if (id.getDictId() != 9) {
                continue;
            }

            int childDocType = id.getId();
            AttributeValue val = images.getFirstValue(Attributes.ID.ATTR_SELECTED, id);

            // A type is handled only when its ATTR_SELECTED value exists and is true. Unselected
            // or missing values create nothing.
            if (val != null && val.getBoolean()) {
                // Создаем связь.
                // Если в списке таких типов документов нет — то создаем свой и связываем с ним.
                // Иначе связываем с уже имеющимся из списка.
                if (documentTypes.contains(childDocType)) {
                    Logger.debug(TAG, "Follower already linked : " + childDocType);
                    continue;
                }

                Document doc = null;
                DocumentSessionID docSessionId = null;
                boolean isNewDocument = true;
                // Reusing an existing document is tried only for a systematic call where the type
                // is a system type or one document per day is set. In every other case a new
                // follower is created.
                if ((RecognitionHelper.isSystemType(DocumentType.get(childDocType))
                        || BaseMerchandising.oneDocumentPerDay())
                        && isSystematic) {
                    // Пытаемся найти такой документ в тек сессии:
                    if (sessionManager != null && sessionManager.isScriptSupported()) {
                        Session[] sessions = sessionManager.getSessions();
                        // There is no break, so if several sessions start with a document of this
                        // type, the last one scanned wins.
                        for (Session s : sessions) {
                            if (s != null && s.size() != 0) {
                                Document tempDoc = s.getDocumentAt(0);
                                if (tempDoc != null && tempDoc.getType() == childDocType) {
                                    isNewDocument = false;
                                    doc = tempDoc;
                                    docSessionId = s.getDocumentSessionID();
                                }
                            }
                        }
                    }

                    // Пытаемся найти такой автосейв в базе, если в текущей сессии не нашли:
                    if (doc == null) {
                        // Falls back to an autosaved document of that type. Its session id comes
                        // from the temporary session store.
                        doc = Documents.getAutoSaveDocumentByType(childDocType);

                        if (doc != null) {
                            isNewDocument = false;
                            docSessionId = Documents.loadTempDocumentSessionID(doc.getId());
                        }
                    }
                }

                if (doc == null) {
                    // Такого документа не существует, создаем новый:
                    doc = Documents.createDocument(childDocType, recognition);
                    // A new document gets state 4 in systematic mode and state 2 otherwise. Its
                    // session id is newly generated with the two trailing arguments set to 1.
                    doc.initialize();
                    if (isSystematic) {
                        doc.setState(4);
                    } else {
                        doc.setState(2);
                    }

                    docSessionId = new DocumentSessionID(DocumentNumberManager.getInstance().generateNewSessionId(doc), 1, 1);
                }

                // Every follower, new or reused, is saved before the link is added, so the link
                // never points at a document that was not written.
                if (isSystematic) {
                    PersistentFacade.getInstance().put(doc, docSessionId);
                } else {
                    Documents.updateDocument(doc, docSessionId);
                }

                if (isNewDocument) {
                    Logger.debug(TAG, "New follower created: " + doc.getId());
                } else {
                    Logger.debug(TAG, "Existing follower connected: " + doc.getId());
                }
                // The link records fid, the recognition, the child and the follower link type,
                // which getLinkedFollowers filters on when reading.
                recognition.getLinks().add(new DocsLink(fid,
                        recognition,
                        doc,
                        Attributes.Value.ATTR_DOCS_LINK_FOLLOWER));

                docs.add(new DocumentSessionData(doc, docSessionId));

                // Any follower connected here forces the recognition to be saved again, because
                // its link list changed.
                updateRequired = true;
            }
        }

        if (updateRequired) {
            if (isSystematic) {
                PersistentFacade.getInstance().put(recognition, recognitionSessionId);
            } else {
                Documents.updateDocument(recognition, recognitionSessionId);
            }
        }

        return docs;
    }

    /**
     * Получить из распознавательного документа уже связанных follower такого типа. Сами follower могут
     * уже быть созданы в базе (но еще не коммитнутые) или в текущей сессии еще не в буфере, а в каком-нибудь
     * виде live документа. *
     *
     * @return коллекцию связаных follower.
     */
    public static RecognitionHelper.LinkedDocs getLinkedFollowers(Recognition document, SessionManager sessionManager) {

        // Only follower links are used. Each child is looked for in three places in turn: open
        // sessions, then autosaves, then committed documents. A link that resolves in none of them
        // is left out, and so is its type.
        RecognitionHelper.LinkedDocs result = new RecognitionHelper.LinkedDocs();

        for (DocsLink link : document.getLinks().getList()) {
            if (link.getLinkType() != Attributes.Value.ATTR_DOCS_LINK_FOLLOWER)
                continue;

            int childAid = link.getChildDocId();
            // The child id is built from the link's child doc id and the child master fid.
            int childAuid = link.getChildMasterFid();

            Document.ID id = new Document.ID(childAid, childAuid);

            // Проверяем, есть ли такой документ в текущей сессии:
            Document doc = null;
            DocumentSessionID sessionID = null;
            if (sessionManager != null && sessionManager.isScriptSupported()) {
                Session[] sessions = sessionManager.getSessions();
                outer:
                for (Session session : sessions) {
                    // Matches on the first document of each session only. The session id is
                    // rebuilt with 0 and the session size as its last two values.
                    if (session != null && session.size() != 0) {
                        Document firstDocument = session.getDocumentAt(0);
                        if (firstDocument != null && firstDocument.getId().equals(id)) {
                            doc = firstDocument;
                            sessionID = new DocumentSessionID(session.getSesionID(), 0, session.size());
                            break outer;
                        }
                    }
                }
            }

            // Не найден в текущей сессии: пытаемся найти его в базе:
            if (doc == null) {
                // Second try: the autosaved copy, paired with its temporary session id.
                doc = Documents.createDocument(new AutoSaveDocumentParams(id));
                if (doc != null)
                    sessionID = Documents.loadTempDocumentSessionID(doc.getId());
            }

            if (doc == null) {
                // Last try: the committed document, paired with its stored session id.
                doc = Documents.createDocument(id);
                if (doc != null)
                    sessionID = Documents.loadDocumentSessionID(doc.getId());
            }

            if (doc != null) {
                result.addDocType(doc.getType());
                result.addDocument(new DocumentSessionData(doc, sessionID));
            }
        }
        return result;
    }

    /**
     * Entry point for recognizing documents picked by type, period, outlets and person. With
     * showAlert true it only asks whether to proceed. On Yes it calls itself with showAlert false,
     * which queries the documents again and opens the selection dialog.
     */
    public static void processDocs(final FragmentActivity activity,
                                   final int containerId,
                                   final int docTypeId,
                                   final DatePeriod datePeriod,
                                   final ArrayList<Integer> outlets,
                                   final Person person,
                                   boolean showAlert,
                                   final Coordinate currentCoordinate) {

        if (!RecognitionHelper.hasRecognitionLicense()) {
            return;
        }

        final ArrayList<DocumentCheckItem> documentsToRecognize = RecognitionHelper.getDocumentsToRecognize(docTypeId, datePeriod, outlets, person, showAlert);

        // With no documents, the "nothing to recognize" message appears only when the user asked
        // directly (showAlert false). The question mode returns silently.
        if (documentsToRecognize.size() == 0) {
            if (!showAlert) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.context_menu_recognize_photos)
                        .setMessage(R.string.no_docs_to_recognize)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            } // else: сообщение о том, чтобы спросить, не надо отображать, т.к. мы на этапе вопроса.

            return;
        }

        if (showAlert) {
            // Спрашиваем пользователя только, ничего не отображая:
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle(R.string.context_menu_recognize_photos)
                    .setMessage(R.string.recognize_docs_found_question)
                    .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            processDocs(activity, containerId, docTypeId, datePeriod, outlets, person, false, currentCoordinate);
                        }
                    })

                    .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
            ;

            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }

        showDocumentSelectDialog(activity, containerId, documentsToRecognize, currentCoordinate);
    }

    /**
     * Shows a checkable list of the documents with a select-all checkbox kept in step with the
     * list. Confirming starts recognition of the checked ids in containerId.
     */
    public static void showDocumentSelectDialog(final FragmentActivity activity, final int containerId,
                                                ArrayList<DocumentCheckItem> documents, final Coordinate currentCoordinate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View selectView = LayoutInflater.from(activity).inflate(R.layout.dialog_recognition_docs_select, null);

        final DocumentsCheckableAdapter adapter = new DocumentsCheckableAdapter(activity, documents);
        ListView documentsListView = (ListView) selectView.findViewById(R.id.listView);
        documentsListView.setAdapter(adapter);

        final CheckBox checkBox = (CheckBox) selectView.findViewById(R.id.checkbox);

        // User taps on the checkbox select or clear every item in the adapter.
        final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    adapter.selectAll();
                } else {
                    adapter.clearSelection();
                }
            }
        };

        adapter.setAllCheckListener(new DocumentsCheckableAdapter.AllCheckListener() {
            @Override
            public void onAllSelected(boolean allSelected) {
                // The listener is removed while the checkbox is set from code. Otherwise
                // setChecked would call selectAll or clearSelection and undo a partial selection
                // the user just made.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(allSelected);
                checkBox.setOnCheckedChangeListener(checkedChangeListener);
            }
        });

        // The starting checkbox state comes from adapter.areAllItemsEnabled().
        checkBox.setChecked(adapter.areAllItemsEnabled());
        checkBox.setOnCheckedChangeListener(checkedChangeListener);

        builder.setView(selectView);

        builder.setPositiveButton(R.string.recognition_process, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses whatever is checked at tap time, which may be an empty list. A new bundle
                // carries only the arguments that startProcessDocsTask adds.
                ArrayList<Document.ID> docsIds = adapter.getSelectedDocsIds();
                Bundle args = new Bundle();
                startProcessDocsTask(activity, containerId, docsIds, currentCoordinate, args);

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setTitle(R.string.context_menu_recognize_photos);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Always puts the id list, even when empty. Unlike startProcessSession, it does not look for
     * an already attached process fragment before adding one.
     */
    public static void startProcessDocsTask(FragmentActivity activity, int containerId, ArrayList<Document.ID> docsIds, Coordinate coordinate, Bundle args) {
        Logger.info(TAG, "Starting documents recognition: " + docsIds);
        args.putSerializable("key_coordinate", coordinate);
        args.putSerializable("key_doc_ids", docsIds);
        Fragment processFragment = getRecognitionProcessFragment(activity, args);
        openProcessFragment(activity, containerId, processFragment);
    }

    /**
     * Shows the single-choice dialog as a fragment without a container, with fromWhom as its
     * target fragment under requestCode. commitAllowingStateLoss lets it be shown after the host
     * has saved its state, but the transaction may then be lost on restore.
     */
    public static void singleChoiceHideableDialog(Fragment fromWhom, int requestCode, Bundle args) {
        SingleChoiceHideableDialogFragment dialogFragment = SingleChoiceHideableDialogFragment.newInstance(args);
        dialogFragment.setTargetFragment(fromWhom, requestCode);
        FragmentTransaction transaction = fromWhom.getFragmentManager().beginTransaction();
        transaction.add(dialogFragment, "SingleChoiceHideableDialogFragment");
        transaction.commitAllowingStateLoss();
    }

    public static void openProcessFragment(FragmentActivity activity, int containerId, Fragment processFragment) {

        // A null fragment, which getRecognitionProcessFragment gives when permissions are missing,
        // is ignored.
        if (processFragment == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Adding under FRAGMENT_PROCESSING is what lets later lookups find this fragment and avoid
        // starting a second one.
        transaction.add(containerId, processFragment, FRAGMENT_PROCESSING);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Starts recognition of the current document when RecognitionHelper allows it. For a photo
     * document with a bad-quality attachment, it first asks the user and returns false. In that
     * case recognition starts later from the dialog's Continue button, if the user taps it.
     */
    public static boolean fillCurrentRecognitionDoc(final FragmentActivity activity, final int containerId, final SessionManager sessionManager) throws RecognitionConstraintException {

        Document doc = sessionManager.getSession().getCurrentDocument();

        if (!RecognitionHelper.canFillRecognitionDocument(doc, sessionManager.getScript())) {
            return false;
        }

        if (doc instanceof MerchendisingPhoto) {

            boolean goodQuality = true;

            MerchendisingPhoto mp = (MerchendisingPhoto) doc;
            for (DocumentAttachment da : mp.getAttachments()) {
                // Any attachment with quality other than 0 counts as bad quality.
                if (da.getQuality() != 0) {
                    goodQuality = false;
                    break;
                }
            }

            if (!goodQuality) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.MSG_ATTENTION);
                builder.setMessage(R.string.recognition_error_photo_bad_quality);
                builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        RecognitionCoreHelper.fillRecognitionDoc(activity, containerId, null, sessionManager, new Bundle());
                        dialogInterface.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

                // False here means nothing was started yet, not that the fill was refused.
                return false;
            }
        }

        // No doc id is passed, so the recognition runs on the list or session with no key_doc_ids
        // entry.
        return RecognitionCoreHelper.fillRecognitionDoc(activity, containerId, null, sessionManager, new Bundle());
    }

    /**
     * Always returns true. The coordinate is null when no position manager is available.
     */
    public static boolean fillRecognitionDoc(
            FragmentActivity activity,
            int containerId,
            Document.ID docId,
            SessionManager sessionManager,
            Bundle args) {

        PositionManager manager = Services.getPositionManager();

        Coordinate coordinate = null;
        if (manager != null) {
            coordinate = manager.getLastCoordinate();
        }

        ArrayList<Document.ID> docIds = new ArrayList<>();
        if (docId != null) {
            docIds.add(docId);
        }

        // A read-only session without script support is processed as an id list in containerId.
        // Otherwise the whole session is handed to startProcessSession, which always uses
        // R.id.container and ignores containerId.
        if (sessionManager.isCurrentSessionReadOnly() && !sessionManager.isScriptSupported()) {
            // Если послать распознавание обработке в виде списка, то будет работать так:
            startProcessDocsTask(activity, containerId, docIds, coordinate, args);
        } else {
            RecognitionCoreHelper.startProcessSession(activity, docIds, sessionManager.getSession(), coordinate, args);
        }

        return true;
    }

    /**
     * The provider setting chooses the fragment. Any value other than 2 gives the IC fragment.
     * Value 2 gives the Skynet fragment, but only when both storage-read and phone-state
     * permissions are already granted; otherwise null is returned and no permission is requested
     * here.
     */
    public static RecognitionProcessFragment getRecognitionProcessFragment(Context context, Bundle bundle) {
        int agentCompany = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_RECOGNITION_PROVIDER);

        if (agentCompany != 2) {
            return RecognitionProcessFragmentIC.getInstance(bundle);
        }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        return RecognitionProcessFragmentSkynet.getInstance(bundle);
    }

    // Для корректировок, так же для каждого типа документа также получаем дочерние типы:
    public static HashSet<Integer> getCorrectionDocTypes() {
        // Returns null when the setting is missing or empty. Otherwise it returns a set that may
        // be empty.
        String idsString = Persons.getAgentAttributeString(Attributes.ID.ATTR_REALOGRAM_EDIT_DOCTYPES, null);
        if (idsString == null || idsString.length() == 0) {
            return null;
        }
        String[] ids = idsString.split(",");
        HashSet<Integer> typeIds = new HashSet<>();
        for (String id : ids) {
            // Entries that Convert turns into -1 are dropped, and repeated ids collapse in the
            // set. For example, "5,abc,5" gives {5} when "abc" converts to -1.
            int typeId = Convert.toInteger(id, -1);
            if (typeId != -1) {
                typeIds.add(typeId);
            }
        }

        // Adds the child types of the listed types, so corrections also cover their children.
        ArrayList<Integer> childsDocTypeId = RecognitionHelper.getChildsDocTypeId(typeIds);
        if (childsDocTypeId != null) {
            typeIds.addAll(childsDocTypeId);
        }

        return typeIds;
    }

    /**
     * Коды отчётов (атрибут 16000020 типа документа), которые заполняет дочерний документ этого типа.
     */
    public static ArrayList<String> getChildReportCodes(DocumentType type) {
        // Empty list when the type has no such attribute values. Values keep their attribute
        // order.
        ArrayList<String> codes = new ArrayList<String>();
        for (AttributeValue value : type.attributes().valuesOf(Attributes.ID.ATTR_IC_OBJECT_CODE)) {
            codes.add(value.getText());
        }
        return codes;
    }

    /**
     * Reads zones written as "[l,t,r,b]" or "[l,t,r,b,id]", comma-separated, where id is a value
     * of the zone category attribute; a null or empty text gives no zones.
     */
    public static List<RecognitionZone> parseZones(String rects) {
        // Example: "[10,20,30,40],[1,2,3,4,7]" is split on ']' into "[10,20,30,40" and
        // ",[1,2,3,4,7". The indexOf('[') step drops the leading comma and gives two zones, the
        // second tagged with value 7.
        List<RecognitionZone> zones = new ArrayList<RecognitionZone>();
        if (rects != null && !rects.trim().isEmpty()) {
            List<AttributeValue> values = null;
            // A piece without '[' is skipped, so trailing text after the last ']' is ignored.
            String[] parts = rects.trim().split("\\]");
            for (String part : parts) {
                int start = part.indexOf('[');
                if (start < 0) {
                    continue;
                }
                String[] numbers = part.substring(start + 1).split(",");
                // Groups with fewer than four numbers are skipped. Numbers after the fifth are
                // ignored. A number that is not an integer throws NumberFormatException out of the
                // method.
                if (numbers.length < 4) {
                    continue;
                }
                RecognitionZone zone = new RecognitionZone(
                        Integer.parseInt(numbers[0].trim()), Integer.parseInt(numbers[1].trim()),
                        Integer.parseInt(numbers[2].trim()), Integer.parseInt(numbers[3].trim()));
                if (numbers.length > 4) {
                    int valueId = Integer.parseInt(numbers[4].trim());
                    // The category values are loaded once, on the first five-number zone. The
                    // attribute id is read from agent setting 16000273, and an empty list is used
                    // when the attribute or its values are missing.
                    if (values == null) {
                        Attribute attribute = Attribute.create(Persons.getAgentAttributeInteger(16000273, -1));
                        values = attribute != null && attribute.values() != null
                                ? attribute.values() : new ArrayList<AttributeValue>();
                    }
                    for (AttributeValue value : values) {
                        // When no value matches the id, the zone is still added, just without a
                        // category.
                        if (value.id() == valueId) {
                            zone.setAttributeValue(value);
                            break;
                        }
                    }
                }
                zones.add(zone);
            }
        }
        return zones;
    }

    public static Document.ID getParentRecognitionDocId(Document.ID docId, boolean isSystematic) {
        // Runs the mapper's query synchronously through the facade. The result is null when no row
        // matches.
        ParentDocMapper mapper = new ParentDocMapper(docId, isSystematic);
        PersistentFacade.getInstance().execQuery(mapper);
        return mapper.getDocId();
    }

    public static void updateModelsIfNeeded(final Context context) {

        // Does nothing without a license. Only provider 2 needs an explicit model update; the
        // other providers get no call here.
        if (!RecognitionHelper.hasRecognitionLicense()) {
            return;
        }

        int company = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_RECOGNITION_PROVIDER);
        if (company == 2) {
            // Скайнет требует явного запроса
            RecognitionSkynetUpdate.update(context, RecognitionSkynetUpdate.getCredentials(), null);
        }
    }

    /**
     * Time spent, in whole seconds, as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatTimeSpent(int seconds) {
        // Example: 3725 gives 1 hour, 2 minutes and 5 seconds, formatted as "1:02:05". 125 gives
        // "2:05". Locale.US keeps ASCII digits. The input is expected to be non-negative, since
        // negative remainders print with a minus sign.
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(java.util.Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(java.util.Locale.US, "%d:%02d", minutes, secs);
    }

}
