/*
 * Runs a headless, retained fragment that drives document recognition as a state machine and shows
 * its progress in a dialog unless started in background mode. onActivityCreated parses the
 * arguments into a list of documents and, only while the state is still CREATED, calls start. From
 * then on gotoState and the shared handler runnable feed processCurrentState, which checks the
 * retry budget and the running flag before handing the state to the subclass's
 * processCurrentStateSteps. prepareChilds builds per-document maps of child and follower
 * documents, and processMergeChilds folds finished child results into the followers. onEnd reports
 * success or the collected errors, and finish then opens the document saver or closes the editor
 * activity.
 */
package ru.pelraro.android.optimum.core.recognition.provider;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import ru.pelraro.android.optimum.logic.recognition.DocumentSessionData;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.core.DocumentViewActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.RealogramPageEditorActivity;
import ru.pelraro.android.optimum.core.app.AppHelper;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.fragments.saver.DocumentSaverFragment;
import ru.pelraro.android.optimum.core.recognition.RecognitionCoreHelper;
import ru.pelraro.android.optimum.core.recognition.ui.RecognitionProgressDialog;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttachment;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentSessionID;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.persistent.mappers.AutoSaveDocumentParams;
import ru.pelraro.android.optimum.logic.recognition.DocsLink;
import ru.pelraro.android.optimum.logic.recognition.Recognition;
import ru.pelraro.android.optimum.logic.recognition.RecognitionDbOperations;
import ru.pelraro.android.optimum.logic.recognition.RecognitionDocsMerger;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Фрагмент с индикатором распознавания.
 */
public abstract class RecognitionProcessFragment extends Fragment {

    /**
     * Количество попыток соединения в случае ошибки.
     */
    private static final int RETRY = 3;
    /**
     * Passed with ATTR_IC_SYNC_PERIOD when parseArguments reads _requestPeriod, the period between
     * report result requests.
     */
    private static final int WAIT_SECONDS = 10;
    /**
     * Request code of the final one-button dialog; onActivityResult calls finish for it whatever
     * the result code is.
     */
    private static final int REQUEST_END = 10001;
    /**
     * Request code of the connection-error dialog: OK reruns the current state with a fresh retry
     * budget, CANCELED cancels the run.
     */
    protected static final int REQUEST_CONTINUE_RETRY = 10002;

    private static final String TAG = "Recognize";
    public static final String READY = "READY";
    /**
     * Text of the error status value that docError writes into ATTR_IC_OBJECT_CODE.
     */
    public static final String ERROR = "ERROR";
    public static final String INTENT_ATTACHMENT_BACKGROUND_CHANGED = "ru.pelraro.android.optimum.core.recognition.ATTACHMENT_BACKGROUND_CHANGED";
    /**
     * Serializable list of Document.ID; when it is absent, only the current document of the
     * editing session is recognised.
     */
    public static final String KEY_DOC_IDS = "key_doc_ids";
    /**
     * Read only when KEY_DOC_IDS is absent.
     */
    public static final String KEY_SESSION_ID = "key_session_id";
    public static final String KEY_COORDINATE = "key_coordinate";
    /**
     * Removed in onDestroyView, so it only applies to the first creation of the fragment.
     */
    public static final String KEY_BACKGROUND = "key_background";
    /**
     * Selects the correction branch of prepareChilds.
     */
    public static final String KEY_CORRECTION = "key_correction";
    public static final int INSPECTOR_CLOUD = 1;
    public static final int SKYNET = 2;
    /**
     * Filled by parseArguments. _docIndex points into it, and the same index keys the child and
     * follower sparse arrays.
     */
    protected ArrayList<Document> _docs;
    protected SessionManager _editingManager;
    /**
     * True only when a session manager exists and supports scripts. It chooses the persistent
     * store in updateDoc, the saver mode in finish, and the merger mode.
     */
    protected boolean _autoSave = true;
    /**
     * Set only when the agent may edit recognition results.
     */
    protected boolean _docEdited = false;

    protected Recognition _currentDoc;
    protected DocumentAttachment _currentAttachment;
    protected DocumentSessionID _currentDocSessionID;

    /**
     * Stays -1 until a document is prepared, so the loop in disableBackgroundMode runs no times
     * before the first document.
     */
    protected int _docIndex;
    protected int _docsCount = 1;

    /**
     * Cleared by stop. Any later run of processCurrentState then calls cancel instead of doing
     * work.
     */
    private boolean _running = true;
    /**
     * Set by addErrorMessage. It picks the final dialog text and, without auto-save, stops finish
     * from opening the saver.
     */
    protected boolean _wasError = false;
    /**
     * Reset to RETRY on every state change and decremented by onConnectionError. At zero or below,
     * processCurrentState stops retrying.
     */
    protected int _retryCount;
    /**
     * Seconds left before the next report request. processWaitCountdown decrements it once per
     * tick.
     */
    protected int _requestCountdown;
    protected int _requestPeriod;
    /**
     * Index and count of the current document's photos, shown as "photo x of y" in the photo
     * states.
     */
    protected int _stepIndex;
    protected int _stepsCount;
    protected int _currentPercent = 0;

    /**
     * States that the subclass's processCurrentStateSteps dispatches on. CREATED means the process
     * has not started yet, and updateProgress formats its text differently for WAIT_REPORT_RESULT
     * and the photo, visit and report states.
     */
    public enum State {
        CREATED, START, PREPARE_NEXT_DOC, PREPARE_NEXT_DOC_PHOTO, SEND_PHOTO, PREPARE_VISIT,
        SEND_VISIT, PREPARE_REPORTS_REQUEST, SEND_REPORTS_REQUEST, CHECK_ALL_DOCS_COMPLETED,
        PREPARE_NEXT_DOC_TO_WAIT, PREPARE_NEXT_DOC_CHILD_TO_WAIT, GET_REPORT_RESULT,
        WAIT_REPORT_RESULT, MERGE_CHILDS, END, MODEL_UPDATE
    }

    protected State _currentState = State.CREATED;
    /**
     * Non-null only when the session id came from the arguments on the single-document path. It is
     * then used for every document and makes prepareChilds save a state change first.
     */
    protected DocumentSessionID _sessionID = null;
    /**
     * Coordinate from the arguments, the last fallback of getCoordinate.
     */
    private Coordinate _currentCoordinate;
    /**
     * Error texts, each ending with a newline, inserted into the final dialog message.
     */
    private StringBuilder _errors = new StringBuilder();

    /**
     * Created in onCreate. The same _currentStateRunnable is posted for 2-second retries and
     * 1-second waits, so removeCallbacks cancels every pending rerun at once.
     */
    private Handler _handler;
    private Runnable _currentStateRunnable;
    /**
     * For each document index, its child documents keyed by the ATTR_IC_OBJECT_CODE text of their
     * type.
     */
    protected SparseArray<HashMap<String, DocumentSessionData>> _childsByDocumentIndex;
    /**
     * For each document index, its followers keyed by document type; a later follower of the same
     * type replaces the earlier one.
     */
    protected SparseArray<SparseArray<DocumentSessionData>> _followersByDocumentIndex;
    /**
     * Views onto the maps for the document being processed, set by prepareChilds.
     */
    protected HashMap<String, DocumentSessionData> _currentChildsByReportType;
    /**
     * Shared iterator field that processMergeChilds reassigns for each pass over the report types.
     */
    protected Iterator<String> _currentReportTypesIterator;
    protected SparseArray<DocumentSessionData> _currentFollowersByDocType;

    protected String _currentReportType;
    protected RecognitionProgressDialog _progress;

    /**
     * When true, no progress or result dialogs are shown and exhausted retries end the run instead
     * of asking the user.
     */
    protected boolean _backgroundMode = false;

    /**
     * Set only when the host activity implements OnProcessFinishedListener; otherwise the cast
     * failure is printed and it stays null.
     */
    private OnProcessFinishedListener processFinishedListener = null;
    protected boolean _isCorrection = false;

    /**
     * Start time of the current waiting period, written by startWaiting; -1 until then.
     */
    protected long _timeOperationStartMillis = -1;

    protected boolean _debug = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is hidden because all user feedback goes through the progress dialog.
        View v = inflater.inflate(R.layout.fragment_runner, container, false);
        v.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onAttach(Context context) {

        try {
            // A host that does not implement the listener only prints the ClassCastException; the
            // fragment still works without a callback.
            processFinishedListener = (OnProcessFinishedListener) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The dialog belongs to the departing activity. onActivityCreated builds a new one for the
        // next host.
        if (_progress != null) {
            _progress.dismiss();
        }
        _progress = null;
    }

    @Override
    public void onDestroy() {
        // Stops the handler posts so no state runs on a destroyed fragment.
        stop();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // фоновый режим действует только при первом запуске фрагмента
        getArguments().remove(KEY_BACKGROUND);

        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps all state fields, documents and counters when the activity is recreated, so the
        // run continues instead of restarting.
        setRetainInstance(true);
        _handler = new Handler();
        // Single entry point for delayed reruns of the current state.
        _currentStateRunnable = new Runnable() {
            @Override
            public void run() {
                processCurrentState();
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Logger.debug(TAG, this + " OnActivityCreated: " + getActivity());

        _backgroundMode = getArguments().getBoolean(KEY_BACKGROUND, _backgroundMode);

        // Comes before the CREATED check, so a retained fragment attached to a new activity in
        // mid-run gets its dialog back.
        if (!_backgroundMode) {
            showProgressDialog();
        }

        // Only the first creation parses arguments and starts; later ones just reattach to the run
        // in progress.
        if (_currentState != State.CREATED) {
            return;
        }

        // parseArguments fails only when neither document ids nor a session manager are available;
        // the fragment then removes itself.
        if (!parseArguments(getArguments())) {
            closeFragment();
            return;
        }

        start();
    }

    private void showProgressDialog() {

        // Replaces any existing dialog so only one is shown.
        if (_progress != null) {
            _progress.dismiss();
        }

        _progress = new RecognitionProgressDialog(getContext());
        _progress.setCancelable(false);
        _progress.setIndeterminate(false);
        _progress.setMax(100);
        // Stop calls cancel, which does nothing while the state is SEND_REPORTS_REQUEST.
        _progress.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.recognition_stop), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.info(TAG, "Recognition Abort pressed");
                cancel();
            }
        });
        _progress.show();
        // Fills in the message for the current state at once instead of waiting for the next
        // update.
        updateProgress();
    }

    /**
     * Uses commitAllowingStateLoss because this runs from handler callbacks and dialog results
     * that can arrive after the activity saved its state.
     */
    public void closeFragment() {
        FragmentActivity a = getActivity();

        if (a != null) {
            FragmentTransaction ft = a.getSupportFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Returns false only on the session path without a session manager; otherwise fills _docs,
     * _docsCount and the run options.
     */
    private boolean parseArguments(final Bundle args) {

        _debug = AppHelper.isDebug(getContext());

        ArrayList<Document.ID> docIDs = (ArrayList<Document.ID>) args.getSerializable(KEY_DOC_IDS);
        _editingManager = Services.getSessionManager();
        _docs = new ArrayList<Document>();
        _autoSave = (_editingManager != null && _editingManager.isScriptSupported());
        if (docIDs == null) {
            if (_editingManager == null) {
                return false;
            }
            _sessionID = (DocumentSessionID) args.getSerializable(KEY_SESSION_ID);

            Document docCurrent = _editingManager.getSession().getCurrentDocument();
            _docs.add(docCurrent);

            if (Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_CAN_EDIT_RECOGNITION)) {
                _docEdited = RecognitionHelper.isRecognitionChanged((Recognition) docCurrent, _autoSave);
            }
        } else { //тихое распознавание
            // Each id is first tried as an auto-save document when auto-save is on, then through
            // createDocument. Ids that yield no document are skipped, so _docsCount can be smaller
            // than the number of ids.
            for (Document.ID id : docIDs) {
                Document doc = null;
                if (_autoSave) {
                    doc = Documents.createAutoSaveDocument(new AutoSaveDocumentParams(id));

                }
                if (doc == null) {
                    doc = Documents.createDocument(id);
                }
                if (doc != null) {
                    _docs.add(doc);
                }

            }
        }

        _docIndex = -1;
        _docsCount = _docs.size();
        Logger.debug(TAG, this + " Starting recognize %d docs", _docsCount);

        _currentCoordinate = (Coordinate) args.getSerializable(KEY_COORDINATE);
        _isCorrection = args.getBoolean(KEY_CORRECTION, _isCorrection);

        // Agent attribute for the sync period, read together with WAIT_SECONDS.
        _requestPeriod = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_IC_SYNC_PERIOD, WAIT_SECONDS);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_END: {
                finish();
                break;
            }
            case REQUEST_CONTINUE_RETRY: {
                if (Activity.RESULT_OK == resultCode) {
                    // showConnectionError dismissed the progress dialog, so a new one is shown
                    // before the same state runs again with a full retry budget.
                    showProgressDialog();
                    resetRetry();
                    processCurrentState();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Logger.info(TAG, "Continue cancel pressed");
                    cancel();
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    private void start() {
        gotoState(State.START);
    }

    private void resetRetry() {
        _retryCount = RETRY;
    }

    /**
     * Subclasses call this on a network failure: the same state reruns after 2 seconds. With RETRY
     * 3, gotoState sets 3 and failures leave 2, 1 and 0; the rerun after the third failure finds 0
     * and asks the user.
     */
    protected void onConnectionError() {
        if (!_running) {
            return;
        }

        _retryCount--;
        _handler.postDelayed(_currentStateRunnable, 2000);
    }

    protected void updateProgress() {
        if (_progress == null) {
            return;
        }

        boolean progress = false;
        StringBuilder sb = new StringBuilder();
        // Shows one second less than the countdown: 10 shows 9 seconds, and 1 or less shows the
        // zero text.
        if (_currentState == State.WAIT_REPORT_RESULT) {
            if (_requestCountdown <= 1) {
                sb.append(getString(R.string.recognition_time_for_retry_zero));
            } else {
                int timeForRetry = _requestCountdown - 1;
                sb.append(getString(R.string.recognition_time_for_retry));
                sb.append(getResources().getQuantityString(R.plurals.seconds, timeForRetry, timeForRetry));
            }
        } else {
            String msg = getString(R.string.recognition_processng_doc_of,
                    (_docIndex + 1),
                    _docsCount);
            sb.append(msg);
            sb.append("\n");

            // Only the photo states show the percentage bar; the visit and report states add a
            // line of text.
            switch (_currentState) {
                case SEND_PHOTO:
                case PREPARE_NEXT_DOC_PHOTO: {
                    sb.append("\n");
                    msg = getString(R.string.recognition_processng_photo_of,
                            (_stepIndex + 1),
                            _stepsCount);
                    sb.append(msg);

                    _progress.setProgress(_currentPercent);
                    progress = true;
                    break;
                }
                case PREPARE_VISIT:
                case SEND_VISIT: {
                    sb.append(getString(R.string.recognition_request_visit));
                    break;
                }
                case PREPARE_REPORTS_REQUEST:
                case SEND_REPORTS_REQUEST:
                    sb.append(getString(R.string.recognition_request_reports));
                default: {
                    break;
                }
            }
        }

        // Hides the bar in every state except the photo ones.
        _progress.setProgressVisible(progress);
        _progress.setMessage(sb.toString());
    }

    /**
     * Every transition gets a fresh retry budget and runs the new state synchronously, so a chain
     * of gotoState calls nests on the stack.
     */
    protected void gotoState(State state) {
        _currentState = state;
        resetRetry();
        processCurrentState();
    }

    private void processCurrentState() {
        Log.d(TAG, "processCurrentState: " + _currentState);
        // The retry check comes before the running check. In background mode an exhausted budget
        // goes straight to END without asking.
        if (_retryCount <= 0) {
            resetRetry();
            if (!_backgroundMode) {

                showConnectionError();
            } else {
                gotoState(State.END);
            }
            return;
        }

        // Reached when a posted rerun fires after stop.
        if (!_running) {
            Logger.debug(TAG, "Fragment is stopped, cancelling");
            cancel();
            return;
        }

        processCurrentStateSteps();
    }

    /**
     * Does the work of _currentState and moves on through gotoState, processWait or
     * onConnectionError.
     */
    protected abstract void processCurrentStateSteps();

    /**
     * Marks the document's status as error and saves it only when the agent cannot edit
     * recognition or the document is read-only. The message is recorded in every case, which sets
     * _wasError.
     */
    protected void docError(int messageID) {
        boolean canWrite = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_CAN_EDIT_RECOGNITION) && !_currentDoc.isReadOnly();
        if (!canWrite) {
            _currentDoc.getAttributes().setValue(
                    new AttributeKey(Attributes.ID.ATTR_IC_OBJECT_CODE),
                    new AttributeValue(Attributes.Value.ATTR_IC_OBJECT_STATUS_ERROR, ERROR));
            updateDoc(_currentDoc, _currentDocSessionID);
        }
        String msg = getString(messageID);
        addErrorMessage(msg);
    }

    /**
     * Returns true once the countdown reaches zero; otherwise schedules the next tick. Starting at
     * 3: calls leave 2 and 1 (false, rerun in 1 s), then 0 (true).
     */
    protected boolean processWaitCountdown() {
        _requestCountdown--;
        if (_requestCountdown <= 0) {
            return true;
        }

        processWait();

        return false;
    }

    protected void processWait() {

        updateProgress();

        // Reruns the current state one second later.
        _handler.postDelayed(_currentStateRunnable, 1000);
    }

    protected void stopWaitCurrentState() {
        _handler.removeCallbacks(_currentStateRunnable);
    }

    /**
     * The removal is committed but not executed at once, so getActivity still returns the host on
     * the next lines.
     */
    private void finish() {
        closeFragment();

        FragmentActivity a = getActivity();
        if (a != null) {
            if (a instanceof DocumentViewActivity) {
                // With auto-save the saver opens in save mode. Without it, the saver opens in
                // cancel mode only if there were no errors; otherwise nothing opens.
                if (_autoSave || !_wasError) {

                    DocumentSaverFragment.Mode mode = DocumentSaverFragment.Mode.CANCEL_DOCUMENT;
                    if (_autoSave) {
                        mode = DocumentSaverFragment.Mode.SAVE_DOCUMENT;
                    }

                    ((DocumentViewActivity) a).openSaverFragment(mode);
                }
            } else if (a instanceof RealogramPageEditorActivity) {
                a.finish();
            }
        }
    }

    /**
     * Halts both handler chains and hides the dialog but leaves the fragment attached;
     * closeFragment removes it.
     */
    public void stop() {
        _running = false;
        stopWaitCurrentState();
        stopWaiting();

        if (_progress != null && _progress.isShowing()) {
            _progress.dismiss();
        }
    }

    /**
     * Ignored while the reports request is being sent. Otherwise the run stops, the fragment is
     * removed and the host activity is recreated.
     */
    public void cancel() {
        switch (_currentState) {
            case SEND_REPORTS_REQUEST: {
                break;
            }
            default: {
                stop();
                closeFragment();

                FragmentActivity a = getActivity();
                if (a != null) {
                    a.recreate();
                }
                break;
            }
        }
    }

    /**
     * Notifies the listener first. In foreground mode the result dialog returns through
     * REQUEST_END to finish; in background mode the fragment just removes itself.
     */
    protected void onEnd() {
        stop();
        
        if (processFinishedListener !=null){
            processFinishedListener.onProcessFinished();
        }

        if (!_backgroundMode) {
            Bundle args = new Bundle();
            args.putInt("title_resid", R.string.MSG_ATTENTION);
            if (_wasError) {
                args.putString("message", getString(R.string.recognition_errors,
                        _errors.toString()));
            } else {
                args.putInt("message_resid", R.string.recognition_successful);
            }
            DialogsFragment.oneButtonDialog(this,
                    REQUEST_END,
                    args);
        } else {
            closeFragment();
        }
    }

    /**
     * Builds "message", a blank line, "short(code)", then the full text. For example, code 5 with
     * short "Timeout" gives "Timeout(5)".
     */
    protected void addErrorMessage(int messageID, int errorCode, String errorShort, String errorText) {
        String s = new StringBuilder(getString(messageID)).append("\n\n")
                .append(errorShort).append("(").append(errorCode).append(")").append("\n")
                .append(errorText).toString();
        addErrorMessage(s);
    }

    protected void addErrorMessage(String errorMsg) {
        _wasError = true;

        _errors.append(errorMsg);
        _errors.append("\n");
    }

    /**
     * The document is flagged as auto-edited for the save and as manually edited again afterwards.
     * Auto-save or background runs write through PersistentFacade; otherwise
     * Documents.updateDocument is used.
     */
    protected void updateDoc(final Document document, final DocumentSessionID id) {
        document.setAutoEditing();

        if (_autoSave || _backgroundMode) {
            PersistentFacade.getInstance().put(document, id);
        } else {
            Documents.updateDocument(document, id);
            document.setUnchanged();//чтоб внешнее изменение игнорировалось
        }
        document.setManualEditing();
    }

    /**
     * The progress dialog is dismissed because the two-button dialog waits for the user; its
     * answer comes back as REQUEST_CONTINUE_RETRY.
     */
    private void showConnectionError() {

        if (_progress != null && _progress.isShowing()) {
            _progress.dismiss();
        }

        Bundle args = new Bundle();
        args.putInt("title_resid", R.string.MSG_ATTENTION);
        args.putInt("button_positive_resid", R.string.recognition_retry);
        args.putInt("button_negative_resid", R.string.btn_cancel);
        args.putInt("message_resid", R.string.recognition_error_connection);

        DialogsFragment.twoButtonDialog(this,
                REQUEST_CONTINUE_RETRY,
                args);
    }

    /**
     * Switches a background run to the foreground. The child and follower maps are rebuilt for
     * every document prepared so far, then the dialog is shown.
     */
    public void disableBackgroundMode() {
        if (!_backgroundMode) {
            return;
        }

        _backgroundMode = false;
        for (int i = 0; i <= _docIndex; ++i) {
            // Each index is prepared from its own document, as prepareNextDoc takes it; the last
            // index is the current document, so it is current again after the loop.
            if (!(_docs.get(i) instanceof Recognition)) {
                continue;
            }
            _currentDoc = (Recognition) _docs.get(i);
            _currentDocSessionID = _sessionID != null ? _sessionID
                    : Documents.loadDocumentSessionID(_currentDoc.getId());
            prepareChilds(i);
        }
        // Restores the photo count for the document that is current after the loop.
        if (_currentDoc != null) {
            _stepsCount = _currentDoc.getAttachments().size();
        }
        showProgressDialog();
        updateProgress();
    }

    /**
     * Uses the agent's latitude and longitude first, then the temporary pair, then the argument
     * coordinate, which may be null. Built coordinates carry the current time.
     */
    protected Coordinate getCoordinate(Person agent) {

        AttributeValue latitude = agent.attributes().getFirstValue(Attributes.ID.ATTR_LATITUDE);
        AttributeValue longitude = agent.attributes().getFirstValue(Attributes.ID.ATTR_LONGITUDE);
        if (latitude != null && longitude != null) {
            return new Coordinate(latitude.getDouble(), longitude.getDouble(), System.currentTimeMillis());
        }

        //check to debug values
        latitude = agent.attributes().getFirstValue(Attributes.ID.ATTR_LATITUDE_TEMP);
        longitude = agent.attributes().getFirstValue(Attributes.ID.ATTR_LONGITUDE_TEMP);
        if (latitude != null && longitude != null) {
            return new Coordinate(latitude.getDouble(), longitude.getDouble(), System.currentTimeMillis());
        }

        return _currentCoordinate;
    }

    /**
     * Returns false after recording an error when no children or followers are found, or when no
     * child has a report type code.
     */
    protected boolean prepareChilds(int docIndex) {
        // With a given session id, the current document's state is changed and saved before its
        // children are built.
        if (_sessionID != null) {
            _currentDoc.setState(7);
            updateDoc(_currentDoc, _currentDocSessionID);
        }

        if (_childsByDocumentIndex == null) {
            _childsByDocumentIndex = new SparseArray<HashMap<String, DocumentSessionData>>();
        }

        if (_followersByDocumentIndex == null) {
            _followersByDocumentIndex = new SparseArray<SparseArray<DocumentSessionData>>();
        }

        // The map for this index is reused, so a second call for the same index adds into it.
        _currentFollowersByDocType = _followersByDocumentIndex.get(docIndex);

        if (_currentFollowersByDocType == null) {
            _currentFollowersByDocType = new SparseArray<DocumentSessionData>();
            _followersByDocumentIndex.put(docIndex, _currentFollowersByDocType);
        }

        ArrayList<DocumentSessionData> documents;

        // Correction runs keep only the existing linked children whose type is a correction type,
        // clean the others, and reload the remaining children.
        if (_isCorrection) {
            ArrayList<DocumentSessionData> docs = RecognitionHelper.getLinkedChilds(_currentDoc, _autoSave).getDocuments();

            ArrayList<DocsLink> choosedLinks = new ArrayList<>();
            HashSet<Integer> correctionDocsTypes = RecognitionCoreHelper.getCorrectionDocTypes();
            // With no correction types, choosedLinks stays empty when passed to cleanOldChilds.
            if (correctionDocsTypes != null && correctionDocsTypes.size() > 0) {

                for (DocumentSessionData pair : docs) {
                    if (correctionDocsTypes.contains(pair.getDocument().getType())) {
                        DocsLink link = _currentDoc.getLinks().findChild(pair.getDocument().getId());
                        if (link == null) {
                            continue;
                        }
                        choosedLinks.add(link);
                    }
                }
            }

            RecognitionHelper.cleanOldChilds(_currentDoc, _autoSave, choosedLinks, false);

            documents = RecognitionHelper.getLinkedChilds(_currentDoc, _autoSave).getDocuments();

            Log.d(TAG, "Correction childs: " + documents.size());

            ArrayList<DocumentSessionData> followers = RecognitionCoreHelper.getLinkedFollowers(_currentDoc, _editingManager).getDocuments();

            // Followers whose type is not a correction type are removed; with no correction types,
            // all followers are kept.
            if (correctionDocsTypes != null && correctionDocsTypes.size() > 0) {
                ArrayList<DocumentSessionData> choosedFollowers = new ArrayList<>();
                for (DocumentSessionData document : followers) {
                    if (!correctionDocsTypes.contains(document.getDocument().getType())) {
                        choosedFollowers.add(document);
                    }
                }

                followers.removeAll(choosedFollowers);

            }

            Log.d(TAG, "Correction followers: " + followers.size());

            for (DocumentSessionData pair : followers) {
                _currentFollowersByDocType.put(pair.getDocument().getType(), pair);
            }

        } else {
            // Followers are built first, because creating the children takes the followers map by
            // type.
            ArrayList<DocumentSessionData> followers = RecognitionCoreHelper.createRecognitionFollowers(
                    Persons.getAgentOwnerDistId(),
                    _currentDoc,
                    _currentDocSessionID,
                    _autoSave,
                    _docEdited,
                    _editingManager);
            Log.d(TAG, "Followers: " + followers.size());
            for (DocumentSessionData pair : followers) {
                _currentFollowersByDocType.put(pair.getDocument().getType(), pair);
            }
            documents = RecognitionHelper.createRecognitionChilds(Persons.getAgentOwnerDistId(),
                    _currentDoc,
                    _currentDocSessionID,
                    _autoSave,
                    _currentFollowersByDocType);
            Log.d(TAG, "Childs: " + documents.size());
            // Fails only when there are neither children nor followers.
            if (documents.size() == 0 && followers.size() == 0) {
                docError(R.string.recognition_error_no_docs);
                return false;
            }

        }

        _currentChildsByReportType = _childsByDocumentIndex.get(docIndex);
        if (_currentChildsByReportType == null) {
            _currentChildsByReportType = new HashMap<String, DocumentSessionData>();
            _childsByDocumentIndex.put(docIndex, _currentChildsByReportType);
        }

        // Children whose type has no ATTR_IC_OBJECT_CODE are dropped, and two children with the
        // same code leave only the later one.
        for (DocumentSessionData pair : documents) {
            AttributeValue value = pair.getDocument().type().attributes().getFirstValue(Attributes.ID.ATTR_IC_OBJECT_CODE);
            if (value != null) {
                _currentChildsByReportType.put(value.getText(), pair);
            }
        }

        // On the correction path this is the only check for an empty result.
        if (_currentChildsByReportType.keySet().size() == 0) {
            docError(R.string.recognition_error_docs_exid);
            return false;
        }

        // Without auto-save the document's old attributes are cleared before new results arrive.
        if (!_autoSave) {
            _currentDoc.clearAttributes();
        }

        if (_sessionID != null) {
            _currentDoc.setChanged(false);
        }

        return true;
    }

    /**
     * For each Merchandising follower, children of the types stored for it are merged oldest
     * first, counting only those whose report status is at least READY. Then each child's status
     * is set to DONE unless it already holds a value other than READY.
     */
    protected void processMergeChilds() {
        RecognitionDocsMerger merger = new RecognitionDocsMerger(_autoSave, _docEdited);
        for (int i = 0; i < _currentFollowersByDocType.size(); ++i) {
            DocumentSessionData pair = _currentFollowersByDocType.valueAt(i);
            if (pair == null) {
                continue;
            }

            if (!(pair.getDocument() instanceof Merchandising)) {
                continue;
            }

            Merchandising follower = (Merchandising) pair.getDocument();

            // One merger is reused across followers and pointed at each one in turn.
            merger.setFollower(follower);

            PersistentFacade db = PersistentFacade.getInstance();
            ArrayList<Integer> docTypes = db.getCollection(Integer.class, RecognitionDbOperations.getChildDocType(follower.getType()));

            if (docTypes.size() > 0) {
                ArrayList<Merchandising> merchandisings = new ArrayList<>();

                _currentReportTypesIterator = _currentChildsByReportType.keySet().iterator();
                while (_currentReportTypesIterator.hasNext()) {
                    String key = _currentReportTypesIterator.next();
                    DocumentSessionData childPair = _currentChildsByReportType.get(key);
                    if (docTypes.contains(childPair.getDocument().getType())) {
                        if (childPair.getDocument() instanceof Merchandising) {
                            merchandisings.add((Merchandising) childPair.getDocument());
                        }
                    }
                }

                // Sorts by ascending creation date, so later children are merged after earlier
                // ones.
                Collections.sort(merchandisings, new Comparator<Merchandising>() {
                    @Override
                    public int compare(Merchandising m1, Merchandising m2) {
                        return m1.creationDate().compareTo(m2.creationDate());
                    }
                });

                for (Merchandising childDoc : merchandisings) {
                    AttributeValue childState = childDoc.getAttributes().getFirstValue(Attributes.ID.ATTR_IC_REPORT_STATUS);
                    if (childState != null && childState.id() >= Attributes.Value.ATTR_IC_OBJECT_STATUS_READY) {
                        merger.merge(childDoc);
                    }
                }
            }
            merger.logResults();

            if (merger.hasResults()) {

                // The follower's state depends on auto-save, and the follower is saved only when
                // the merge produced results.
                if (_autoSave) {
                    follower.setState(4);
                } else {
                    follower.setState(7);
                }

                updateDoc(follower, pair.getSessionId());
            }
        }

        _currentReportTypesIterator = _currentChildsByReportType.keySet().iterator();
        while (_currentReportTypesIterator.hasNext()) {

            String reportType = _currentReportTypesIterator.next();
            DocumentSessionData pair = _currentChildsByReportType.get(reportType);
            DocumentAttributes attributes = pair.getDocument().getAttributes();

            AttributeKey key = attributes.findAttributeKey(Attributes.ID.ATTR_IC_REPORT_STATUS);
            // A child without a status key gets a new one and is marked DONE.
            if (key == null) {
                key = new AttributeKey(Attributes.ID.ATTR_IC_REPORT_STATUS);
            } else {
                // если статус уже не "загрузка", то не трогаем его
                AttributeValue value = attributes.getValue(key);
                if (value != null && value.id() != Attributes.Value.ATTR_IC_OBJECT_STATUS_READY) {
                    continue;
                }
            }

            // Removes the old value first so the key ends up with only DONE.
            attributes.remove(key);
            attributes.setValue(key,
                    new AttributeValue(Attributes.Value.ATTR_IC_OBJECT_STATUS_DONE, "DONE"));

            updateDoc(pair.getDocument(), pair.getSessionId());
        }
    }

    /**
     * Records the start time and starts a once-a-second progress refresh. stopWaiting runs first
     * so only one chain is active.
     */
    protected void startWaiting() {
        stopWaiting();
        _timeOperationStartMillis = System.currentTimeMillis();
        if (_waitRunnable == null) {
            _waitRunnable = new Runnable() {
                @Override
                public void run() {
                    // Reposts itself before updating, so the chain runs until stopWaiting removes
                    // it.
                    _handler.postDelayed(this, 1000);
                    updateProgress();
                }
            };
        }
        _handler.post(_waitRunnable);
    }

    protected void stopWaiting() {
        _handler.removeCallbacks(_waitRunnable);
    }

    /**
     * Created lazily on the first startWaiting and reused afterwards.
     */
    private Runnable _waitRunnable;

    /**
     * Implemented by the host activity to learn that onEnd ran, before any result dialog.
     */
    public interface OnProcessFinishedListener {
        void onProcessFinished();
    }
}
