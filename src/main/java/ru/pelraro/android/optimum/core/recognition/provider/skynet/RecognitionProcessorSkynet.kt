/*
 * Runs photo recognition over a queue of documents as a state machine, calling the OSERecognition
 * engine for each photo, storing the resulting realograms on the attachments, then building a
 * report that is parsed and merged into child documents. onStart binds each Step object to a
 * lambda. A step either returns the next Step at once or returns null, which leaves the next move
 * to an engine callback launched in scope or to a user response. Per-document fields (visit guid,
 * photo counters, skipped attachments) are reset in stepNextDoc and read by the steps after it, so
 * the order Start → NextDoc → RecognizePhoto or RecognizeCorrection → PrepareChilds → Report →
 * ParseReport → Merge → NextDoc matters. Step progress weights also feed updateMaxProgress, which
 * estimates the remaining work.
 */
package ru.pelraro.android.optimum.core.recognition.provider.skynet

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.syrodex.optimum.skynet.retail.OSEError
import com.syrodex.optimum.skynet.retail.OSEIRecognitionListener
import com.syrodex.optimum.skynet.retail.OSERecognition
import com.syrodex.optimum.skynet.retail.model.`in`.OSEImagePanoramaOrder
import com.syrodex.optimum.skynet.retail.model.`in`.OSEVisitAttribute
import com.syrodex.optimum.skynet.retail.model.out.OSEPriceTag
import com.syrodex.optimum.skynet.retail.model.out.OSERealogram
import com.syrodex.optimum.skynet.retail.model.out.OSEReport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.pelraro.android.optimum.common.util.ToString
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.recognition.RecognitionCoreHelper
import ru.pelraro.android.optimum.core.recognition.SkynetParameters
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionAbstractParser
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionProcessor
import ru.pelraro.android.optimum.core.recognition.provider.StateMachine
import ru.pelraro.android.optimum.core.recognition.provider.UserRequest
import ru.pelraro.android.optimum.core.recognition.ui.RecognitionZone
import ru.pelraro.android.optimum.core.util.Memory
import ru.pelraro.android.optimum.core.util.MemoryInfo
import ru.pelraro.android.optimum.core.util.PhotosHosting
import ru.pelraro.android.optimum.logic.Attribute
import ru.pelraro.android.optimum.logic.AttributeKey
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.DocumentAttachment
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.Routes
import ru.pelraro.android.optimum.logic.Visit
import ru.pelraro.android.optimum.logic.common.Options
import ru.pelraro.android.optimum.logic.recognition.PhotosHostingDirectory
import ru.pelraro.android.optimum.logic.recognition.Recognition
import ru.pelraro.android.optimum.logic.recognition.RecognitionQueue
import ru.pelraro.android.optimum.logic.recognition.SkynetProcessPhoto
import ru.pelraro.android.optimum.logic.recognition.RealogramItem
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.common.Attributes
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

/**
 * Skynet-backed RecognitionProcessor; the scope given here is also used to launch every engine
 * callback and every deferred state transition.
 */
class RecognitionProcessorSkynet constructor(
    scope: CoroutineScope,
    context: Context,
    listener: RecognitionProcessor.Listener
) : RecognitionProcessor(scope, context, listener) {

    companion object {
        const val TAG = "RecognizeSkynet"
        const val INTENT_ATTACHMENT_BACKGROUND_CHANGED =
            "ru.pelraro.android.optimum.core.recognition.ATTACHMENT_BACKGROUND_CHANGED"

        /** Суммарный вес отчета: [StepReport] + [StepParseReport] + [StepMerge] */
        private const val WEIGHT_REPORT_SUM = 9

        /** Заглушка для visitGuid, если makeVisit ничего не вернул; в распознавание передается как null */
        private const val NULL = "NULL"

        /**
         * Turns the NULL placeholder back into a real null before it reaches the engine. For
         * example, if makeVisit returns an empty guid, visitGuid becomes "NULL", and recognize and
         * report then receive null as the visit guid.
         */
        private fun orNull(value: String?): String? = if (value == NULL) null else value
    }

    /**
     * Built lazily by SkynetCredentialsInitializer. stepStart checks isValid before any engine
     * call, and stepModelUpdate passes it to the model update.
     */
    private val credentials by lazy(SkynetCredentialsInitializer)
    /**
     * A single listener bound to this processor; it is passed either to a new update or to an
     * update that is already running.
     */
    private val updateListener = SkynetUpdateListener(scope, this)

    /**
     * Total and running photo counts for the current document; they only feed the "photo N of M"
     * message and are reset in stepNextDoc.
     */
    private var currentDocPhotosTotal = 0
    private var currentDocRecognizedPhotos = 0
    /**
     * Set only when the exid is generated for a Visit, so that a newly generated guid can be
     * written back to that visit.
     */
    private var currentDocVisit: Visit? = null
    private var visitGuid: String? = null // Текущий VisitExID

    /**
     * Chooses where the visit exid lives: on a Visit made for agent, client and date, or in
     * document attribute 16000280 together with the editing manager.
     */
    private val isGenerateVisitExidForVisit by lazy(GenerateVisitExidInitializer)

    /** Аттачменты которые можно пропускать при распознавании (например аттачменты, после обработки которых случился краш) */
    private val currentDocSkipRecognizeAttachments = HashSet<DocumentAttachment>()

    /**
     * Applies corrections in correction mode, and recognition zones for every processed photo in
     * both modes.
     */
    internal val recognitionCorrection = RecognitionCorrection(debug = debug)

    /**
     * The steps are registered only while isInited is false. Every call still resets the start
     * time and restarts the machine at StepStart.
     */
    override suspend fun onStart() {
        if (!isInited) {
            createSteps(
                stateListener,
                StepStart to StateMachine.State { stepStart() },
                StepModelUpdate to StateMachine.State { stepModelUpdate() },
                StepNextDoc to StateMachine.State { stepNextDoc() },
                StepRecognizeCorrection to StateMachine.State { stepRecognizeCorrection() },
                StepRecognizePhoto to StateMachine.State { stepRecognizePhoto() },
                StepPrepareChilds to StateMachine.State { stepPrepareChilds() },
                StepReport to StateMachine.State { stepReport() },
                StepParseReport to StateMachine.State {
                    // Without report data there is nothing to parse, so the machine moves on to
                    // the next document.
                    val data = currentReportData ?: return@State StepNextDoc
                    RecognitionSkynetParser.processReportsResults(
                        data.recognition,
                        data.childs,
                        data.planogramsIds,
                        data.attachmentGuids,
                        data.report,
                        autoSave,
                        debug
                    )
                    // Adds the progress for the parse stage, which is part of the report weight
                    // counted in updateMaxProgress.
                    addProgress()
                    Logger.debug(TAG, "End Report: ${data.attachmentGuids.size} images processed")
                    StepMerge
                },
                StepMerge to StateMachine.State { stepMerge() },
                StepErrorOverlaying to StateMachine.State {
                    // Bundle keys for the confirmation dialog. Its answer comes back through
                    // onUserResponded while the machine is still in StepErrorOverlaying.
                    val bundle = Bundle()
                    bundle.putInt("title_resid", R.string.MSG_ATTENTION)
                    bundle.putInt("message_resid", R.string.recognition_error_no_overlaying)
                    bundle.putInt("button_positive_resid", R.string.recognition_error_no_overlaying_confirm)
                    bundle.putInt("button_negative_resid", R.string.recognition_error_no_overlaying_cancel)
                    // Only when attribute 16000222 can be created, the dialog also offers that
                    // attribute's values as a single choice with the first one preselected.
                    // onUserResponded later reads the chosen index.
                    Attribute.create(16000222)?.let { attribute ->
                        bundle.putInt("selected_position", 0)
                        bundle.putSerializable("string_list", ArrayList(attribute.values()))
                    }
                    // Returning null keeps the machine waiting in this state until the user
                    // responds.
                    askUser(UserRequest(UserRequest.Type.SingleChoice, bundle))
                    null
                },
                StepEnd to StateMachine.State {
                    // Stops the processor and returns null, so the machine makes no further
                    // transition.
                    onStop()
                    null
                }
            )
        }
        setTimeStart()
        stateMachine.start(StepStart)
    }

    /**
     * Moving to the next document always goes through StepNextDoc, which does the queue and index
     * bookkeeping.
     */
    override fun nextDocumentStep(): Step = StepNextDoc

    /**
     * Snapshot of everything RecognitionSkynetParser.processReportsResults needs, read by the
     * StepParseReport lambda.
     */
    internal data class ReportData(
        val recognition: Recognition,
        val childs: List<RecognitionAbstractParser.RecognitionChild>,
        val planogramsIds: List<Int>?,
        val attachmentGuids: List<String>,
        val report: OSEReport?
    )

    /**
     * StepParseReport reads this; if it is null, that step skips parsing and goes straight to
     * StepNextDoc.
     */
    internal var currentReportData: ReportData? = null

    internal object StepStart : Step(R.string.recognition_init, isIndeterminate = true)

    private object StepModelUpdate : Step(R.string.recognition_updating, R.string.recognition_updating_short, isIndeterminate = true)

    internal object StepNextDoc : Step(R.string.recognition_starting)

    /**
     * The weight of 1 means one progress unit per photo; the listener's done adds exactly one, and
     * updateMaxProgress multiplies the unrecognized photo count by this weight.
     */
    internal object StepRecognizePhoto : Step(progressWeight = 1)
    private object StepRecognizeCorrection : Step(progressWeight = 1)

    private object StepPrepareChilds : Step(R.string.recognition_preparing_childs)
    /**
     * Report, parse and merge weigh 4 + 3 + 2 = 9, which is the value of WEIGHT_REPORT_SUM;
     * changing one of these weights means changing that constant as well.
     */
    private object StepReport : Step(R.string.recognition_processing_reports, progressWeight = 4)
    internal object StepParseReport : Step(R.string.recognition_processing_reports, progressWeight = 3)
    private object StepMerge : Step(R.string.recognition_processing_reports_merge, progressWeight = 2)
    internal object StepErrorOverlaying : Step()
    private object StepEnd : Step()

    /**
     * Reset to true on every start and cleared the first time applyCorrection returns false. After
     * that, the report builder stops checking duplicates and applyCorrection receives true, until
     * the next stepStart.
     */
    private var checkDuplicates = true

    /**
     * The order matters: the engine gets the application context first, then the credentials are
     * checked, then init is skipped if the engine is already initialized. Otherwise the price
     * ranges are set up and init runs asynchronously, and the null return waits for its callback.
     */
    private fun stepStart(): Step? {
        checkDuplicates = true
        try {
            // A failure here ends the run with the exception message as the error text.
            OSERecognition.setApplicationContext(context.applicationContext)
        } catch (e: Exception) {
            error(e.message ?: "Skynet setApplicationContext empty exception")
            return StepEnd
        }

        if (credentials.isValid.not()) {
            error(R.string.recognition_error_init)
            return StepEnd
        }

        if (OSERecognition.isInitialized()) {
            logDebug("Skynet already initialized")
            return StepNextDoc
        }

        RecognitionPriceRanges.init(debug = debug)
        initSkynet()
        return null
    }

    /**
     * If an update is already running, only the listener is attached to it. Otherwise a new update
     * is started; result 0 keeps waiting for the listener, and every other code reports its
     * matching message and moves to StepEnd.
     */
    private fun stepModelUpdate(): Step? {
        if (RecognitionSkynetUpdate.isUpdating()) {
            Logger.debug(TAG, "Updating already in progress - wait for it to stop")
            RecognitionSkynetUpdate.setListener(updateListener)
        } else {
            when (RecognitionSkynetUpdate.update(context, credentials, updateListener)) {
                0 -> Unit
                1 -> {
                    error(R.string.recognition_error_init)
                    // goto is launched in scope because this step function is not suspending. The
                    // step itself still returns null.
                    scope.launch { stateMachine.goto(StepEnd) }
                }
                2 -> {
                    error(R.string.recognition_error_permissions)
                    scope.launch { stateMachine.goto(StepEnd) }
                }
                3 -> {
                    error(R.string.recognition_error_security)
                    scope.launch { stateMachine.goto(StepEnd) }
                }
                else -> {
                    error(R.string.recognition_error_unknown_error)
                    scope.launch { stateMachine.goto(StepEnd) }
                }
            }
        }
        // Null leaves the next transition to updateListener, or to the goto launched above.
        return null
    }

    /**
     * An unfinished earlier sync forces a model update before init. Otherwise init runs with a
     * memory snapshot taken first, so the done handler can log how much memory init used.
     */
    private fun initSkynet() {
        if (RecognitionSkynetUpdate.isInProcess(context)) {
            Logger.info(TAG, "Detected previous Skynet sync wasn't completed, initiate new sync")
            scope.launch {
                stateMachine.goto(StepModelUpdate)
            }
            return
        }

        val memInfoBefore = Memory.getMemoryInfo(context)
        // The engine reports the outcome through this callback; SkynetInitDoneHandler runs in
        // scope, not on the thread that calls back.
        OSERecognition.init { oseError ->
            scope.launch(block = SkynetInitDoneHandler(oseError, this, memInfoBefore))
        }
    }

    /**
     * A null error means success and does nothing. RequiredSync triggers a model update. Network
     * and sync errors go to onConnectionError while running, and end the run otherwise. Every
     * other error shows a message and ends the run.
     */
    internal suspend fun processOSEError(oseError: OSEError?) {
        if (oseError == null) {
            return
        }
        Logger.debug(TAG, "OSEError: $oseError")
        val msgId = when (oseError) {
            OSEError.RequiredSync -> {
                stateMachine.goto(StepModelUpdate)
                return
            }
            OSEError.NetworkError, OSEError.SyncError -> {
                if (isRunning) {
                    onConnectionError()
                } else {
                    stateMachine.goto(StepEnd)
                }
                return
            }
            OSEError.EngineError -> R.string.recognition_error_engine
            OSEError.DeviceIsBanned -> R.string.recognition_error_device_banned
            OSEError.WrongAPIKey -> R.string.recognition_error_wrong_api_key
            OSEError.NeedUpdate -> R.string.recognition_error_app_update
            OSEError.DataError -> R.string.recognition_error_data_error
            else -> R.string.recognition_error_unknown_error
        }
        if (msgId > 0) {
            error(msgId)
            stateMachine.goto(StepEnd)
        }
    }

    /**
     * On cancel, the current document is removed from docs without advancing docIndex, so the next
     * document shifts into the same index; -1 is clamped to 0. Otherwise docIndex advances, and
     * the document just finished leaves RecognitionQueue. On the first call, -1 becomes 0 and
     * nothing is removed; on the second call, 0 becomes 1 and document 0 is removed.
     */
    private fun stepNextDoc(): Step {
        val isCancel = isCancelCurrentDocument.getAndSet(false)
        if (isCancel) {
            val docI = maxOf(docIndex, 0)
            docs.removeAt(docI)
        } else {
            docIndex++
            if (docIndex > 0) {
                RecognitionQueue.remove(currentDoc?.document?.id)
            }
        }
        onDocsUpdated()

        // Running past the end of docs resets the index to -1 and finishes the run.
        return if (docIndex < 0 || docIndex >= docs.size) {
            docIndex = -1
            StepEnd
        } else {
            val item = docs[docIndex]
            currentDoc = item
            var recognizedCount = 0
            Log.d(TAG, "Doc: ${item.document.id}")
            currentDocPhotosTotal = 0
            // Attachments skipped after failures are tracked per document only, so a new document
            // retries everything.
            currentDocSkipRecognizeAttachments.clear()
            // The visit guid must be known before any photo of this document is sent to the
            // engine.
            generateVisitExid()
            // In normal mode, the counter starts from the photos that already have a realogram, so
            // that "N of M" continues from there. Correction mode starts from 0, because
            // stepRecognizeCorrection counts every recognized photo again.
            if (!isCorrection) {
                // заранее считаем количество уже распознанных фотографий
                recognizedCount = item.document.attachments.count { it.exists() && item.document.getImage(it.guid) != null }
            }
            currentDocRecognizedPhotos = recognizedCount

            if (isCorrection) StepRecognizeCorrection else StepRecognizePhoto
        }
    }

    /**
     * Sets visitGuid for the current document from the visit, from attribute 16000280 or from the
     * editing manager. When none of these yields a guid, it asks the engine to make one, and
     * stores the result where it came from.
     */
    private fun generateVisitExid() {
        val thisDoc = currentDoc ?: return
        val document = thisDoc.document

        val agent = document.agent
        val client = document.client

        val existedVisitExid: String?
        if (isGenerateVisitExidForVisit) {
            // If no visit can be made, visitGuid stays null and recognition runs without a visit
            // guid.
            val visit = Routes.makeVisitFor(agent, client, document.acceptDate()) ?: run {
                visitGuid = null
                return
            }
            currentDocVisit = visit
            visitGuid = visit.exid()
            existedVisitExid = null
        } else {
            // An exid already saved on the document comes first; the editing manager's exid is the
            // fallback.
            existedVisitExid = document.attributes.getActualValue(16000280)?.text
            visitGuid = existedVisitExid ?: editingManager?.recognitionExid
        }

        val visitExid = visitGuid

        // Only when no guid exists yet is a visit made from the client and agent fields; putSafe
        // leaves out empty values.
        if (visitExid.isNullOrEmpty()) {
            val fields = HashMap<OSEVisitAttribute, String>()
            fields.putSafe(OSEVisitAttribute.VisitID, client.id().toString())
            fields.putSafe(OSEVisitAttribute.VisitName, client.name())
            fields.putSafe(OSEVisitAttribute.VisitAddress, client.address)
            fields.putSafe(OSEVisitAttribute.UserID, agent.id().toString())
            fields.putSafe(OSEVisitAttribute.UserName, agent.name())
            try {
                Logger.info(TAG, "OSERecognition.makeVisit($fields)")
                visitGuid = OSERecognition.makeVisit(fields)
            } catch (e: UnsupportedOperationException) {
            }

            // The placeholder stops later documents that read editingManager.recognitionExid from
            // calling makeVisit again, while orNull still passes null to the engine.
            if (visitGuid.isNullOrEmpty()) visitGuid = NULL

            // Writes the new guid back to the visit and saves the visit.
            if (isGenerateVisitExidForVisit) {
                currentDocVisit?.setExid(visitGuid)
                Logger.debug(TAG, "New VisitExID for visit (%s [%s]) generated: %s",
                    currentDocVisit?.clientId,
                    ToString.date(currentDocVisit?.date),
                    currentDocVisit?.exid())
                Routes.updateVisit(currentDocVisit)
            } else {
                Logger.debug(TAG, "New VisitExID for documents generated: $visitGuid")
                // Stored both on the editing manager and in Options under
                // CurrentRecognitionVisitExID, and only when an editing manager exists.
                editingManager?.let {
                    it.recognitionExid = visitGuid
                    Options.getInstance().set("CurrentRecognitionVisitExID", visitGuid)
                }
            }
        }

        // The guid is written into attribute 16000280 and the document saved only in document
        // mode, only for a real guid, and only when it differs from the value read earlier. This
        // avoids saving a document that has not changed.
        if (!isGenerateVisitExidForVisit
            && visitGuid != NULL
            && visitGuid != existedVisitExid
        ) {
            document.attributes.setValue(
                AttributeKey(16000280, document.id.ownerDistId()),
                AttributeValue(visitGuid)
            )

            updateDoc(document, document.sessionID, thisDoc.isRecognizeOnly.get())
        }
    }

    /**
     * Null and empty values are skipped, and longer values are cut to 1000 characters; a
     * 1500-character address, for example, is sent as its first 1000 characters.
     */
    private fun HashMap<OSEVisitAttribute, String>.putSafe(key: OSEVisitAttribute, value: String?) {
        value?.let {
            if (it.isNotEmpty()) {
                put(key, if (it.length > 1000) it.substring(0, 1000) else it)
            }
        }
    }

    /**
     * Sends one photo per pass: the first existing attachment that has no realogram yet and is not
     * in the skip set. The null return waits for the listener, whose handler goes on from there.
     * When no photo is left, recognize-only documents go to the next document and the others go on
     * to child preparation.
     */
    private fun stepRecognizePhoto(): Step? {
        val thisDoc = currentDoc ?: return StepNextDoc
        val document = thisDoc.document
        val imageAttachments: List<DocumentAttachment> = if(editingManager?.isSkip == true) {
                Logger.debug(TAG,"Document is skipped, no attachments to be recognized")
                listOf()
            } else {
                document.attachments.filter {
                    it.exists()
                            && document.getImage(it.guid) == null
                            && !currentDocSkipRecognizeAttachments.contains(it)
                }
            }

        if (imageAttachments.isEmpty()) {
            // These counts are for the log only and do not affect which step comes next.
            val notExistCount = document.attachments.count { !it.exists() }
            val noImageCount = document.attachments.count { document.getImage(it.guid) == null }
            Logger.debug(
                TAG,
                "No more photos to be recognized. " +
                        "Total attachments: ${document.attachments.size()}. " +
                        "Non-exist photos: $notExistCount. " +
                        "Non-recognized photos: $noImageCount. " +
                        "Previously crashed attachments (will be skipped): ${currentDocSkipRecognizeAttachments.joinToString(transform = AttachmentFileNameTransform)}."
            )
            // Recognize-only documents skip child preparation, the report and the merge.
            return if (thisDoc.isRecognizeOnly.get()) StepNextDoc else StepPrepareChilds
        }

        // The counter is increased before the engine call, so the message shows the photo now
        // being processed.
        currentDocPhotosTotal = document.attachments.size()
        currentDocRecognizedPhotos++
        Logger.info(TAG, "For now there are ${imageAttachments.size} photos to be recognized (total attachments: ${document.attachments.size()})")

        val msg = context.getString(R.string.recognition_processng_photo_of_skynet, currentDocRecognizedPhotos, currentDocPhotosTotal)
        publishState(msg)

        val atch = imageAttachments.first()
        val thisPhoto = SkynetProcessPhoto(atch)

        // When photos are to be kept, a copy goes to the temporary hosting directory before the
        // engine sees the file.
        if (PhotosHosting.isKeep()) {
            PhotosHostingDirectory.copyToTemp(thisPhoto.path)
        }

        thisPhoto.onStart()
        // Clears any earlier ignore mark for this attachment before it is recognized again.
        document.clearIgnoreRecognizeResult(thisPhoto.attachment.guid)
        val images = listOf(thisPhoto.path)

        // Engine parameters are built from the document, the attachment, the editing manager, the
        // product item and the template string in document type attribute 16000374.
        val skynetSettings = SkynetParameters(
            doc = document,
            attachment = thisPhoto.attachment,
            editingManager = editingManager,
            productItem = thisDoc.productItem,
            template = document.type().getAttributeString(16000374)
        ).build()
        Logger.info(TAG, "OSERecognition.recognize(images=${images}, visit_guid=${orNull(visitGuid)}, parameters=[json above])")

        val memInfoBefore = Memory.getMemoryInfo(context)
        // A synchronous failure puts the attachment in the skip set and retries this step at once.
        // Each retry has one candidate fewer, so the loop ends once every photo is either done or
        // skipped.
        try {
            OSERecognition.recognize(
                images,
                orNull(visitGuid),
                createOSEIRecognitionListener(thisPhoto, memInfoBefore),
                skynetSettings
            )
        } catch (ex: Exception) {
            Logger.error(TAG, ex.message ?: "Recognize exception without message")

            // пропускаем этот фотоаттачмент в последующих попытках распознавания
            currentDocSkipRecognizeAttachments.add(thisPhoto.attachment)

            return StepRecognizePhoto
        }
        return null
    }

    /**
     * Builds the engine listener for one photo; it captures the memory snapshot so that done can
     * log the change in free RAM.
     */
    private fun createOSEIRecognitionListener(
        photo: SkynetProcessPhoto,
        memInfoBefore: MemoryInfo?
    ) = object : OSEIRecognitionListener {
        // Adds one progress unit for this photo, then hands the error and realograms to
        // PhotoRecognitionDoneHandler in scope.
        override fun done(rcError: OSEError?, realograms: MutableList<OSERealogram>) {
            addProgress()
            Memory.logFreeRam(context, memInfoBefore, "after Skynet Recognize")
            scope.launch(
                block = PhotoRecognitionDoneHandler(
                    rcError,
                    this@RecognitionProcessorSkynet,
                    photo,
                    realograms
                )
            )
        }
    }

    /**
     * Correction mode replays the realograms already stored for recognized photos through
     * processRecognitionResult one after another, without calling the engine. It then goes to
     * StepRecognizePhoto, which handles any photos that still have no realogram.
     */
    private fun stepRecognizeCorrection(): Step? {
        val thisDoc = currentDoc ?: return StepNextDoc
        val document = thisDoc.document
        val imageAttachments:  List<DocumentAttachment> = if(editingManager?.isSkip == true) {
            Logger.debug(TAG,"Document is skipped, so no attachments are to be corrected")
            listOf()
        } else {
            document.attachments.filter {
                it.exists()
                        && document.getImage(it.guid) != null
                        && !currentDocSkipRecognizeAttachments.contains(it)
            }
        }

        // фактическое количество фото в документе
        currentDocPhotosTotal = document.attachments.size()
        // прогресс дублируем согласно количеству фотографий
        imageAttachments.forEach {
            // Counts up from 0, which stepNextDoc set for correction mode, so M is the total
            // number of attachments and N the photos replayed so far.
            currentDocRecognizedPhotos++
            val msg = context.getString(R.string.recognition_processng_photo_of_skynet, currentDocRecognizedPhotos, currentDocPhotosTotal)
            publishState(msg)
            processRecognitionResult(it, document.getImage(it.guid))
        }

        return StepRecognizePhoto
    }

    /**
     * Returns true only when the realogram's status is not Success, in which case the attachment's
     * quality is set to 1. It returns false for a missing current document, for a null realogram
     * and for a successful realogram.
     */
    internal fun processRecognitionResult(attachment: DocumentAttachment, oseRealogram: OSERealogram?): Boolean {
        val thisDoc = currentDoc ?: return false
        if (oseRealogram == null) {
            Logger.error(TAG, "Recognize result for ${attachment.fileName} is null!")
            return false
        }
        if (debug) {
            logRecognize(oseRealogram)
        }

        if (isCorrection) {
            val document = thisDoc.document
            // applyCorrection receives the inverse of checkDuplicates; its first false result
            // turns duplicate checking off for the rest of the run.
            if (!recognitionCorrection.applyCorrection(document, attachment.guid, oseRealogram, !checkDuplicates)) {
                checkDuplicates = false
            }
        } else { // обычное распознавание
            // Normal mode saves the realogram under the owner dist id of the document and the
            // attachment guid.
            PersistentFacade.getInstance().put(
                oseRealogram,
                RealogramItem.ID(0, null, thisDoc.document.id.ownerDistId(), attachment.guid)
            )
        }

        // Применение зон распознавания, заданных в атрибуте аттачмента
        val recognitionZonesText = attachment.attributes().getFirstValue(16000161)
        // Zones come from attachment attribute 16000161 and are applied with the document type
        // value in attribute 16000274. Without zones, only a debug line is written.
        recognitionZonesText?.let {
            val docType = thisDoc.document.type().getAttributeValueInteger(16000274)
            val recognitionZones: List<RecognitionZone> = RecognitionCoreHelper.parseZones(recognitionZonesText.text)
            recognitionCorrection.applyRecognitionZones(oseRealogram, recognitionZones, docType)
        } ?: run {
            logDebug("No zones set for ${attachment.guid}")
        }

        // The realogram is attached to the document after corrections and zones have been applied.
        thisDoc.document.setRecognizedImage(attachment.guid, oseRealogram)

        logDebug("Photo status: ${oseRealogram.status}")
        val containsFailedAttachment = (oseRealogram.status == OSERealogram.Status.Success).not()
        if (containsFailedAttachment) {
            attachment.setQuality(1)
        }

        Logger.debug(
            TAG, "Recognized and parsed: ${attachment.fullFileName}"
        )
        return containsFailedAttachment
    }

    /** Короткий лог для распознанных фото */
    private fun logRecognize(products: OSERealogram) {
        // Only called when debug is on. The face count is always logged, while per-face lines also
        // need isLogRecognizedProducts.
        val faces = products.faces

        Logger.debug(
            TAG, "Recognized image: count of recognized products: " + faces.size
        )

        if (isLogRecognizedProducts.not()) {
            return
        }

        for (face in faces) {
            val priceTag = face.priceTag

            // Faces without a SKU are logged by position only, since they have no exID or price.
            if (face.sku == null) {
                Logger.debug(
                    TAG,
                    "Face [${face.x};${face.y}] has SKU = null"
                )
                continue
            }

            Logger.debug(
                TAG,
                "product: [${face.sku.exID}] X: ${face.x} Y: ${face.y}" +
                        if (priceTag != null) ". Price: ${priceTag.getPrice(OSEPriceTag.Precision.TwoDecimalPlaces)}" else ". No price"
            )
        }
    }

    /** Короткий лог для отчета */
    internal fun logReport(cdcReport: OSEReport?) {
        // Does nothing for a null report or when product logging is off. The lines go through
        // logDebug, so they also need debug.
        if (cdcReport == null) {
            return
        }

        if (isLogRecognizedProducts.not()) {
            return
        }

        val repsRealogram = cdcReport.realogramReports
        logDebug("Report.size(): " + repsRealogram.size)

        for (realogram in repsRealogram) {
            val faces = realogram.faces
            logDebug("faces.getSize(): " + faces.size)

            for (face in faces) {
                val priceTag: OSEPriceTag? = face.priceTag

                if (face.sku == null) {
                    logDebug("Face [" + face.x + ";" + face.y + "] has SKU = null")
                    continue
                }

                // Faces marked as duplicates get a "Duplicate " prefix; a missing price tag is
                // printed as "null".
                val prefixDuplicate = if (face.isDuplicate) "Duplicate " else ""
                val priceString = priceTag?.getPrice(OSEPriceTag.Precision.TwoDecimalPlaces) ?: "null"
                val str = String.format(
                    Locale.getDefault(), "%sproduct [%s]: X: %f Y: %f Price: %s", prefixDuplicate,
                    face.sku.exID, face.x, face.y, priceString
                )
                logDebug(str)
                // When an exID exists, the iid it maps to is logged as well.
                if (face.sku.exID != null) {
                    val iid = RecognitionAbstractParser.getIIDBySkuId(face.sku.exID)
                    logDebug("  iidBySkuId: $iid")
                }
            }
        }
    }

    /**
     * If prepareChilds fails, the report is skipped and the machine goes to the next document. In
     * normal mode, for agents without ATTR_CAN_EDIT_RECOGNITION, the report is also skipped when
     * every child's report status is error or done; null or empty children count as done as well.
     * Skipped documents go to merge; all others go to the report.
     */
    private fun stepPrepareChilds(): Step? {
        if (prepareChilds()) {
            if (!isCorrection && !Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_CAN_EDIT_RECOGNITION)) {
                // Пробегаемся по дочерним, проверяем должен ли документ сохраняться в зависимости от результата распознавания
                val childs = currentChildsByReportType
                val noReportNeeded = childs?.all { child ->
                    val resultOption = child.doc.attributes.getFirstValue(Attributes.ID.ATTR_IC_REPORT_STATUS)
                    resultOption != null && (resultOption.id() == Attributes.Value.ATTR_IC_OBJECT_STATUS_ERROR || resultOption.id() == Attributes.Value.ATTR_IC_OBJECT_STATUS_DONE)
                } ?: true

                if (noReportNeeded) {
                    return StepNextDoc
                }
            }
            return if(editingManager?.isSkip == true) StepMerge else StepReport
        }

        return StepNextDoc
    }

    /**
     * Collects the realogram, attachment, guid and path of every existing attachment in parallel
     * lists, with the same index in each list. Missing files are logged and left out. An existing
     * photo without a realogram sends the machine back to photo recognition. The null return waits
     * for ReportDoneHandler.
     */
    private fun stepReport(): Step? {
        val thisDoc = currentDoc ?: return StepNextDoc
        val cdcImages = ArrayList<OSERealogram>()
        val reportAttachments = ArrayList<DocumentAttachment>()
        val reportAttachmentGuids = ArrayList<String>()
        val paths = ArrayList<String>()
        Logger.info(TAG, "Total attachments count: " + thisDoc.document.attachments.size())
        for (attachment in thisDoc.document.attachments) {
            if (!attachment.exists()) {
                Logger.error(TAG, "File " + attachment.fullFileName + " not exists!")
            } else {
                val fullPath = attachment.fullFileName
                val guid = attachment.guid

                val realogram = thisDoc.document.getImage(guid)
                if (realogram == null) {
                    Logger.error(
                        TAG,
                        "Image $fullPath (guid $guid) doesn't have OSERealogram for Report! Check photos to recognize again"
                    )
                    return StepRecognizePhoto
                }

                cdcImages.add(realogram)
                reportAttachments.add(attachment)
                reportAttachmentGuids.add(guid)
                paths.add(fullPath)
            }
        }

        // With no images the report is skipped, but merge still runs.
        if (cdcImages.isEmpty()) {
            Logger.error(TAG, "No images to do Report")
            return StepMerge
        }

        // The children are held in an AtomicReference that is handed to ReportDoneHandler. They
        // start from the current children, or an empty list.
        val childs = AtomicReference<ArrayList<RecognitionAbstractParser.RecognitionChild>?>(
            currentChildsByReportType ?: ArrayList()
        )
        // In correction mode, a non-empty set of correction document types keeps only the children
        // of those types; an empty or missing set keeps all of them.
        if (isCorrection) {
            val docTypes = RecognitionCoreHelper.getCorrectionDocTypes() ?: LinkedHashSet()
            if (docTypes.isNotEmpty()) {
                childs.set(ArrayList())
                currentChildsByReportType?.forEach {
                    if (docTypes.contains(it.doc.type)) {
                        childs.get()?.add(it)
                    }
                }
            }
        }

        // Planogram ids are looked up from the showcase attribute only when the parser reports a
        // planogram check for these children; otherwise they stay null.
        val planogramsIds: ArrayList<Int>? = if (RecognitionSkynetParser.isPlanogramChecked(childs.get())) {
            SkynetHelper.getPlanogramsIds(thisDoc.document.attributes.getFirstValue(Attributes.ID.ATTR_SHOWCASE).id())
        } else {
            null
        }

        val image_order = getImageOrder(reportAttachments)
        Logger.debug(
            TAG,
            "OSERecognition.report params = ([${paths.size} paths], [${cdcImages.size} images], imageOrders = [${image_order.joinToString(transform = PanoramaOrderTransform)}], planograms = $planogramsIds, checkDuplicates = $checkDuplicates, visit_guid=${orNull(visitGuid)})")

        val memInfoBefore = Memory.getMemoryInfo(context)
        OSERecognition.ReportBuilder(paths).apply {
            setImageOrders(image_order)
            setRealograms(cdcImages)
            setPlanograms(SkynetHelper.getPlanograms(planogramsIds))
            setCheckDuplicates(checkDuplicates)
            setVisitGUID(orNull(visitGuid))
        }.report { oseError, oseReport ->
            scope.launch(
                block = ReportDoneHandler(
                    oseError,
                    this,
                    memInfoBefore,
                    oseReport,
                    reportAttachments,
                    thisDoc,
                    childs,
                    planogramsIds,
                    reportAttachmentGuids
                )
            )
        }

        return null
    }

    /**
     * Attachment attribute 16000398 holds the id of another attachment, which is mapped to that
     * attachment's index in this list. For example, with attachments A (id 10) and B (id 20) where
     * B holds 10, the result is (0, 1). A value of -1 adds both (-1, i) and (i, -1), and ids not
     * found in the list are skipped.
     */
    private fun getImageOrder(attachments: List<DocumentAttachment>): List<OSEImagePanoramaOrder> {
        val ids = attachments.mapIndexed { id, attachment -> attachment.id() to id }.toMap()
        val imageOrder: MutableList<OSEImagePanoramaOrder> = ArrayList()
        attachments.forEachIndexed { index, attachment ->
            attachment.attributes().getActualValue(16000398)?.let {
                val imageToAttachId = it.integer
                imageToAttachId.run {
                    // The non-local return skips only this attachment, when it refers to an
                    // attachment that is not in the report list.
                    val nbrIndex = if (this == -1) this else ids[this] ?: return@forEachIndexed
                    imageOrder.add(OSEImagePanoramaOrder(nbrIndex, index))
                    if (this == -1) {
                        // Заранее не знаем где будет -1 - добавим для обоих сразу и не будем ориентироваться на номер фоток
                        imageOrder.add(OSEImagePanoramaOrder(index, -1))
                    }
                }
            }
        }
        return imageOrder
    }

    /**
     * Gives the document a fresh lowercase UUID in ATTR_IC_OBJECT_CODE and saves it, merges the
     * children, compresses the images, and adds the merge weight to progress.
     */
    private fun stepMerge(): Step? {
        val thisDoc = currentDoc ?: return StepNextDoc

        val document = thisDoc.document
        val attributes = document.attributes
        val key = AttributeKey(Attributes.ID.ATTR_IC_OBJECT_CODE, document.id.ownerDistId())
        attributes.setValue(key, AttributeValue(UUID.randomUUID().toString().lowercase(Locale.getDefault())))
        updateDoc(document, document.sessionID, thisDoc.isRecognizeOnly.get())
        processMergeChilds()
        compressImages(document)
        addProgress()

        return StepNextDoc
    }

    /**
     * Writes nothing unless debug is on.
     */
    private fun logDebug(str: String?) {
        if (!debug) {
            return
        }

        Logger.debug(TAG, str)
    }

    /**
     * Resolves a string resource and reports it through the text overload.
     */
    private fun error(msgId: Int) {
        error(context.getString(msgId))
    }

    /**
     * The base class handles the response first. Here only StepErrorOverlaying is handled. OK
     * stores the chosen value of attribute 16000222, saves the document, clears the error flag on
     * every attachment, and resumes at StepMerge. Any other answer removes the object code, sets
     * document state 4, saves the document and aborts. Once a current document exists, the method
     * returns true in every state.
     */
    override fun onUserResponded(resultCode: Int, args: Bundle): Boolean {
        if (super.onUserResponded(resultCode, args)) {
            return true
        }

        val thisDoc = currentDoc ?: return false
        val document = thisDoc.document

        if (stateMachine.state == StepErrorOverlaying) {
            if (resultCode == Activity.RESULT_OK) {

                val selected = args.getInt("selected_position", -1)

                Attribute.create(16000222)?.also { attribute ->
                    val value = attribute.values()[selected] as AttributeValue
                    val documentAttributes = document.attributes
                    val key = AttributeKey(16000222, document.id.ownerDistId())
                    documentAttributes.setValue(key, value)
                    updateDoc(document, document.sessionID, thisDoc.isRecognizeOnly.get())

                    // показывает, что на этапе распознавания пользователь подтвердил это
                    for (attachment in document.attachments) {
                        attachment.setError(false)
                    }
                }

                scope.launch {
                    resumeTimer()
                    stateMachine.goto(StepMerge)
                }
            } else {
                val attributes = document.attributes
                attributes.findAttributeKey(Attributes.ID.ATTR_IC_OBJECT_CODE)?.also {
                    attributes.remove(it)
                }

                document.state = 4
                updateDoc(document, document.sessionID, thisDoc.isRecognizeOnly.get())
                abort()
            }
        }

        return true
    }

    override fun type(): Int = 2

    /**
     * Уточнение максимального значения прогресса.
     */
    override fun updateMaxProgress() {
        // Считаем нераспознанные фото оставшихся документов и вес отчетов
        val START = maxOf(docIndex, 0) + if (isCancelCurrentDocument.get()) 1 else 0

        // Starts from the current document, or from the one after it when the current one is being
        // cancelled, and counts the work still ahead in that range.
        var sum = 0

        for (i in START until docs.size) {
            val doc = docs[i].document
            val atcsCount = doc.attachments.count { atc -> atc.exists() && !doc.hasImage(atc.guid) }
            // For example, a document with 3 existing unrecognized photos that is not
            // recognize-only adds 3 × 1 + 9 = 12, while a recognize-only document with 2 such
            // photos adds 2.
            sum += (atcsCount * StepRecognizePhoto.progressWeight) + (if (docs[i].isRecognizeOnly.get()) 0 else WEIGHT_REPORT_SUM)
        }

        // The maximum is the progress already made plus the remaining estimate, so it can move
        // during the run as documents are recognized or removed.
        progressMax = progress + sum
    }

}
