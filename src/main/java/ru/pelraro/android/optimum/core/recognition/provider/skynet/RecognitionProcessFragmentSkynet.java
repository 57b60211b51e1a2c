/*
 * Runs shelf-photo recognition over a list of documents as a state machine:
 * processCurrentStateSteps dispatches on _currentState, and every step ends by calling gotoState,
 * either directly or from an engine callback or an AsyncTask. START initialises the OSERecognition
 * engine and may detour through MODEL_UPDATE. PREPARE_NEXT_DOC selects each Recognition document,
 * and PREPARE_NEXT_DOC_PHOTO with SEND_PHOTO recognizes its unprocessed photos one at a time.
 * SEND_REPORTS_REQUEST and MERGE_CHILDS then build reports for the document's child documents, and
 * END releases the engine. The nested tasks read and write shared inherited fields such as
 * _currentDoc, _currentAttachment and _docIndex, and engine errors go through processOSEError.
 */
package ru.pelraro.android.optimum.core.recognition.provider.skynet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import ru.pelraro.android.optimum.logic.recognition.DocumentSessionData;

import com.syrodex.optimum.skynet.retail.OSEError;
import com.syrodex.optimum.skynet.retail.OSEIEngineListener;
import com.syrodex.optimum.skynet.retail.OSEIRecognitionListener;
import com.syrodex.optimum.skynet.retail.OSEIReportListener;
import com.syrodex.optimum.skynet.retail.OSERecognition;
import com.syrodex.optimum.skynet.retail.model.in.OSESKU;
import com.syrodex.optimum.skynet.retail.model.out.OSEFace;
import com.syrodex.optimum.skynet.retail.model.out.OSEFaceReport;
import com.syrodex.optimum.skynet.retail.model.out.OSEPriceTag;
import com.syrodex.optimum.skynet.retail.model.out.OSERealogram;
import com.syrodex.optimum.skynet.retail.model.out.OSERealogramReport;
import com.syrodex.optimum.skynet.retail.model.out.OSEReport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.recognition.RecognitionCoreHelper;
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionAbstractParser;
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionProcessFragment;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttachment;
import ru.pelraro.android.optimum.logic.DocumentAttachmentsCollection;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentSessionID;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.recognition.RealogramCorrectionItem;
import ru.pelraro.android.optimum.logic.recognition.RealogramItem;
import ru.pelraro.android.optimum.logic.recognition.Recognition;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class RecognitionProcessFragmentSkynet extends RecognitionProcessFragment {

    private static final String TAG = "RecognizeSkynet";

    /**
     * Filled by processStart and passed to processUpdate, so a model update depends on START
     * having run first.
     */
    private RecognitionSkynetUpdate.Credentials _credentials;

    /**
     * Factory that attaches the caller's arguments bundle, which the base fragment reads for its
     * run settings.
     */
    public static RecognitionProcessFragmentSkynet getInstance(Bundle args) {
        RecognitionProcessFragmentSkynet fragment = new RecognitionProcessFragmentSkynet();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each call handles only the current state; asynchronous steps return at once and move on
     * later through gotoState from their callbacks.
     */
    @Override
    protected void processCurrentStateSteps() {
        switch (_currentState) {
            case START:
                processStart();
                break;
            case MODEL_UPDATE:
                processUpdate();
                break;
            case PREPARE_NEXT_DOC:
                if (prepareNextDoc()) {
                    gotoState(State.PREPARE_NEXT_DOC_PHOTO);
                } else {
                    // Reset to -1 once every document is used up, so the next increment in
                    // prepareNextDoc starts again from the first document.
                    _docIndex = -1;
                    gotoState(State.END);
                }
                break;
            case PREPARE_NEXT_DOC_PHOTO:
                if (preparePhoto()) {
                    gotoState(State.SEND_PHOTO);
                } else if (_backgroundMode) {
                    gotoState(State.END);
                } else {
                    gotoState(State.SEND_REPORTS_REQUEST);
                }
                break;
            case SEND_PHOTO:
                sendPhoto();
                break;
            case SEND_REPORTS_REQUEST:
                processReports();
                break;
            // Merging runs synchronously, and the loop then continues with the next document.
            case MERGE_CHILDS:
                processMergeChilds();
                gotoState(State.PREPARE_NEXT_DOC);
                break;
            case END:
                onEnd();
                break;
        }
    }

    /**
     * Builds the dialog text for the current state; only the photo states show the percentage bar.
     */
    @Override
    protected void updateProgress() {
        if (_progress == null)
            return;

        StringBuilder text = new StringBuilder();
        boolean progressVisible = false;
        switch (_currentState) {
            case START:
                text.append(getString(R.string.recognition_starting));
                break;
            case MODEL_UPDATE:
                text.append(getString(R.string.recognition_updating));
                if (_timeOperationStartMillis >= 0) {
                    // Elapsed time since the update began, split into hours, minutes and seconds;
                    // for example 3725 seconds gives 01:02:05.
                    int seconds = (int) ((System.currentTimeMillis() - _timeOperationStartMillis) / 1000);

                    int h = seconds / 3600;
                    int m = (seconds % 3600) / 60;
                    int s = seconds % 60;

                    text.append(getString(R.string.recognition_time_spent,
                            String.format("%02d:%02d:%02d", h, m, s)));
                }
                break;
            case PREPARE_NEXT_DOC_PHOTO:
            case SEND_PHOTO:
                text.append(getString(R.string.recognition_processng_doc_of, (_docIndex + 1), _docsCount));
                text.append("\n\n");
                text.append(getString(R.string.recognition_processng_photo_of_skynet, (_stepIndex + 1), _stepsCount));
                // Integer percent of photos already passed; for example _stepIndex 2 of
                // _stepsCount 5 gives 40.
                _currentPercent = _stepIndex * 100 / _stepsCount;
                _progress.setProgress(_currentPercent);
                progressVisible = true;
                break;

            case SEND_REPORTS_REQUEST:
                text.append(getString(R.string.recognition_processng_doc_of, (_docIndex + 1), _docsCount));
                text.append("\n");
                text.append(getString(R.string.recognition_processing_reports));
                break;

            default:
                text.append(getString(R.string.recognition_preparing));
                break;
        }

        _progress.setProgressVisible(progressVisible);
        _progress.setMessage(text.toString());
    }

    /**
     * Sets the engine's context, checks the stored credentials, then initialises the engine only
     * if needed; any failure here records a message and goes to END.
     */
    @SuppressLint("MissingPermission")
    private void processStart() {
        try {
            OSERecognition.setApplicationContext(getContext().getApplicationContext());
        } catch (Exception e) {
            addErrorMessage(e.getLocalizedMessage());
            gotoState(State.END);
            return;
        }
        _credentials = RecognitionSkynetUpdate.getCredentials();
        if (!_credentials.isValid()) {
            addErrorMessage(getString(R.string.recognition_error_init));
            gotoState(State.END);
            return;
        }
        if (OSERecognition.isInitialized()) {
            logDebug("Skynet already initialized");
            gotoState(State.PREPARE_NEXT_DOC);
        } else {
            // Initialisation is asynchronous; a RequiredSync error from it is turned into
            // MODEL_UPDATE by processOSEError.
            OSERecognition.init(new OSEIEngineListener() {
                @Override
                public void done(OSEError error) {
                    if (error == null) {
                        gotoState(State.PREPARE_NEXT_DOC);
                    } else {
                        processOSEError(error);
                    }
                }
            });
        }
    }

    /**
     * IsUpdating is a static flag, so when an update is already running no second one is started
     * and this state only waits.
     */
    private void processUpdate() {
        if (!RecognitionSkynetUpdate.IsUpdating) {
            if (!_backgroundMode)
                startWaiting();
            // A nonzero return means the update could not start, and the callback is then not
            // relied on; a successful update returns to START so the engine is initialised again.
            if (RecognitionSkynetUpdate.update(getContext().getApplicationContext(), _credentials, new OSEIEngineListener() {
                @Override
                public void done(OSEError error) {
                    stopWaitCurrentState();
                    if (error == null) {
                        gotoState(State.START);
                    } else {
                        processOSEError(error);
                    }
                }
            }) != 0) {
                addErrorMessage(getString(R.string.recognition_error_init));
                gotoState(State.END);
                return;
            }
        }
        processWait();
    }

    /**
     * Advances _docIndex, calling itself once for each document it skips, and returns false only
     * when the list is exhausted.
     */
    private boolean prepareNextDoc() {
        _docIndex++;
        if (_docIndex >= _docs.size())
            return false;
        Document doc = _docs.get(_docIndex);
        // Only Recognition documents are processed; any other document type is skipped.
        if (!(doc instanceof Recognition)) {
            return prepareNextDoc();
        }
        _currentDoc = (Recognition) doc;
        Log.d(TAG, "Doc: " + _currentDoc.getId());
        // A session ID supplied for the whole run takes precedence over the one stored with each
        // document.
        if (_sessionID != null) {
            _currentDocSessionID = _sessionID;
        } else {
            _currentDocSessionID = Documents.loadDocumentSessionID(doc.getId());
        }
        if (!_backgroundMode) {
            // A document whose child documents cannot be prepared is skipped.
            if (!prepareChilds(_docIndex)) {
                return prepareNextDoc();
            }
            if (!_isCorrection && !Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_CAN_EDIT_RECOGNITION)) {
                // skip the document when every child report has one of the "no result" report types
                boolean onlyNoResultReports = true;
                for (String childType : _currentChildsByReportType.keySet()) {
                    DocumentSessionData item = _currentChildsByReportType.get(childType);
                    // A child without a status attribute keeps -1, which counts as a report with a
                    // result, so the document is kept; an empty child map leaves the flag true and
                    // skips the document.
                    int reportType = -1;
                    AttributeValue attr = item.getDocument().getAttributes().getFirstValue(Attributes.ID.ATTR_IC_REPORT_STATUS);
                    if (attr != null)
                        reportType = attr.id();
                    if (reportType != Attributes.Value.ATTR_IC_OBJECT_STATUS_ERROR && reportType != Attributes.Value.ATTR_IC_OBJECT_STATUS_DONE) {
                        onlyNoResultReports = false;
                        break;
                    }
                }

                if (onlyNoResultReports)
                    return prepareNextDoc();
            }
        }
        return true;
    }

    /**
     * Makes sure the visit has an external ID from the engine before the base class prepares the
     * child documents.
     */
    @Override
    protected boolean prepareChilds(int docIndex) {
        generateVisitExid();
        return super.prepareChilds(docIndex);
    }

    /**
     * Assigns and saves a new engine visit ID only when a visit exists and its ID is null or
     * empty; an existing ID is kept.
     */
    private void generateVisitExid() {
        Person client = _currentDoc.getClient();

        Visit visit = Routes.makeVisitFor(_currentDoc.getAgent(), client, _currentDoc.acceptDate());
        if (visit != null && (visit.exid() == null || visit.exid().length() == 0)) {
            visit.setExid(OSERecognition.makeVisit());
            Logger.debug(TAG, String.format("New ExID for visit (%s [%s]) generated: %s",
                    visit.getClientId(), ToString.date(visit.getDate()), visit.exid()));
            Routes.updateVisit(visit);
        }
    }

    /**
     * Scans the attachments from the start each time and stops at the first photo whose file
     * exists and has no recognized image yet; because AsyncRecognizeResult stores the image, each
     * later call moves past it.
     */
    private boolean preparePhoto() {
        if (_wasError)
            return false;
        DocumentAttachmentsCollection attachments = _currentDoc.getAttachments();
        _stepsCount = attachments.size();
        _stepIndex = -1;
        for (DocumentAttachment attachment : attachments) {
            _currentAttachment = attachment;
            // _stepIndex ends as the position of the chosen attachment, which updateProgress shows
            // as the photo number.
            _stepIndex++;

            File photoFile = new File(_currentAttachment.getFullFileName());
            if (photoFile.exists() && _currentDoc.getImage(_currentAttachment.getGuid()) == null) {
                return true;
            }
        }
        // Returning false means no photo is left to recognize, so the caller moves on to reports
        // or ends.
        return false;
    }

    /**
     * Refreshes the progress text before starting the task that will later move the state forward.
     */
    private void sendPhoto() {
        updateProgress();
        new AsyncRecognize(_currentDoc, _currentAttachment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the reports message, then builds the report off the main thread.
     */
    private void processReports() {
        updateProgress();
        new AsyncReport().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Release is requested asynchronously and super.onEnd runs without waiting for its callback.
     */
    @Override
    protected void onEnd() {
        if (OSERecognition.isInitialized()) {
            OSERecognition.release(new OSEIEngineListener() {
                @Override
                public void done(OSEError error) {
                    processOSEError(error);
                }
            });
        }
        super.onEnd();
    }

    /**
     * Extra trace output written only when the run was started in debug mode.
     */
    private void logDebug(String text) {
        if (_debug) {
            Logger.debug(TAG, text);
        }
    }

    /**
     * processUpdate skips the waiting UI in background mode, so it is shown here when the run
     * moves to the foreground during an update.
     */
    @Override
    public void disableBackgroundMode() {
        super.disableBackgroundMode();
        if (_currentState == State.MODEL_UPDATE)
            startWaiting();
    }

    /**
     * Maps an engine error to the next step: null is ignored, RequiredSync starts a model update,
     * network and sync errors go to onConnectionError without ending here, and every other error
     * records a message and ends the run.
     */
    private void processOSEError(OSEError error) {
        if (error == null)
            return;
        // Zero means no message was chosen, which is how the connection-error cases avoid going to
        // END.
        int messageId = 0;
        Logger.debug(TAG, "OSEError: " + error);
        switch (error) {
            case RequiredSync:
                gotoState(State.MODEL_UPDATE);
                return;
            case NetworkError:
            case SyncError:
                onConnectionError();
                break;
            case EngineError:
                messageId = R.string.recognition_error_engine;
                break;
            case DeviceIsBanned:
                messageId = R.string.recognition_error_device_banned;
                break;
            case WrongAPIKey:
                messageId = R.string.recognition_error_wrong_api_key;
                break;
            case NeedUpdate:
                messageId = R.string.recognition_error_app_update;
                break;
            case DataError:
                messageId = R.string.recognition_error_data_error;
                break;
            default:
                messageId = R.string.recognition_error_unknown_error;
                break;
        }
        if (messageId > 0) {
            addErrorMessage(getString(messageId));
            gotoState(State.END);
        }
    }

    /**
     * Common base for the task classes below, which take no parameters and return no result.
     */
    private abstract class SimpleAsync extends AsyncTask<Void, Void, Void> {
    }

    /**
     * Recognizes one photo: it keeps the document and attachment it was created for, and failed
     * records an exception so onPostExecute can stop the run.
     */
    private class AsyncRecognize extends SimpleAsync implements OSEIRecognitionListener {
        private Recognition doc;
        private DocumentAttachment attachment;
        private boolean failed = false;

        public AsyncRecognize(Recognition doc, DocumentAttachment attachment) {
            this.doc = doc;
            this.attachment = attachment;
        }

        @SuppressLint("MissingPermission")
        @Override
        protected Void doInBackground(Void... params) {
            // Background runs yield the CPU, while foreground runs get a higher priority.
            if (_backgroundMode) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
            } else {
                Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
            }
            ArrayList<String> attachments = new ArrayList<String>();
            attachments.add(attachment.getFullFileName());

            Logger.debug(TAG, "Recognizing: " + attachment.getFullFileName());
            try {
                OSERealogram realogram = null;
                // In correction mode the realogram saved by an earlier run is loaded under the
                // same key AsyncRecognizeResult writes, so corrections are applied to that stored
                // result instead of recognizing the photo again.
                if (_isCorrection) {
                    realogram = PersistentFacade.getInstance().get(OSERealogram.class,
                            new RealogramItem.ID(0, null, Persons.getAgentOwnerDistId(), _currentAttachment.getGuid()));
                    logDebug("Correction - loaded realogram from db: " + realogram);
                }
                // Both paths end in AsyncRecognizeResult; the engine path gets there through done
                // below.
                if (realogram == null)
                    OSERecognition.recognize(attachments, this);
                else
                    processRecognitionResult(realogram);
            } catch (Exception e) {
                // The exception text becomes the user message, and failed makes onPostExecute go
                // to END.
                e.printStackTrace();
                addErrorMessage(e.getMessage());
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A failed recognize call ends the run here, on the main thread.
            if (failed) {
                gotoState(State.END);
            }
        }

        @Override
        public void done(OSEError error, List<OSERealogram> list) {
            // An empty list without an error adds no result and is reported as an engine error,
            // so the state machine still moves on.
            if (error == null) {
                if (list.size() > 0)
                    processRecognitionResult(list.get(0));
                else
                    processOSEError(OSEError.EngineError);
            } else {
                processOSEError(error);
            }
        }

        /**
         * Hands the realogram to a second task, so storing the result does not run inside the
         * engine callback.
         */
        private void processRecognitionResult(OSERealogram image) {
            new AsyncRecognizeResult(doc, attachment, image).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Applies corrections to one realogram, stores it in the document and in persistent storage,
     * then returns the state machine to photo selection.
     */
    private class AsyncRecognizeResult extends SimpleAsync {
        private Recognition doc;
        private DocumentAttachment attachment;
        private OSERealogram realogram;

        /**
         * Set when the photo's recognition status is not Success, so the attachment list is told
         * to refresh.
         */
        private boolean updatePhotosList = false;

        AsyncRecognizeResult(Recognition doc, DocumentAttachment attachment, OSERealogram realogram) {
            this.doc = doc;
            this.attachment = attachment;
            this.realogram = realogram;
        }

        @Override
        protected Void doInBackground(Void... params) {
            processRecognitionResult(realogram);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            gotoNextStep();
        }

        /**
         * Corrections are applied before the image is attached and persisted, so the document and
         * the stored copy both hold the corrected faces.
         */
        private void processRecognitionResult(OSERealogram realogram) {
            if (_debug) {
                logRecognize(realogram);
            }
            if (_isCorrection)
                applyCorrection(_currentAttachment.getGuid(), realogram);

            doc.setRecognizedImage(attachment.getGuid(), realogram);

            logDebug("Photo status: " + realogram.getStatus());

            if (realogram.getStatus() != OSERealogram.Status.Success) {
                // A photo that did not recognize successfully has its attachment marked with
                // quality 1.
                attachment.setQuality(1);
                updatePhotosList = true;
            }
            // Saved under the owner distributor ID and attachment GUID, the key that correction
            // runs later load from in AsyncRecognize.
            PersistentFacade.getInstance().put(realogram, new RealogramItem.ID(0, null, Persons.getAgentOwnerDistId(), _currentAttachment.getGuid()));
            Logger.debug(TAG, "Recognized: " + attachment.getFullFileName());

        }

        /**
         * Runs on the main thread after the result is stored, then goes back to
         * PREPARE_NEXT_DOC_PHOTO to pick the next unrecognized photo.
         */
        private void gotoNextStep() {
            if (updatePhotosList) {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("ru.pelraro.android.optimum.core.recognition.ATTACHMENT_BACKGROUND_CHANGED"));
            }
            gotoState(State.PREPARE_NEXT_DOC_PHOTO);
        }

        /**
         * Applies the user's stored edits to the realogram's face list in place; edited faces are
         * matched by truncating their coordinates to int, so a face at 120.7, 45.2 matches an item
         * with auto position 120, 45.
         */
        private void applyCorrection(String attachmentGUID, OSERealogram realogram) {
            int faceCorrectionCount = 0;
            int priceTagCorrectionCount = 0;

            ArrayList<RealogramCorrectionItem> correctionItems = RecognitionHelper
                    .getRealogramCorrectionItems(Persons.getAgentOwnerDistId(), attachmentGUID);

            RecognitionHelper.getRealogramCorrectionPricesItems(Persons.getAgentOwnerDistId(), attachmentGUID);

            List<OSEFace> faces = realogram.getFaces();
            realogram.getPriceTags();

            for (RealogramCorrectionItem correctionItem : correctionItems) {
                // An inactive item means a recognized face was removed: the matching face is
                // deleted, and items at auto position 0,0 are ignored.
                if (correctionItem.getActiveFlag() == 0) {
                    if (correctionItem.getAutoPosX() == 0 && correctionItem.getAutoPosY() == 0)
                        continue;

                    OSEFace foundFace = null;
                    for (OSEFace face : faces) {
                        if (correctionItem.getAutoPosX() == (int) face.getX() &&
                                correctionItem.getAutoPosY() == (int) face.getY()) {
                            foundFace = face;
                            break;
                        }
                    }
                    if (foundFace != null) {
                        faces.remove(foundFace);
                        faceCorrectionCount++;

                    }
                } else {
                    // An active item with a zero auto coordinate is a face the user added by hand;
                    // it is created only if its manual IID resolves to a SKU.
                    if (correctionItem.getAutoPosX() == 0 || correctionItem.getAutoPosY() == 0) {
                        if (correctionItem.getManualIID() != 0) {
                            OSESKU sku = SkynetHelper.getSku(correctionItem.getManualIID());
                            if (sku != null) {
                                faces.add(new OSEFace(
                                        correctionItem.getManualPosX(),
                                        correctionItem.getManualPosY(),
                                        correctionItem.getManualWidth(),
                                        correctionItem.getManualHeight(),
                                        0,
                                        sku
                                ));
                                faceCorrectionCount++;
                            }
                        }
                    } else {
                        // Otherwise the first face at the item's auto position is moved and
                        // resized to the manual box, and its SKU is replaced when the manual IID
                        // resolves.
                        for (OSEFace face : faces) {
                            if (correctionItem.getAutoPosX() == (int) face.getX() &&
                                    correctionItem.getAutoPosY() == (int) face.getY()) {
                                face.setX(correctionItem.getManualPosX());
                                face.setY(correctionItem.getManualPosY());
                                face.setWidth(correctionItem.getManualWidth());
                                face.setHeight(correctionItem.getManualHeight());
                                if (correctionItem.getManualIID() != 0) {
                                    OSESKU sku = SkynetHelper.getSku(correctionItem.getManualIID());
                                    if (sku != null)
                                        face.setSKU(sku);
                                }
                                faceCorrectionCount++;
                                break;
                            }
                        }
                    }
                }
            }

            logDebug("Corrected faces: " + faceCorrectionCount);
            logDebug("Corrected price tag: " + priceTagCorrectionCount);
        }

        /**
         * Debug listing of every recognized face with its SKU external ID, position and price, if
         * a price was found.
         */
        private void logRecognize(OSERealogram realogram) {
            {
                List<OSEFace> faces = realogram.getFaces();
                Logger.debug(TAG, "Recognized image: count of recognized products: " + faces.size());
                for (int i = 0; i < faces.size(); i++) {
                    OSEFace product = faces.get(i);
                    OSEPriceTag price = product.getPriceTag();
                    Logger.debug(TAG, "product: [" + product.getSKU().getExID() + "] X: " + product.getX() + " Y: " + product.getY() +
                            (price != null ? ". Price: " + price.getPrice() : ". No price"));
                }
            }
        }
    }

    /**
     * Requests the report for the current document; the fields keep what doInBackground gathered
     * so the result task receives the same children, planograms and photo order.
     */
    private class AsyncReport extends SimpleAsync implements OSEIReportListener {
        private HashMap<String, DocumentSessionData> childsToReport;
        private ArrayList<Integer> planogramsIds = null;
        private ArrayList<String> attachmentGuids;

        @SuppressLint("MissingPermission")
        @Override
        protected Void doInBackground(Void... params) {
            android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
            Logger.debug(TAG, "Start Report");

            attachmentGuids = new ArrayList<String>();
            ArrayList<OSERealogram> photos = new ArrayList<OSERealogram>();
            ArrayList<String> attachments = new ArrayList<String>();

            // Each report run stamps the document with a fresh lowercase UUID as its object code
            // and saves it before anything is sent to the engine.
            _currentDoc.getAttributes().setValue(
                    new AttributeKey(Attributes.ID.ATTR_IC_OBJECT_CODE),
                    new AttributeValue(UUID.randomUUID().toString().toLowerCase()));
            updateDoc(_currentDoc, _currentDocSessionID);

            // Only photos that have a recognized image and a file still on disk are sent; the
            // three lists are filled together, so index i refers to the same photo in each.
            for (DocumentAttachment attachment : _currentDoc.getAttachments()) {
                String attachmentGUID = attachment.getGuid();
                OSERealogram img = _currentDoc.getImage(attachmentGUID);
                if (img != null && new File(attachment.getFullFileName()).exists()) {
                    photos.add(img);
                    attachmentGuids.add(attachmentGUID);
                    attachments.add(attachment.getFullFileName());
                }
            }
            // In correction mode, when correction document types are configured, only children of
            // those types are reported; otherwise every prepared child is used.
            childsToReport = _currentChildsByReportType;
            if (_isCorrection) {
                HashSet<Integer> ids = RecognitionCoreHelper.getCorrectionDocTypes();
                if (ids != null && ids.size() > 0) {
                    childsToReport = new HashMap<String, DocumentSessionData>();
                    for (String key : _currentChildsByReportType.keySet()) {
                        DocumentSessionData item = _currentChildsByReportType.get(key);
                        if (ids.contains(item.getDocument().getType()))
                            childsToReport.put(key, item);
                    }
                }
            }
            // Planograms are looked up from the document's showcase attribute only when a
            // planogram check is among the reported children; otherwise null is passed to
            // getPlanograms.
            if (RecognitionSkynetParser.isPlanogramChecked(childsToReport)) {
                planogramsIds = SkynetHelper.getPlanogramsIds(_currentDoc.getAttributes().getFirstValue(Attributes.ID.ATTR_SHOWCASE).id());
            }
            logDebug("Pass planograms: " + planogramsIds);
            OSERecognition.report(attachments, photos, SkynetHelper.getPlanograms(planogramsIds), this);
            return null;
        }

        /**
         * Errors follow processOSEError, and a successful report is parsed in a separate task.
         */
        @Override
        public void done(OSEError error, OSEReport report) {
            if (error == null) {
                processReportResult(report);
            } else {
                processOSEError(error);
            }
        }

        private void processReportResult(OSEReport report) {
            new AsyncReportResult(childsToReport, planogramsIds, attachmentGuids, report).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Parses the report into the selected child documents in the background, then moves the
         * state machine to MERGE_CHILDS.
         */
        private class AsyncReportResult extends SimpleAsync {
            private HashMap<String, DocumentSessionData> childsToReport;
            private ArrayList<Integer> planogramsIds;
            private ArrayList<String> attachmentGuids;
            private OSEReport report;

            public AsyncReportResult(HashMap<String, DocumentSessionData> childsToReport,
                                     ArrayList<Integer> planogramsIds,
                                     ArrayList<String> attachmentGuids,
                                     OSEReport report) {
                this.childsToReport = childsToReport;
                this.planogramsIds = planogramsIds;
                this.attachmentGuids = attachmentGuids;
                this.report = report;
            }

            @Override
            protected Void doInBackground(Void... params) {
                if (_debug) {
                    logReport(report);
                }

                // The parser receives the photo GUIDs in the same order the images were sent,
                // together with the auto-save and debug settings of this run.
                RecognitionSkynetParser.processReportsResults(Persons.getAgentOwnerDistId(), childsToReport, planogramsIds, attachmentGuids, report, _autoSave, _debug);

                Logger.debug(TAG, "End Report: " + attachmentGuids.size() + " images processed");
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                gotoState(State.MERGE_CHILDS);
            }

            /**
             * Debug listing of each realogram report's faces, marking duplicates and resolving
             * each SKU external ID to an IID where one is present.
             */
            private void logReport(OSEReport report) {
                if (report == null)
                    return;
                List<OSERealogramReport> statistics = report.getRealogramReports();
                logDebug("Report.size(): " + statistics.size());
                for (int i = 0; i < statistics.size(); i++) {
                    List<OSEFaceReport> products = statistics.get(i).getFaces();
                    logDebug("products.getSize(): " + products.size());
                    for (int k = 0; k < products.size(); k++) {
                        OSEFaceReport product = products.get(k);
                        OSEPriceTag price = product.getPriceTag();
                        logDebug(String.format("%sproduct [%s]: X: %f Y: %f Price: %s",
                                product.isDuplicate() ? "Duplicate " : "",
                                product.getSKU().getExID(),
                                product.getX(),
                                product.getY(),
                                price != null ? price.getPrice() : "null"));
                        if (product.getSKU().getExID() != null) {
                            Integer iid = RecognitionAbstractParser.getIIDBySkuId(product.getSKU().getExID());
                            logDebug("  iidBySkuId: " + iid);
                        }
                    }
                }
            }
        }
    }

}
