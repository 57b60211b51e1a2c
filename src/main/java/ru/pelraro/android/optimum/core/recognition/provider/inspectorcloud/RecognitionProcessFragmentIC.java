/*
 * Drives a state machine that sends each recognition document in the list to a remote recognition
 * service, then polls for its report results. processCurrentStateSteps handles one state per call.
 * For each document it uploads the attachments that lack a photo id, posts a visit when the visit
 * has no external id, and posts a recognize request with the collected photo ids and the child
 * report types. After the last document it walks the documents again, fetches each pending child
 * report, and merges the children once none is still not ready. The prepare methods advance
 * inherited cursors such as _docIndex, _stepIndex and _currentDoc before the matching send method
 * reads them.
 */
package ru.pelraro.android.optimum.core.recognition.provider.inspectorcloud;

import android.os.Bundle;
import android.util.Log;
import ru.pelraro.android.optimum.logic.recognition.DocumentSessionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

import ru.pelraro.android.inspector.cloud.ErrorCodes;
import ru.pelraro.android.inspector.cloud.IInspectorCloud;
import ru.pelraro.android.inspector.cloud.InspectorCloud;
import ru.pelraro.android.inspector.cloud.model.ProgressCallback;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionProcessFragment;
import ru.pelraro.android.optimum.gps.Coordinate;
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
import ru.pelraro.android.optimum.logic.recognition.Recognition;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class RecognitionProcessFragmentIC extends RecognitionProcessFragment {

	private static final String TAG = "RecognizeInspectorCloud";
	/**
	 * Built by prepareVisit for the current document. sendVisit and sendRecognizeRequest read it,
	 * and stop may mark it effective.
	 */
	private Visit _currentDocVisit;
	/**
	 * May be null, in which case sendVisit passes null latitude and longitude.
	 */
	private Coordinate _currentClientCoordinate;
	/**
	 * Filled by prepareReportsRequest and sent as the photo list of the recognize request.
	 */
	private ArrayList<Integer> _currentPhotoIds;

	/**
	 * Creates the fragment with the given argument bundle attached, so the inherited setup can
	 * read it.
	 */
	public static RecognitionProcessFragmentIC getInstance(Bundle args) {
		RecognitionProcessFragmentIC f = new RecognitionProcessFragmentIC();
		f.setArguments(args);
		return f;
	}

	@Override
	protected void processCurrentStateSteps() {

		// The send states start an asynchronous call and leave the state unchanged here. Their
		// callbacks choose the next state, or hand connection errors to onConnectionError.
		switch (_currentState) {

		case START:
			processStart();
			break;

		case PREPARE_NEXT_DOC:
			if (!prepareNextDoc()) {
				// Resetting to -1 lets the increment at the start of prepareDocToWait begin again
				// at document 0.
				_docIndex = -1;
				gotoState(State.CHECK_ALL_DOCS_COMPLETED);
			} else {
				gotoState(State.PREPARE_NEXT_DOC_PHOTO);
			}
			break;

		case PREPARE_NEXT_DOC_PHOTO:
			if (!preparePhoto()) {
				// In background mode the run ends once the current document has no photo left to
				// send, so no visit or recognize step follows.
				if (_backgroundMode) {
					gotoState(State.END);
				} else {
					gotoState(State.PREPARE_VISIT);
				}
			} else {
				gotoState(State.SEND_PHOTO);
			}
			break;

		case SEND_PHOTO:
			sendPhoto();
			break;

		case PREPARE_VISIT:
			// A visit with no external id yet is posted first; one that already has an id goes
			// straight to the reports request.
			if (!prepareVisit()) {
				gotoState(State.SEND_VISIT);
			} else {
				gotoState(State.PREPARE_REPORTS_REQUEST);
			}
			break;

		case SEND_VISIT:
			sendVisit();
			break;

		case PREPARE_REPORTS_REQUEST:
			if (!prepareReportsRequest()) {
				gotoState(State.PREPARE_NEXT_DOC);
			} else {
				gotoState(State.SEND_REPORTS_REQUEST);
			}
			break;

		case SEND_REPORTS_REQUEST:
			sendRecognizeRequest();
			break;

		case CHECK_ALL_DOCS_COMPLETED:
			if (!hasResultsToWait()) {
				gotoState(State.END);
			} else {
				startWaiting();
				gotoState(State.PREPARE_NEXT_DOC_TO_WAIT);
			}
			break;

		case PREPARE_NEXT_DOC_TO_WAIT:
			if (!prepareDocToWait()) {
				if (hasResultsToWait()) {
					// The countdown is set one above the request period before waiting starts
					// again.
					_requestCountdown = _requestPeriod + 1;
					gotoState(State.WAIT_REPORT_RESULT);
				} else {
					gotoState(State.END);
				}
			} else {
				gotoState(State.PREPARE_NEXT_DOC_CHILD_TO_WAIT);
			}
			break;

		case PREPARE_NEXT_DOC_CHILD_TO_WAIT:
			if (!prepareNextChild()) {
				// Only children still marked not ready keep a document from merging. Ready
				// children do not block the merge.
				if (!isChildsNeedResults(_docIndex, false)) {
					gotoState(State.MERGE_CHILDS);
				} else {
					gotoState(State.PREPARE_NEXT_DOC_TO_WAIT);
				}
			} else {
				gotoState(State.GET_REPORT_RESULT);
			}
			break;

		case MERGE_CHILDS:
			processMergeChilds();
			gotoState(State.PREPARE_NEXT_DOC_TO_WAIT);
			break;

		case GET_REPORT_RESULT:
			processChildResult();
			break;

		case WAIT_REPORT_RESULT:
			if (processWaitCountdown()) {
				// Once the countdown reports that it has elapsed, the scan restarts from document
				// 0.
				_docIndex = -1;
				gotoState(State.PREPARE_NEXT_DOC_TO_WAIT);
			}
			break;

		case END:
			onEnd();
			break;
		default:
			break;
		}
	}

	@Override
	protected void updateProgress() {
		// With no progress view there is nothing to update, and none of the text is built.
		if (_progress == null) {
			return;
		}

		StringBuilder sb = new StringBuilder();

		boolean incProgress = false;
		boolean waitAll = false;

		switch (_currentState) {
		case GET_REPORT_RESULT:
		case WAIT_REPORT_RESULT:
			waitAll = true;
			break;
		default:
			break;
		}

		if (waitAll) {
			sb.append(getString(R.string.recognition_processing));

			if (_timeOperationStartMillis >= 0) {
				long timeSpentMillis = System.currentTimeMillis() - _timeOperationStartMillis;
				// For example, 3725000 ms gives 3725 s, which formats as "01:02:05".
				int timeSpentSeconds = (int) ((double) timeSpentMillis / 1000);
				String formated = String.format("%02d:%02d:%02d",
						timeSpentSeconds / 3600,
						(timeSpentSeconds / 60) % 60,
						timeSpentSeconds % 60);

				sb.append(getString(R.string.recognition_time_spent, formated));
			}

		} else {
			// The index is zero-based, so document index 0 of 5 is shown as 1 of 5.
			sb.append(getString(R.string.recognition_processng_doc_of,
					_docIndex + 1, _docsCount));

			sb.append("\n");

			switch (_currentState) {
			case PREPARE_NEXT_DOC_PHOTO:
			case SEND_PHOTO:
				// Photo states add a second newline, leaving a blank line before the photo
				// counter.
				sb.append("\n");
				sb.append(getString(R.string.recognition_processng_photo_of,
						_stepIndex + 1, _stepsCount));

				_progress.setProgress(_currentPercent);

				incProgress = true;
				break;
			case PREPARE_VISIT:
			case SEND_VISIT:
				sb.append(getString(R.string.recognition_request_visit));
				break;
			case PREPARE_REPORTS_REQUEST:
			case SEND_REPORTS_REQUEST:
				sb.append(getString(R.string.recognition_request_reports));
				break;
			default:
				break;
			}
		}

		// The progress bar is only visible in the photo states. Every other state shows the text
		// alone.
		_progress.setProgressVisible(incProgress);
		_progress.setMessage(sb.toString());
	}

	/**
	 * Advances to the next document that should be processed, recursing past unusable ones. It
	 * returns false once the list is exhausted.
	 */
	private boolean prepareNextDoc() {
		_docIndex++;

		if (_docIndex >= _docs.size()) {
			return false;
		}

		Document doc = _docs.get(_docIndex);
		if (doc instanceof Recognition) {
			_currentDoc = (Recognition) doc;
			_stepIndex = -1;
			Log.d(TAG, "Doc: " + _currentDoc.getId());

			// A session id given to the fragment overrides the one stored with each document.
			if (_sessionID != null) {
				_currentDocSessionID = _sessionID;
			} else {
				_currentDocSessionID = Documents
						.loadDocumentSessionID(doc.getId());
			}

			// In background mode the child check is skipped. Otherwise a document whose children
			// cannot be prepared is passed over.
			if ((_backgroundMode || prepareChilds(_docIndex))) {

				// skip documents that already have a positive status value

				if (!Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_CAN_EDIT_RECOGNITION)) {
					AttributeValue rstatX = doc.getAttributes().getFirstValue(
							Attributes.ID.ATTR_IC_OBJECT_CODE);
					if (rstatX != null && rstatX.getInteger() > 0) {
						return prepareNextDoc();
					}
				}

				return true;
			} else {
				return prepareNextDoc();
			}
		} else {
			// Documents that are not Recognition instances are skipped.
			return prepareNextDoc();
		}
	}

	private boolean preparePhoto() {

		DocumentAttachmentsCollection attachs = _currentDoc.getAttachments();
		// The attachment list is scanned past the one tried last (_stepIndex, -1 at the document's
		// start), so a photo whose upload failed is not sent again. _stepIndex is the position of
		// the next attachment still lacking 16000038, and that is what the progress line shows.
		_stepsCount = attachs.size();
		int tried = _stepIndex;
		_stepIndex = -1;

		for (DocumentAttachment a : attachs) {
			_currentAttachment = a;
			_stepIndex++;

			if (_stepIndex > tried && !_currentAttachment.attributes().contains(Attributes.ID.ATTR_IC_PHOTO_CODE)) { // PHOTO ID
				updateProgress();
				return true;
			}
		}

		return false;
	}

	/**
	 * Uploads the current attachment's file. Whatever the outcome, a failure other than a
	 * connection error returns to PREPARE_NEXT_DOC_PHOTO, which moves past this attachment.
	 */
	private void sendPhoto() {
		String fileName = _currentAttachment.getFullFileName();

		Logger.debug(TAG, "postUploadImage: fileName: %s", fileName);

		InspectorCloud.api().postUploadImage(fileName, new IInspectorCloud() {

			@Override
			public void onResponse(List<String> data) {
				// The response can hold several JSON pages, and each is parsed into the same
				// attachment. A page that fails to parse is recorded as the photo's error.
				for (String json : data) {
					Logger.debug(TAG, "postUploadImage OK: %s", json);
					try {
						if (RecognitionInspectorCloudParser.processPhotoJson(
								_currentDoc, _currentAttachment, json)) {
							// The document is saved only when the parser reports a change.
							updateDoc(_currentDoc, _currentDocSessionID);
						}
					} catch (JSONException e) {
						addErrorMessage(R.string.recognition_error_photo, ErrorCodes.JSON_PARSE_ERROR.code,
								ErrorCodes.JSON_PARSE_ERROR.name(), e.getMessage());
					}
				}
				gotoState(State.PREPARE_NEXT_DOC_PHOTO);
			}

			@Override
			public void onFailure(ErrorCodes errorNo, String errorMessage) {
				Logger.debug(TAG, "postUploadImage Fail: %d %s", errorNo.code,
						errorMessage);
				// Connection errors go to onConnectionError without a state change here, so this
				// callback does not advance the attachment.
				if (errorNo == ErrorCodes.CONNECTION_ERROR) {
					onConnectionError();
				} else {
					addErrorMessage(R.string.recognition_error_photo,
							errorNo.code, errorNo.name(), errorMessage);
					gotoState(State.PREPARE_NEXT_DOC_PHOTO);
				}
			}

		}, new ProgressCallback() {

			@Override
			public void onProgressUpdate(int percent) {
				// Stores the upload percent for updateProgress, which sets it on the progress bar
				// in the photo states.
				_currentPercent = percent;
				updateProgress();

			}
		});
	}

	/**
	 * Returns true when the visit built for the document's agent, client and accept date already
	 * has a non-empty external id. It returns false when the visit still needs to be posted.
	 */
	private boolean prepareVisit() {
		_stepIndex++;
		updateProgress();

		Person client = _currentDoc.getClient();
		_currentClientCoordinate = getCoordinate(client);

		_currentDocVisit = Routes.makeVisitFor(_currentDoc.getAgent(), client,
				_currentDoc.acceptDate());

		String exid = _currentDocVisit.exid();
		return !(exid == null || exid.length() == 0);
	}

	private void sendVisit() {

		Logger.debug(
				TAG,
				"postVisit: ClientId: %d, MasterFid: %d, Date: %s",
				_currentDocVisit.getClientId(),
				_currentDocVisit.getMasterFid(),
				_currentDocVisit.getDate()
				);

		InspectorCloud.api()
				.postVisit(
						_currentDocVisit.getClientId(),
						_currentDocVisit.getMasterFid(),
						_currentDocVisit.getDate().getTime(),
						_currentClientCoordinate == null ? null : _currentClientCoordinate.getLatitude(),
						_currentClientCoordinate == null ? null : _currentClientCoordinate.getLongitude(),
						new IInspectorCloud() {

							@Override
							public void onResponse(List<String> data) {
								for (String json : data) {
									Logger.debug(TAG, "postVisit OK: %s", json);
									try {
										// Parse errors are only printed, and the run still moves
										// on to the reports request.
										RecognitionInspectorCloudParser
												.processVisitJson(
														_currentDocVisit, json);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								gotoState(State.PREPARE_REPORTS_REQUEST);
							}

							@Override
							public void onFailure(ErrorCodes errorNo,
									String errorMessage) {
								Logger.debug(TAG, "postVisit Fail: %d %s",
										errorNo.code, errorMessage);
								if (errorNo == ErrorCodes.CONNECTION_ERROR) {
									onConnectionError();
								} else {
									addErrorMessage(
											R.string.recognition_error_visit,
											errorNo.code, errorNo.name(),
											errorMessage);
									// A failed visit post still continues to the reports request,
									// so the document is not dropped here.
									gotoState(State.PREPARE_REPORTS_REQUEST);
								}
							}
						});
	}

	@Override
	protected boolean prepareChilds(int docIndex) {
		AttributeValue showcase = _currentDoc.getAttributes().getFirstValue(Attributes.ID.ATTR_SHOWCASE);
		AttributeValue showcaseStartExID = showcase == null ? null
				: showcase.attributes().getFirstValue(Attributes.ID.ATTR_IC_OBJECT_CODE);

		if (showcaseStartExID == null) {
			docError(R.string.recognition_error_showcase_exid);
			return false;
		}
		return super.prepareChilds(docIndex);
	}

	private boolean prepareReportsRequest() {
		_stepIndex++;
		updateProgress();

		// The list is rebuilt for each document, with the photo id of each uploaded attachment in
		// attachment order.
		_currentPhotoIds = new ArrayList<Integer>();

		DocumentAttachmentsCollection attachs = _currentDoc.getAttachments();
		for (DocumentAttachment a : attachs) {
			AttributeValue photoId = a.attributes().getFirstValue(Attributes.ID.ATTR_IC_PHOTO_CODE);
			if (photoId != null)
				_currentPhotoIds.add(photoId.getInteger());
		}

		// A document with no uploaded photos gets an error and moves on to the next document without a
		// recognize request.
		if (_currentPhotoIds.size() == 0) {
			docError(R.string.recognition_error_no_photos);
			return false;
		}
		return true;
	}

	/**
	 * Posts the photo ids, the child report types and the showcase object code, together with the
	 * visit id converted from the visit's external id.
	 */
	private void sendRecognizeRequest() {
		int shopowner = _currentDoc.getAttributes()
				.getFirstValue(Attributes.ID.ATTR_SHOWCASE)
				.attributes().getFirstValue(Attributes.ID.ATTR_IC_OBJECT_CODE).getInteger();

		int visitId = Convert.toInteger(_currentDocVisit.exid());

		// The report types are the keys of the current child map, one request entry per child
		// report type.
		ArrayList<String> reportTypes = new ArrayList<String>(
				_currentChildsByReportType.keySet());

		Logger.debug(TAG, "postRecognize: photoIds: %s, reportTypes: %s, display: %d, visit: %d",
				_currentPhotoIds, reportTypes, shopowner, visitId);

		InspectorCloud.api().postRecognize(_currentPhotoIds, reportTypes, shopowner, visitId, null, null, new IInspectorCloud() {

					@Override
					public void onResponse(List<String> data) {

						boolean needsUpdate = false;
						int page = 0;

						for (String json : data) {
							page++;
							Logger.debug(TAG, "postRecognize OK: Page %d: %s", page, json);

							try {
								// The flags are OR-ed across all pages, so the document is saved
								// at most once after the loop.
								needsUpdate |= RecognitionInspectorCloudParser
										.processReportIdJson(
												_currentDoc,
												_currentChildsByReportType,
												json, _autoSave);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						if (needsUpdate) {
							updateDoc(_currentDoc, _currentDocSessionID);
						}

						gotoState(State.PREPARE_NEXT_DOC);
					}

					@Override
					public void onFailure(ErrorCodes errorNo,
							String errorMessage) {
						Logger.debug(TAG, "postRecognize Fail: %d %s",
								errorNo.code, errorMessage);
						if (errorNo == ErrorCodes.CONNECTION_ERROR) {
							onConnectionError();
						} else {

							// A rejected request stores the error status as the document's object
							// code and saves it before moving to the next document.
							_currentDoc
							.getAttributes()
							.setValue(
									new AttributeKey(Attributes.ID.ATTR_IC_OBJECT_CODE),
									new AttributeValue(Attributes.Value.ATTR_IC_OBJECT_STATUS_ERROR, "ERROR"));
							updateDoc(_currentDoc, _currentDocSessionID);

							addErrorMessage(
									R.string.recognition_error_recognize,
									errorNo.code, errorNo.name(), errorMessage);

							gotoState(State.PREPARE_NEXT_DOC);
						}
					}
				});
	}

	/**
	 * Returns true if any document has an object code whose id is not 16000001 and has a child
	 * still not ready or ready.
	 */
	private boolean hasResultsToWait() {
		for (int i = 0; i < _docs.size(); i++) {
			Document doc = _docs.get(i);

			AttributeValue rstat = doc.getAttributes().getFirstValue(Attributes.ID.ATTR_IC_OBJECT_CODE);
			if (rstat != null && rstat.id() != 16000001) {
				if (isChildsNeedResults(i, true)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Scans the document's children by report type and returns on the first match. A not-ready
	 * child always counts, while a ready child counts only when withOptional is true. Children
	 * with no report status never count.
	 */
	private boolean isChildsNeedResults(int docIndex, boolean withOptional) {
		HashMap<String, DocumentSessionData> childs = _childsByDocumentIndex
				.get(docIndex);

		for (Object key : childs.keySet()) {
			String reportType = (String) key;
			DocumentSessionData p = childs.get(reportType);
			AttributeValue requiredType = p.getDocument().getAttributes()
					.getFirstValue(Attributes.ID.ATTR_IC_REPORT_STATUS);
			if (requiredType != null) {
				switch (requiredType.id()) {
				case Attributes.Value.ATTR_IC_OBJECT_STATUS_NOT_READY:
					return true;
				case Attributes.Value.ATTR_IC_OBJECT_STATUS_READY:
					if (withOptional) {
						return true;
					}
					break;
				}
			}
		}

		return false;
	}

	/**
	 * Like prepareNextDoc, this advances _docIndex with recursion. It skips non-Recognition
	 * documents and those with no object code or one whose id is 16000001. It then points the
	 * child iterator at the found document's report types.
	 */
	private boolean prepareDocToWait() {
		_docIndex++;

		if (_docIndex >= _docs.size()) {
			return false;
		}

		Document doc = _docs.get(_docIndex);

		if (!(doc instanceof Recognition)) {
			return prepareDocToWait();
		}

		_currentDoc = (Recognition) doc;

		if (_sessionID != null) {
			_currentDocSessionID = _sessionID;
		} else {
			_currentDocSessionID = Documents.loadDocumentSessionID(doc.getId());
		}

		AttributeValue rstat = _currentDoc.getAttributes().getFirstValue(Attributes.ID.ATTR_IC_OBJECT_CODE);
		if (rstat == null || rstat.id() == 16000001) {
			return prepareDocToWait();
		}

		_currentChildsByReportType = _childsByDocumentIndex.get(_docIndex);
		_currentReportTypesIterator = _currentChildsByReportType.keySet()
				.iterator();

		return true;
	}

	/**
	 * Moves the iterator to the next child that is not yet ready. A child with no report status is
	 * also returned.
	 */
	private boolean prepareNextChild() {
		if (!_currentReportTypesIterator.hasNext()) {
			return false;
		}
		_currentReportType = _currentReportTypesIterator.next();

		DocumentSessionData p = _currentChildsByReportType
				.get(_currentReportType);
		AttributeValue requiredType = p.getDocument().getAttributes().getFirstValue(
				Attributes.ID.ATTR_IC_REPORT_STATUS);

		if (requiredType != null && requiredType.id() == Attributes.Value.ATTR_IC_OBJECT_STATUS_READY) {
			return prepareNextChild();
		}

		return true;
	}

	/**
	 * Reads the service host, token and version from the agent's attributes. The version defaults
	 * to "1.5" when unset.
	 */
	private void processStart() {
		String serviceURL = Persons.getAgentAttributeString(Attributes.ID.ATTR_IC_HOST);
		String applicationId = Persons.getAgentAttributeString(Attributes.ID.ATTR_IC_TOKEN);
		String serviceVersion = Persons.getAgentAttributeString(Attributes.ID.ATTR_IC_VERSION);

		if (serviceURL == null) {
			serviceURL = "";
		}
		if (applicationId == null) {
			applicationId = "";
		}
		if (serviceVersion == null) {
			serviceVersion = "1.5";
		}

		// A missing host or token ends the run with an init error before the API is initialised.
		if (serviceURL.length() == 0 || applicationId.length() == 0) {
			addErrorMessage(getString(R.string.recognition_error_init));
			gotoState(State.END);
			return;
		}

		InspectorCloud.init(serviceURL, applicationId, serviceVersion, false);
		InspectorCloud ic = InspectorCloud.api();
		if (ic != null) {
			// Resets the freshly initialised API before the first document is processed.
			ic.reset();
		}
		gotoState(State.PREPARE_NEXT_DOC);
	}

	/**
	 * Fetches the current child's report by its stored object code and hands the pages to the
	 * parser. The parser fills the child document under its own session id.
	 */
	private void processChildResult() {

		final DocumentSessionData p = _currentChildsByReportType
				.get(_currentReportType);

		AttributeValue id = p.getDocument().getAttributes().getFirstValue(Attributes.ID.ATTR_IC_OBJECT_CODE);
		if (id != null) {
			int reportId = id.getInteger();

			Logger.debug(TAG, "getReportById: reportId: %d", reportId);

			InspectorCloud.api().getReportById(reportId,
					new IInspectorCloud() {
						@Override
						public void onResponse(List<String> data) {
							Logger.debug(TAG, "getReportById OK: %s", data);
							try {
								RecognitionInspectorCloudParser.processJson(
										Persons.getAgentOwnerDistId(),
										_currentDoc, p.getDocument(), p.getSessionId(),
										_currentReportType, data, _autoSave);
							} catch (JSONException e) {
								Logger.error(TAG, "getReportById: Fail:", e);
							}
							gotoState(State.PREPARE_NEXT_DOC_CHILD_TO_WAIT);
						}

						@Override
						public void onFailure(ErrorCodes errorNo,
								String errorMessage) {
							Logger.debug(TAG, "getReportById Fail: %d %s",
									errorNo.code, errorMessage);
							if (errorNo == ErrorCodes.CONNECTION_ERROR) {
								onConnectionError();
							} else {
								addErrorMessage(
										R.string.recognition_error_result,
										errorNo.code, errorNo.name(),
										errorMessage);
								gotoState(State.PREPARE_NEXT_DOC_CHILD_TO_WAIT);
							}
						}
					});
		} else {
			// A child with no object code has no report to fetch, so the run moves to the next
			// child.
			gotoState(State.PREPARE_NEXT_DOC_CHILD_TO_WAIT);
		}
	}

	@Override
	public void stop() {
		super.stop();

		// Only a foreground run with a given session and auto-save off marks the built visit
		// effective and stores it.
		if (!_backgroundMode && _sessionID != null && !_autoSave) {
			if (_currentDocVisit != null) {
				_currentDocVisit.setEffective();
				Routes.updateVisit(_currentDocVisit);
			}
		}

		// The API is reset on every stop, whatever the mode.
		InspectorCloud ic = InspectorCloud.api();
		if (ic != null) {
			ic.reset();
		}
	}
}
