/*
 * Runs recognition of queued documents against the InspectorCloud API as a chain of state-machine
 * steps, where each step returns the next one. The first phase goes through the documents one by
 * one: it prepares child reports, uploads photos that have no photo code yet, creates a visit when
 * the document has no visit external id, and sends one recognize request. The second phase polls:
 * it walks the documents again, fetches each child report type that is not yet READY, merges a
 * document's children once none is NOT_READY, then waits requestPeriod seconds and starts over.
 * Steps that call the API return null, so the chain pauses until a response or failure handler,
 * launched on scope, continues it. docIndex, currentDoc, photoIndex, currentAttachment and the
 * report-type iterator are shared between the steps, so the steps must run in the order the chain
 * gives them.
 */
package ru.pelraro.android.optimum.core.recognition.provider.inspectorcloud

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.pelraro.android.inspector.cloud.ErrorCodes
import ru.pelraro.android.inspector.cloud.IInspectorCloud
import ru.pelraro.android.inspector.cloud.InspectorCloud
import ru.pelraro.android.optimum.common.log.Logger
import ru.pelraro.android.optimum.common.util.Convert
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionAbstractParser
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionProcessor
import ru.pelraro.android.optimum.core.recognition.provider.StateMachine.State
import ru.pelraro.android.optimum.gps.Coordinate
import ru.pelraro.android.optimum.logic.DocumentAttachment
import ru.pelraro.android.optimum.logic.Person
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.Routes
import ru.pelraro.android.optimum.logic.Visit
import ru.pelraro.android.optimum.logic.recognition.RecognitionQueue
import ru.pelraro.android.optimum.logic.common.Attributes

/**
 * При старте процесса вызывается [onStart].
 * Каждый шаг [Step], зарегистрированный в [stateMachine], возвращает следующий шаг.
 */


class RecognitionProcessorInspectorCloud(scope: CoroutineScope, context: Context, listener: Listener)
    : RecognitionProcessor(scope, context, listener) {

    companion object {
        private const val TAG = "RecognizeInspectorCloud"
        private const val ERROR = "ERROR"
        private const val WAIT_SECONDS = 10
    }

    override fun type() = 1

    //Request
    private var currentDocVisit: Visit? = null
    private var currentClientCoordinate: Coordinate? = null
    private var currentAttachment: DocumentAttachment? = null
    /**
     * Set only by prepareDocToWait, so prepareNextChild must not run before a document has been
     * prepared for waiting.
     */
    private lateinit var currentReportTypesIterator: Iterator<String>
    private var photosTotal = 0
    /**
     * -1 means no attachment of the current document has been tried yet; stepNextDoc resets it for
     * each document, and preparePhoto sets it to the zero-based index of the attachment it picks.
     */
    private var photoIndex = -1
    /**
     * Read once when the processor is built and used as a number of seconds: StepWaitReportResult
     * sleeps this many times for 1000 ms, so the default of 10 gives about a 10-second pause
     * between polling rounds.
     */
    private val requestPeriod = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_IC_SYNC_PERIOD, WAIT_SECONDS)
    private val currentPhotoIds = arrayListOf<Int>()

    //Child response
    var currentReportType = ""


    /**
     * Upload phase: with no photo left, a document whose isRecognizeOnly is false goes on to the
     * visit; true or null ends the whole run. If the visit already has an external id, the visit
     * is not sent again. The report request ends the run when isAllDone holds for every document.
     */
    override suspend fun onStart() {

        // Steps are registered only on the first start; later starts reuse the same machine and
        // only reset the start time.
        if (!isInited)
            // Polling phase: a document with no report types left merges its children once none is
            // NOT_READY, otherwise it moves on. After the last document, the run either ends, when
            // nothing is left to wait for, or sleeps and restarts at document -1. Leaving the
            // sleep early while the run is no longer active ends it.
            createSteps(
                stateListener,
                StepStart to State { stepStart() },
                StepNextDoc to State { stepNextDoc() },
                StepPrepareChilds to State { stepPrepareChilds() },
                StepNextDocPhoto to State { if (!preparePhoto()) if (currentDoc?.isRecognizeOnly?.get() == false) StepPrepareVisit else StepEnd else StepSendPhoto },
                StepSendPhoto to State { sendPhoto() },
                StepPrepareVisit to State { if (!prepareVisit()) StepSendVisit else StepPrepareReportsRequest },
                StepSendVisit to State { sendVisit() },
                StepPrepareReportsRequest to State { if (!prepareReportsRequest()) StepNextDoc else StepSendReportsRequest },
                StepSendReportsRequest to State { if(isAllDone()) StepEnd else sendRecognizeRequest() },

                StepCheckAllDocsCompleted to State { if (!hasResultsToWait()) StepEnd else {setTimeStart(); StepNextDocToWait} },
                StepNextDocToWait to State { if (!prepareDocToWait()) if(!hasResultsToWait()) StepEnd else StepWaitReportResult else StepNextDocChildToWait },
                StepNextDocChildToWait to State { if (!prepareNextChild()) if (!isChildsNeedResults(docIndex, false)) StepMergeChilds else StepNextDocToWait else StepGetReportResult },
                StepMergeChilds to State { processMergeChilds(); StepNextDocToWait },
                StepGetReportResult to State { processChildResult() },
                StepWaitReportResult to State { for (i in 0 until requestPeriod) { if (!isRunning) return@State StepEnd; delay(1000)} ; docIndex = -1 ; StepNextDocToWait},
                StepEnd to State { onStop(); null }
            )

        setTimeStart()
        stateMachine.start(StepStart)
    }

    /**
     * Lets the chain resume with the next document, for example after a document has been finished
     * or skipped.
     */
    override fun nextDocumentStep(): Step = StepNextDoc

    /**
     * Both the host and the token attribute must be non-empty; otherwise an error is reported and
     * the run ends without touching the API. The version attribute falls back to a fixed default.
     */
    private fun stepStart(): Step {
        val username = Persons.getAgentAttributeString(Attributes.ID.ATTR_IC_HOST).orEmpty()
        val password = Persons.getAgentAttributeString(Attributes.ID.ATTR_IC_TOKEN).orEmpty()
        val uri = Persons.getAgentAttributeString(Attributes.ID.ATTR_IC_VERSION) ?: "1.5"
        if (username.isNotEmpty() && password.isNotEmpty()) {
            InspectorCloud.init(username, password, uri, false)
            // The client is initialised first, then its per-run state is reset before any document
            // is processed.
            InspectorCloud.api()?.reset()
            return StepNextDoc
        } else {
            val errorMsg = context.getString(R.string.recognition_error_init)
            error(errorMsg)
            return StepEnd
        }
    }

    private fun stepNextDoc(): Step {
        // The index moves before the queue removal, so the removed document is the one handled
        // last: with two documents, the calls at index 0, 1 and 2 remove the previous or no
        // document, then document 0, then document 1.
        docIndex++

        val currentDocId = currentDoc?.document?.id
        RecognitionQueue.remove(currentDocId)


        if (docIndex >= docs.size) {
            // Reset to -1 so the first increment in prepareDocToWait lands on document 0.
            docIndex = -1
            return StepCheckAllDocsCompleted
        } else {
            val doc = docs[docIndex]
            currentDoc = doc
            photoIndex = -1
            Log.d("RecognizeSkynet", "Doc: ${doc.document.id}")
            return StepPrepareChilds
        }
    }

    private fun stepPrepareChilds(): Step {
        // A document without a showcase object code is reported and skipped. If prepareChilds
        // fails, the document is skipped silently.
        val currentDoc = currentDoc ?: return StepNextDoc
        //Витрина
        val docType = currentDoc.document.attributes.getFirstValue(Attributes.ID.ATTR_SHOWCASE)
        val showcaseExId = docType?.attributes()?.getFirstValue(Attributes.ID.ATTR_IC_OBJECT_CODE)

        if (showcaseExId == null) {
            val errorMsg = context.getString(R.string.recognition_error_showcase_exid)
            error(errorMsg)
            return StepNextDoc
        } else {
            //Для удобства, заранее подготовим дочерние рапорты
            if (!prepareChilds()) {
                return StepNextDoc
            }
        }

        return StepNextDocPhoto
    }

    /**
     * Unlike stepPrepareChilds, this reads the object code from the document's own attributes. It
     * passes searchReady = true, so READY children also count as waiting. Documents with no code,
     * or with code id 16000001, are ignored.
     */
    private fun hasResultsToWait(): Boolean {
        for (i in docs.indices) {
            val currentDoc = docs[i]
            val showcaseExId = currentDoc.document.attributes.getFirstValue(Attributes.ID.ATTR_IC_OBJECT_CODE)
            if (showcaseExId != null && showcaseExId.id() != 16000001 && isChildsNeedResults(i, true))
                return true
        }

        return false
    }

    //True если есть ожидающие рапорты
    private fun isChildsNeedResults(docIndex: Int, searchReady: Boolean): Boolean {
        // NOT_READY always counts as waiting; READY counts only when searchReady is true. Children
        // with any other status, or with no status at all, are ignored. With no child map, nothing
        // is waiting.
        val childs = childsByDocumentIndex ?: return false
        val docChilds = childs[docIndex]
        for (child in docChilds) {
            val status = child.doc.attributes.getFirstValue(Attributes.ID.ATTR_IC_REPORT_STATUS) ?: continue
            when (status.id()) {
                Attributes.Value.ATTR_IC_OBJECT_STATUS_NOT_READY -> return true
                Attributes.Value.ATTR_IC_OBJECT_STATUS_READY -> if (searchReady) return true
                else -> continue
            }
        }
        return false
    }

    /**
     * Moves docIndex forward and calls itself again past documents without a code or with code id
     * 16000001. Past the end it returns false and leaves docIndex there, and StepWaitReportResult
     * later resets it. The report codes are put into a set, so each type is polled once per
     * document, in no fixed order.
     */
    private fun prepareDocToWait(): Boolean {
        docIndex++
        if (docIndex >= docs.size) {
            return false
        }
        val item = docs[docIndex]
        currentDoc = item
        val showcaseExId = item.document.attributes?.getFirstValue(Attributes.ID.ATTR_IC_OBJECT_CODE)
        if (showcaseExId == null || showcaseExId.id() == 16000001) {
            return prepareDocToWait()
        } else {
            currentChildsByReportType = childsByDocumentIndex?.get(docIndex)
            val reportTypes = HashSet<String>()
            currentChildsByReportType?.forEach { reportTypes.add(it.code) }
            currentReportTypesIterator = reportTypes.iterator()
        }
        return true
    }

    /**
     * Scans past the attachment tried last (photoIndex, -1 at the document's start) and picks the
     * first one without attribute 16000038, so a photo uploaded earlier is never sent twice and one
     * whose upload failed is not sent again. Returns false when none is left.
     */
    private fun preparePhoto(): Boolean {
        val currentDoc = currentDoc ?: return false
        val attachments = currentDoc.document.attachments!!
        val tried = photoIndex
        // photoIndex is rebuilt by counting from -1. For example, with tried = -1 and attachments
        // [A with a photo code, B], A at index 0 is skipped and B is picked with photoIndex = 1.
        // The next call then only looks past index 1.
        photoIndex = -1
        photosTotal = attachments.size()
        for (doc in attachments) {
            currentAttachment = doc
            photoIndex++
            if (photoIndex > tried && !doc.attributes().contains(Attributes.ID.ATTR_IC_PHOTO_CODE)) {//Не отправлено ранее
                val status = context.getString(R.string.recognition_processng_photo_of, photoIndex, photosTotal)
                publishState(status)
                return true
            }
        }
        return false
    }

    //Отправка фото на сервер и получение ID
    private fun sendPhoto(): Step? {
        // The attachment and document are copied to locals, and the callbacks capture them, so a
        // response refers to the attachment that was actually sent.
        val doc = currentAttachment
        val currentDoc = currentDoc
        if (doc == null || currentDoc == null) {
            return StepNextDocPhoto
        } else {
            val filename = doc.fullFileName
            Logger.debug(TAG, "postUploadImage: fileName: %s", filename)
            InspectorCloud.api().postUploadImage(filename, object : IInspectorCloud {
                override fun onResponse(response: List<String>) {
                    scope.launch(block = PhotoUploadResponseHandler(response, currentDoc, doc, this@RecognitionProcessorInspectorCloud))
                }

                override fun onFailure(errorCode: ErrorCodes, message: String) {
                    scope.launch(block = PhotoUploadFailureHandler(errorCode, message, this@RecognitionProcessorInspectorCloud))
                }
            }) { progress ->
                setProgress(progress, 100)
                val status = context.getString(R.string.recognition_processng_photo_of, photoIndex, photosTotal)
                publishState(status)
            }
        }

        return null
    }

    /**
     * Returns true when the visit made for the document's agent, client and accept date already
     * has an external id; in that case sending the visit is skipped and the report request is
     * prepared.
     */
    private fun prepareVisit(): Boolean {

        val currentDoc = currentDoc ?: return false
        val person = currentDoc.document.client
        // The coordinate is chosen here so sendVisit can pass it; its latitude and longitude may
        // be null.
        currentClientCoordinate = getCoordinate(person)

        val visit = Routes.makeVisitFor(currentDoc.document.getAgent(), person, currentDoc.document.acceptDate())
        currentDocVisit = visit
        val visitExId = visit?.exid()
        return !(visitExId.isNullOrEmpty())
    }

    private fun sendVisit(): Step? {
        val currentDocVisit = currentDocVisit
        if (currentDocVisit == null) {
            return StepNextDoc
        } else {
            //Create visit
            Logger.debug(TAG, "postVisit: ClientId: %d, MasterFid: %d, Date: %s",
                    currentDocVisit.clientId, currentDocVisit.masterFid, currentDocVisit.date)
            // The visit date goes out as epoch milliseconds, and both callbacks continue the chain
            // in a coroutine on scope.
            InspectorCloud.api().postVisit(currentDocVisit.clientId,
                                    currentDocVisit.masterFid,
                                    currentDocVisit.date.time,
                                    currentClientCoordinate?.latitude,
                                    currentClientCoordinate?.longitude, object : IInspectorCloud {

                override fun onResponse(response: List<String>) {
                    scope.launch { sendVisitOnResponse(response, currentDocVisit) }
                }

                override fun onFailure(errorCode: ErrorCodes, message: String) {
                    scope.launch { sendVisitOnFailure(errorCode, message) }
                }
            })
        }
        return null
    }

    private fun processChildResult(): Step? {
        // The first child whose code matches currentReportType is used. Its object code, read as
        // an integer, is the report id that is fetched.
        val currentDoc = currentDoc ?: return StepNextDocChildToWait

        val childs = currentChildsByReportType ?: return StepNextDocChildToWait
        var report: RecognitionAbstractParser.RecognitionChild? = null
        for (child in childs) {
            if (child.code == currentReportType) {
                report = child; break
            }
        }

        if (report == null)
            return StepNextDocChildToWait

        val finalReportChild = report

        val reportId = finalReportChild.doc.attributes.getFirstValue(Attributes.ID.ATTR_IC_OBJECT_CODE)
        // A child without a report id is skipped and the next report type is checked.
        if (reportId == null)
            return StepNextDocChildToWait
        if (reportId != null) {
            val reportId = reportId.getInteger()
            Logger.debug(TAG, "getReportById: reportId: %d", reportId)
            InspectorCloud.api().getReportById(reportId, object : IInspectorCloud {
                override fun onResponse(response: List<String>) {
                    scope.launch(block = ChildReportResponseHandler(response, currentDoc, finalReportChild, this@RecognitionProcessorInspectorCloud))
                }

                override fun onFailure(errorCode: ErrorCodes, message: String) {
                    scope.launch(block = ChildReportFailureHandler(errorCode, message, this@RecognitionProcessorInspectorCloud))
                }
            })
        }
        return null
    }


    private fun prepareReportsRequest(): Boolean {
        val currentDoc = currentDoc ?: return false
        // Collects the uploaded photo ids from the attachments' photo codes. If there are none, an
        // error is reported and the chain moves on to the next document.
        currentPhotoIds.clear()
        val attachments = currentDoc.document.attachments!!
        for (attach in attachments) {
            val imageIdValue = attach.attributes().getFirstValue(Attributes.ID.ATTR_IC_PHOTO_CODE) ?: continue
            val imageId = imageIdValue.getInteger()
            currentPhotoIds += imageId
        }

        if (currentPhotoIds.size == 0) {
            val errorMsg = context.getString(R.string.recognition_error_no_photos)
            error(errorMsg)
            return false
        }
        return true
    }

    /**
     * Holds only when every child of every document has status ERROR, READY or DONE; a child with
     * no status makes it false. With no children at all it returns true, so the run ends at
     * StepSendReportsRequest.
     */
    private fun isAllDone(): Boolean {
        for (i in docs.indices) {
            val docChilds = childsByDocumentIndex?.get(i)
            if (docChilds != null) {
                for (child in docChilds) {
                    val status = child.doc.attributes.getFirstValue(Attributes.ID.ATTR_IC_REPORT_STATUS) ?: return false
                    when (status.id()) {
                        Attributes.Value.ATTR_IC_OBJECT_STATUS_ERROR, Attributes.Value.ATTR_IC_OBJECT_STATUS_READY, Attributes.Value.ATTR_IC_OBJECT_STATUS_DONE -> continue
                        else -> return false
                    }
                }
            }
        }

        return true
    }

    private fun sendRecognizeRequest(): Step? {
        val currentDoc = currentDoc ?: return StepNextDoc
        //Витрина
        val docType = currentDoc.document.attributes.getFirstValue(Attributes.ID.ATTR_SHOWCASE)
        // Relies on stepPrepareChilds having already found this showcase object code for the
        // current document.
        val showcaseExId = docType.attributes().getFirstValue(Attributes.ID.ATTR_IC_OBJECT_CODE).integer
        // Without a visit, "-1" is converted and sent as the visit id.
        val visitExId = currentDocVisit?.exid() ?: "-1"

        val visitExIdInt = Convert.toInteger(visitExId)
        // The report types are deduplicated in a set before being sent as a list.
        val reportTypes = currentChildsByReportType?.map { it.code }?.toHashSet().orEmpty()

        Logger.debug(TAG, "postRecognize: photoIds: %s, reportTypes: %s, display: %d, visit: %d", currentPhotoIds, ArrayList(reportTypes), showcaseExId, visitExIdInt)
        InspectorCloud.api().postRecognize(currentPhotoIds, ArrayList(reportTypes), showcaseExId, visitExIdInt, null, null, object : IInspectorCloud {
            override fun onResponse(response: List<String>) {
                scope.launch(block = RecognizeRequestResponseHandler(response, currentDoc, this@RecognitionProcessorInspectorCloud))
            }

            override fun onFailure(errorCode: ErrorCodes, message: String) {
                scope.launch(block = RecognizeRequestFailureHandler(errorCode, message, this@RecognitionProcessorInspectorCloud, currentDoc))
            }
        })
        return null
    }

    private fun prepareNextChild(): Boolean {

        // Skips, by calling itself, any type whose matching child is READY, and returns true for
        // the first type that is not READY. For example, with types {A READY, B NOT_READY}, A is
        // skipped and B becomes currentReportType. It returns false when the iterator runs out.
        if (currentReportTypesIterator.hasNext()) {
            currentReportType = currentReportTypesIterator.next()
            val childs = currentChildsByReportType
            if (childs != null) {
                for (child in childs) {
                    if (child.code == currentReportType) {
                        val status = child.doc.attributes.getFirstValue(Attributes.ID.ATTR_IC_REPORT_STATUS)
                        if (status != null && status.id() == Attributes.Value.ATTR_IC_OBJECT_STATUS_READY)
                            return prepareNextChild()
                    }
                }
            }
        } else {
            return false
        }

        return true
    }

    //Получение координат клиента из его атрибутов, иначе текущие координаты
    private fun getCoordinate(client: Person): Coordinate? {
        // Uses the client's stored coordinates first, then the temporary pair, and only then the
        // current location. A pair is used only when both its latitude and longitude are present,
        // and it is stamped with the current time.
        val clientLatitude = client.attributes().getFirstValue(Attributes.ID.ATTR_LATITUDE)
        val clientLongitude = client.attributes().getFirstValue(Attributes.ID.ATTR_LONGITUDE)
        if (null != clientLatitude && null != clientLongitude) {
            return Coordinate(clientLatitude.getDouble(), clientLongitude.getDouble(), System.currentTimeMillis())
        } else {
            val clientLatitude = client.attributes().getFirstValue(Attributes.ID.ATTR_LATITUDE_TEMP)
            val clientLongitude = client.attributes().getFirstValue(Attributes.ID.ATTR_LONGITUDE_TEMP)
            if (null != clientLatitude && null != clientLongitude) {
                return Coordinate(clientLatitude.getDouble(), clientLongitude.getDouble(), System.currentTimeMillis())
            }
        }

        return currentCoordinate
    }

    internal fun addErrorMessage(errorResId: Int, errorCode: Int, errorName: String, message: String?) {
        // Builds the text as "<resource text>\n\n<errorName>(<errorCode>)\n<message>"; a null
        // message is appended as "null" by StringBuilder.
        val errorMsg = StringBuilder(context.getString(errorResId))
                .append("\n\n")
                .append(errorName)
                .append("(")
                .append(errorCode)
                .append(")\n")
                .append(message)
                .toString()
        error(errorMsg)
    }


    /**
     * The only step without a title; it stops the processor and returns null, which ends the
     * chain.
     */
    private object StepEnd : Step()

    /**
     * The internal steps can be used from elsewhere in the module to resume the chain; the private
     * ones are reached only through this class's transitions.
     */
    internal object StepNextDocPhoto : Step(titleResId = R.string.recognition_processing_photos)
    private object StepSendPhoto : Step(titleResId = R.string.recognition_processing_photos)
    private object StepPrepareChilds : Step(titleResId = R.string.recognition_preparing_childs)

    internal object StepNextDocChildToWait : Step(titleResId = R.string.recognition_check_docs)
    private object StepGetReportResult : Step(titleResId = R.string.recognition_processing)

    private object StepMergeChilds : Step(titleResId = R.string.recognition_processing_reports_merge)

    private object StepNextDocToWait : Step(titleResId = R.string.recognition_check_docs)
    private object StepCheckAllDocsCompleted : Step(titleResId = R.string.recognition_check_docs)

    private object StepPrepareVisit : Step(titleResId = R.string.recognition_request_visit)
    private object StepSendVisit : Step(titleResId = R.string.recognition_request_visit)
    internal object StepPrepareReportsRequest : Step(titleResId = R.string.recognition_request_reports)
    private object StepSendReportsRequest : Step(titleResId = R.string.recognition_request_reports)
    private object StepStart : Step(titleResId = R.string.recognition_init)
    private object StepWaitReportResult : Step(titleResId = R.string.recognition_processing)
    internal object StepNextDoc : Step(titleResId = R.string.recognition_starting)
}
