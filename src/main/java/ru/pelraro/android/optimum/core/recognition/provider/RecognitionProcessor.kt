/*
 * Runs recognition over a queue of Recognition documents and reports progress, questions and the
 * final result to a Listener. start(Bundle) calls parseArguments, which builds the docs queue from
 * explicit IDs or from the session's current document plus any persisted RecognitionQueue entries,
 * and then hands control to the subclass's onStart. A subclass builds its StateMachine of Steps
 * through createSteps; the machine's listeners publish progress and handle cancel and retry
 * outcomes. For the current document, prepareChilds builds the child and follower maps,
 * processMergeChilds writes merged results back, and onStop clears the queue and reports. The docs
 * list, docIndex, currentDoc, the progress counters, the timer and the run flags are shared state,
 * and stateMachine must be set through createSteps before anything touches it.
 */
package ru.pelraro.android.optimum.core.recognition.provider

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.util.SparseArray
import androidx.annotation.StringRes
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.pelraro.android.optimum.common.log.Logger
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.app.AppHelper
import ru.pelraro.android.optimum.core.recognition.PhotosCompressionService
import ru.pelraro.android.optimum.core.recognition.RecognitionCoreHelper
import ru.pelraro.android.optimum.core.recognition.provider.inspectorcloud.RecognitionProcessorInspectorCloud
import ru.pelraro.android.optimum.core.recognition.provider.skynet.RecognitionProcessorSkynet
import ru.pelraro.android.optimum.core.states.Services
import ru.pelraro.android.optimum.core.states.SessionManager
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.gps.Coordinate
import ru.pelraro.android.optimum.logic.AttributeKey
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.docs.DocumentSessionID
import ru.pelraro.android.optimum.logic.docs.Documents
import ru.pelraro.android.optimum.logic.docs.Merchandising
import ru.pelraro.android.optimum.logic.persistent.mappers.AutoSaveDocumentParams
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem
import ru.pelraro.android.optimum.logic.recognition.DocsLink
import ru.pelraro.android.optimum.logic.recognition.DocumentSessionData
import ru.pelraro.android.optimum.logic.recognition.MerchandisingHistory
import ru.pelraro.android.optimum.logic.recognition.Recognition
import ru.pelraro.android.optimum.logic.recognition.RecognitionAutomate
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper
import ru.pelraro.android.optimum.logic.recognition.RecognitionQueue
import ru.pelraro.android.optimum.logic.recognition.merge.RecognitionDocsMerger
import ru.pelraro.android.optimum.logic.common.Attributes

/**
 * Subclasses supply type(), onStart and nextDocumentStep, and must call createSteps before
 * starting; the companion's create picks the subclass.
 */
abstract class RecognitionProcessor(
		protected val scope: CoroutineScope,
		val context: Context,
		protected val listener: Listener
) {
	abstract fun type(): Int

	val debug: Boolean = AppHelper.isDebug(context)

	/**
	 * Set from "key_correction" in parseArguments; it chooses the correction branch of
	 * prepareChilds.
	 */
	protected var isCorrection: Boolean = false
	protected var editingManager: SessionManager? = null
	protected var currentDoc: DocumentQueueItem? = null
	/**
	 * prepareChilds recreates this each time, so it only ever holds the entry for the current
	 * docIndex.
	 */
	protected var childsByDocumentIndex: SparseArray<ArrayList<RecognitionAbstractParser.RecognitionChild>>? = null
	/**
	 * Holds one entry per report code of each child document, so a child with two report codes
	 * appears twice.
	 */
	var currentChildsByReportType: ArrayList<RecognitionAbstractParser.RecognitionChild>? = null
		protected set
	private var followersByDocumentIndex: SparseArray<SparseArray<DocumentSessionData>>? = null
	/**
	 * Keyed by follower document type, so a later follower of the same type replaces an earlier
	 * one.
	 */
	protected var currentFollowersByDocType: SparseArray<DocumentSessionData>? = null
	/**
	 * Holds an elapsedRealtime base, and 0 means not started; resumeTimer moves it forward by the
	 * paused interval so elapsed time excludes pauses.
	 */
	var timerStartMillis: Long = 0
		private set
	private var timerPauseMillis: Long = 0

	protected var progress: Int = 0
	protected var progressMax: Int = 0
	/**
	 * Accessing this before createSteps throws UninitializedPropertyAccessException, so
	 * addProgress, askUser and abort depend on the subclass having built its steps.
	 */
	lateinit var stateMachine: StateMachine<Step>
		protected set

	protected abstract suspend fun onStart()

	/**
	 * A null titleResId means the step shows no dialog, and isShowBackground defaults to whether a
	 * title was given. For example, Step(R.string.x) gets titleResId x, shortTitleResId x,
	 * isShowDialog true and isShowBackground true, while Step() gets titleResId 0 and isShowDialog
	 * false.
	 */
	open class Step(
			@StringRes titleResId: Int? = null, @StringRes shortTitleResId: Int = 0,
			val progressWeight: Int = 0, val isIndeterminate: Boolean = false,
			val isShowBackground: Boolean = titleResId != null
	) {
		val titleResId: Int = titleResId ?: 0
		val shortTitleResId: Int = if (shortTitleResId <= 0) this.titleResId else shortTitleResId
		val isShowDialog: Boolean = titleResId != null

		// The subclass's simple name is what appears in the "Step: ..." log line of stateListener.
		override fun toString(): String {
			return javaClass.simpleName
		}
	}

	/**
	 * Once a stop finishes, this clears isStopping and replays any start that arrived during the
	 * stop.
	 */
	private val cancelListener: StateMachine.CancelListener = object : StateMachine.CancelListener {
		override fun onCancelled() {
			isStopping = false

			startAfterStoppingBundle?.let { bundle ->
				scope.launch {
					start(bundle)
				}
				// The launched coroutine has already captured the bundle, so clearing the field
				// here does not affect that start.
				startAfterStoppingBundle = null
			}
		}

		// When retries run out, a recognize-only document without the background feature ends the
		// run silently through onStop; every other case shows the retry dialog.
		override fun onRetryFailed() {
			if (RecognitionProcess.isFeatureBackground) {
				showConnectionError()
			} else if (currentDoc?.isRecognizeOnly?.get() == true) {
				onStop()
			} else {
				showConnectionError()
			}
		}
	}

	/**
	 * Publishes only steps created with a title; steps without one change no visible state.
	 */
	protected val stateListener: StateMachine.StateListener<Step> = StateMachine.StateListener<Step> {
		Logger.info(TAG, "Step: $it")
		if (it.isShowDialog) {
			publishState(
					context.getString(it.titleResId),
					context.getString(it.shortTitleResId),
					it.isIndeterminate,
					it.isShowBackground
			)
		}
	}

	/**
	 * Republishes the current step so that a changed progress value reaches the listener; steps
	 * with no title id are skipped.
	 */
	private fun refreshState() {
		val state = stateMachine.state ?: return
		if (state.titleResId > 0) {
			publishState(
					context.getString(state.titleResId),
					context.getString(state.shortTitleResId),
					state.isIndeterminate,
					state.isShowBackground
			)
		}
	}

	/**
	 * Prefixes the title with the document position when more than one document is queued and one
	 * is selected. For example, with 3 docs and docIndex 1 the title gets the "2 of 3" string and
	 * a line break, and the short title gets the short form and a space. An empty shortTitle falls
	 * back to the title.
	 */
	protected fun publishState(
			title: String,
			shortTitle: String = "",
			isIndeterminate: Boolean = false,
			isShowBackground: Boolean = true
	) {
		listener.onState(
				RecognitionProgressState(
						if (docs.size > 1 && docIndex >= 0)
							context.getString(R.string.recognition_processng_doc_of, docIndex + 1, docs.size) + "\n$title" else title,
						if (shortTitle.isNotEmpty()) {
							if (docs.size > 1 && docIndex >= 0)
								context.getString(R.string.recognition_processng_doc_of_short, docIndex + 1, docs.size) + " $shortTitle"
							else
								shortTitle
						} else {
							if (docs.size > 1 && docIndex >= 0)
								context.getString(R.string.recognition_processng_doc_of_short, docIndex + 1, docs.size) + " $title"
							else
								title
						},
						if (isIndeterminate) Indeterminate else RecognitionProgress(progress, progressMax),
						isShowBackground
				)
		)
	}

	fun setTimeStart() {
		timerStartMillis = SystemClock.elapsedRealtime()
	}

	private fun pauseTimer() {
		timerPauseMillis = SystemClock.elapsedRealtime()
	}

	/**
	 * For example, a start of 1000, a pause at 5000 and a resume at 8000 give a new start of 4000,
	 * so the 3 s pause is not counted; a timer that never started is left at 0.
	 */
	protected fun resumeTimer() {
		if (timerStartMillis <= 0) return
		timerStartMillis += SystemClock.elapsedRealtime() - timerPauseMillis
	}

	/**
	 * parseArguments sets this from the session manager's isScriptSupported, and it is false when
	 * there is no session manager.
	 */
	var autoSave: Boolean = false
		protected set

	var isRunning: Boolean = false
		private set
	/**
	 * This is true from abort until cancelListener.onCancelled; a start that arrives in between is
	 * stored in startAfterStoppingBundle and run afterwards.
	 */
	private var isStopping = false
	private var startAfterStoppingBundle: Bundle? = null

	/**
	 * wasError and errores collect messages from error(); start resets both, and onStop passes the
	 * text to RecognitionResult.
	 */
	protected var wasError = false
	private val errores = StringBuilder()

	protected var isInited: Boolean = false
		private set

	protected fun setProgress(current: Int, max: Int) {
		progress = current
		progressMax = max
	}

	open fun updateMaxProgress() {}

	/**
	 * Adds the current step's progressWeight; it is ignored while the machine is stopped, has no
	 * state, or the current document is being cancelled.
	 */
	fun addProgress() {
		if (!stateMachine.isRunning) return
		if (stateMachine.state == null) return
		if (isCancelCurrentDocument.get()) return
		progress += stateMachine.state!!.progressWeight
		refreshState()
	}

	/**
	 * pairs.toMap keeps the last pair when a Step appears twice, and isInited is set only here.
	 */
	@Suppress("UNCHECKED_CAST")
	protected fun createSteps(
			stateListener: StateMachine.StateListener<Step>,
			vararg pairs: Pair<Step, StateMachine.State<Step>>
	) {
		stateMachine = StateMachine<Step>(pairs.toMap(), stateListener, cancelListener)
		isInited = true
	}

	/**
	 * Returns without running when parseArguments rejects the arguments, so onStart runs only with
	 * a prepared queue.
	 */
	open suspend fun start(args: Bundle) {
		if (isStopping) {
			startAfterStoppingBundle = args
			return
		}

		if (!parseArguments(args)) {
			return
		}

		wasError = false
		errores.setLength(0)

		isRunning = true

		onStart()
	}

	/**
	 * The automate flag needs an error-free run of exactly one document whose type passes
	 * RecognitionAutomate.isAutomateAction.
	 */
	protected fun onStop() {
		isRunning = false

		timerStartMillis = 0
		timerPauseMillis = 0

		RecognitionQueue.clear()

		val isAutomateAction = !wasError && docs.size == 1 &&
				RecognitionAutomate.isAutomateAction(docs.first().document.type(), 16000080)
		listener.onEnd(RecognitionResult(autoSave, errores.toString(), isAutomateAction))
	}

	protected fun error(message: String) {
		wasError = true
		errores.appendLine(message)
	}

	/**
	 * Without "key_doc_ids", the queue comes from the session: persisted entries are restored
	 * first, then the session's current document is added unless restoring. With IDs, each one is
	 * looked up in the session documents, or created as an auto-save or plain document, and only
	 * Recognition documents are queued in foreground mode. It returns false when there is no
	 * session manager or the current document is not a Recognition.
	 */
	fun parseArguments(args: Bundle): Boolean {
		@Suppress("UNCHECKED_CAST")
		val docIds = args.getSerializable("key_doc_ids") as ArrayList<Document.ID>?

		val editingManager = Services.getSessionManager()
		this.editingManager = editingManager
		autoSave = editingManager?.isScriptSupported() ?: false

		// The state is reset before the queue is built, so the onDocsUpdated call below sends the
		// listener an empty set.
		currentDoc = null
		docIndex = -1
		docs.clear()

		onDocsUpdated()

		setProgress(0, 0)

		if (docIds == null) {
			if (editingManager == null) return false

			val restore = args.getBoolean("extra_restore", false)
			// Entries whose document is missing from the session, or is not a Recognition, are
			// dropped by mapNotNull.
			if (restore || (RecognitionProcess.isFeatureBackground && RecognitionQueue.hasInCompleted())) {
				docs.addAll(
						RecognitionQueue.load().mapNotNull { queue ->
							(editingManager.find { it.id == queue.docID } as? Recognition)?.let { DocumentQueueItem(it, queue.isBackground) }
						}
				)
				Logger.info(TAG, "${docs.size} documents queue was restored")
			}

			if (!restore) {
				val document = editingManager.session.currentDocument
				val isRecognizeOnly = args.getBoolean("extra_background", false)
				val existedItem = docs.find { it.document == document }
				if (existedItem != null) {
					// An existing item is only moved from recognize-only to foreground, never
					// back.
					if (existedItem.isRecognizeOnly.get() && !isRecognizeOnly) {
						existedItem.isRecognizeOnly.set(false)
					}
				} else {
					if (document !is Recognition) {
						Logger.error(TAG, "Document $document (Type = ${document.type}; ${document.id}) passed to recognition is not a Recognition! Ignore it")
						return false
					}
					val queueItem = DocumentQueueItem(document, isRecognizeOnly).apply { loadParams(args) }
					docs.add(queueItem)
					persistRecognitionQueue(queueItem)
				}
			}
		} else {
			// This local docs shadows the field, which is why the loop appends through this.docs.
			val docs = Services.getSessionManager()?.sessionsDocuments
			for (id in docIds) {
				var doc = docs?.find { it.id == id }
				if (autoSave && doc == null) {
					doc = Documents.createAutoSaveDocument(
							AutoSaveDocumentParams(id)
					)
				}
				if (doc == null) {
					doc = Documents.createDocument(id)
				}
				if (doc is Recognition) {
					if (doc.sessionID == null) {
						doc.generateSessionID()
					}
					this.docs += DocumentQueueItem(doc, false)
				}
			}
		}

		Logger.debug(TAG, "$this Starting recognize ${docs.size} docs")

		// docIndex stays at -1 here; the subclass moves through the queue from currentDoc.
		currentDoc = docs.getOrNull(0)

		isCorrection = args.getBoolean("key_correction", false)

		val coord = args.getSerializable("key_coordinate") as Coordinate?
		currentCoordinate = coord

		onDocsUpdated()
		updateMaxProgress()

		return true
	}

	/**
	 * Adds or updates the session's current document while a run is active. If an existing item
	 * switches to background at or before the current position (max(docIndex, 0)), the machine
	 * jumps to nextDocumentStep, the current document is flagged for cancel and it leaves the
	 * persisted queue. isNew stays true in that branch, so a new background item for the same
	 * document is appended below. A switch to foreground re-persists the item.
	 */
	fun processCurrentDocumentInQueue(isBackroundMode: Boolean, bundle: Bundle) {
		val sessionManager = Services.getSessionManager() ?: return
		val document = sessionManager.session.currentDocument
		if (document !is Recognition) {
			Logger.error(TAG, "Document $document (Type = ${document.type}; ${document.id}) passed to recognition queue is not a Recognition! Ignore it")
			return
		}

		var isNew = true
		docs.forEachIndexed { index, queueItem ->
			if (queueItem.document == document) {
				queueItem.loadParams(bundle)
				if (queueItem.isRecognizeOnly.getAndSet(isBackroundMode) != isBackroundMode) {
					if (isBackroundMode) {
						if (index <= max(docIndex, 0)) {
							stateMachine.overrideNextState(nextDocumentStep())
							isCancelCurrentDocument.set(true)
							RecognitionQueue.remove(docs[index].document.id)
						}
					} else {
						updateMaxProgress()
						persistRecognitionQueue(docs[index])
						isNew = false
					}
				} else {
					updateMaxProgress()
					isNew = false
				}
			}
		}

		if (!isNew) return

		val queueItem = DocumentQueueItem(document, isBackroundMode).apply { loadParams(bundle) }
		docs += queueItem
		persistRecognitionQueue(queueItem)

		onDocsUpdated()
		updateMaxProgress()
	}

	/**
	 *	Возвращает экземпляр документа из текущей сессии, если он там есть
	 */
	private fun ensureDocIsActual(doc: Recognition): Recognition =
		Services.getSessionManager()?.find { it.id == doc.id } as Recognition? ?: doc

	/**
	 * Returns true and does nothing when there is no current document. Otherwise it marks the
	 * document with state 7 and saves it if it has a session ID, rebuilds the follower and child
	 * maps for docIndex, and returns false after recording an error when nothing usable is
	 * produced.
	 */
	protected fun prepareChilds(): Boolean {
		val currentItem = currentDoc ?: return true
		val doc = ensureDocIsActual(currentItem.document)
		val sessionId = doc.sessionID
		if (sessionId != null) {
			doc.setState(7)
			updateDoc(doc, sessionId, currentItem.isRecognizeOnly.get())
		}
		// Both maps are new, so the get calls below always return null and fresh inner collections
		// are created for docIndex.
		childsByDocumentIndex = SparseArray()
		val followersByIndex = SparseArray<SparseArray<DocumentSessionData>>()
		followersByDocumentIndex = followersByIndex
		currentFollowersByDocType = followersByIndex.get(docIndex)
		if (currentFollowersByDocType == null) {
			val followersByDocType = SparseArray<DocumentSessionData>()
			currentFollowersByDocType = followersByDocType
			followersByDocumentIndex?.put(docIndex, followersByDocType)
		}
		val newChilds: List<DocumentSessionData>
		if (isCorrection) {
			// A null result from getCorrectionDocTypes is treated as an empty set.
			val childsToDelete: Set<Int> = RecognitionCoreHelper.getCorrectionDocTypes() ?: mutableSetOf()

			val masterChilds = RecognitionHelper.getLinkedChilds(doc, autoSave)
			val masterFollowers = RecognitionCoreHelper.getLinkedFollowers(doc, editingManager)

			val childs = masterChilds.documents
			val followers = masterFollowers.documents
			val toDelete: MutableList<DocsLink> = mutableListOf()

			// With correction types {A}, children of type A whose link is found are queued for
			// deletion, and followers of types A and B shrink to type A only. With an empty set
			// nothing is deleted and all followers are kept.
			if (childsToDelete.isNotEmpty()) {
				for (child in childs) {
					if (childsToDelete.contains(child.document.type)) {
						toDelete.add(doc.links.findChild(child.document.id) ?: continue)
					}
				}

				val followersToDelete = followers
					.filter { it.document.type !in childsToDelete }
					.toSet()
				followers.removeAll(followersToDelete)
			}

			RecognitionHelper.cleanOldChilds(doc, toDelete, autoSave)

			// Children are read again after cleanOldChilds so that the deleted links are no longer
			// included.
			newChilds = RecognitionHelper.getLinkedChilds(doc, autoSave).documents

			Log.d(TAG, "Correction childs: ${newChilds.size}")
			Log.d(TAG, "Correction followers: ${followers.size}")

			for (docData in followers) {
				currentFollowersByDocType?.put(docData.document.type, docData)
			}
		} else {
			// The image-change check runs only for agents allowed to edit recognition.
			val isRecognizeImage = if (Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_CAN_EDIT_RECOGNITION)) RecognitionHelper.isRecognitionChanged(doc) else false
			// Followers are built before children because createRecognitionChilds receives
			// currentFollowersByDocType.
			val followers = RecognitionCoreHelper.createRecognitionFollowers(doc.id.ownerDistId(), doc, sessionId, autoSave, isRecognizeImage, editingManager)
			Log.d(TAG, "Followers: ${followers.size}")
			for (docData in followers) {
				currentFollowersByDocType?.put(docData.document.type, docData)
			}
			newChilds = RecognitionHelper.createRecognitionChilds(doc.id.ownerDistId(), doc, sessionId, autoSave, currentFollowersByDocType)
			Log.d(TAG, "Childs: ${newChilds.size}")
			// This fails only when both lists are empty; followers without children are allowed.
			if (newChilds.size == 0 && followers.size == 0) {
				error(context.getString(R.string.recognition_error_no_docs))
				return false
			}
		}

		currentChildsByReportType = childsByDocumentIndex?.get(docIndex)
		if (currentChildsByReportType == null) {
			val childsByReportType = ArrayList<RecognitionAbstractParser.RecognitionChild>()
			currentChildsByReportType = childsByReportType
			childsByDocumentIndex?.put(docIndex, childsByReportType)
		}

		// For example, a child whose type has report codes [r1, r2] adds two RecognitionChild
		// entries.
		for (childData in newChilds) {
			val pairs = RecognitionCoreHelper.getChildReportCodes(childData.document.type())
			for (i in pairs) {
				currentChildsByReportType?.add(RecognitionAbstractParser.RecognitionChild(i, childData))
			}
		}

		// This also fails when children exist but none of their types has report codes.
		if (currentChildsByReportType?.size == 0) {
			error(context.getString(R.string.recognition_error_docs_exid))
			return false
		}

		if (!autoSave) {
			doc.clearAttributes()
		}
		if (editingManager != null) {
			doc.isChanged = false
		}

		return true
	}

	/**
	 * Foreground runs without auto-save go through Documents.updateDocument and mark the document
	 * unchanged; auto-save or background runs save merchandising history and the persistent store.
	 * The whole update sits between setAutoEditing and setManualEditing.
	 */
	open fun updateDoc(doc: Document, sessionId: DocumentSessionID?, isBackroundMode: Boolean) {
		doc.setAutoEditing()
		if (!autoSave && !isBackroundMode) {
			Documents.updateDocument(doc, sessionId)
			doc.setUnchanged()
		} else {
			MerchandisingHistory.save(doc)
			PersistentFacade.getInstance().put(doc, sessionId)
		}
		doc.setManualEditing()
	}

	private fun getPhotoCompressQuality(doc: Recognition): Int = doc.type().getAttributeValueInteger(16000149)

	/**
	 * Отправляет фотографии документа на сжатие в фоновый сервис
	 */
	fun compressImages(doc: Recognition) {
		val quality = getPhotoCompressQuality(doc)
		if (quality in 1..94) {
			// качество вне этого диапазона означает, что сжатие не выполняется
			var count = 0
			// Only attachments with a non-empty file name are sent and counted.
			doc.attachments.forEach {
				if (it.fileName.isNotEmpty()) {
					PhotosCompressionService.compress(context, it.fullFileName, quality)
					count++
				}
			}
			Logger.info(TAG, "%d photos was sent to be compressed to %d%% in a background service", count, quality)
		}
	}

	/**
	 * The machine and the timer are paused before the question; onUserResponded resumes them on a
	 * retry.
	 */
	protected fun askUser(question: UserRequest) {
		stateMachine.pause()
		pauseTimer()
		listener.askUser(question)
	}

	/**
	 * Handles only the connection-error dialog and returns false for every other response so
	 * subclasses can handle it. getAndSet clears the flag, so a response is consumed once. OK
	 * restarts the current step with the timer resumed, and any other result aborts.
	 */
	open fun onUserResponded(resultCode: Int, args: Bundle): Boolean {
		if (isConnectionError.getAndSet(false)) {
			if (resultCode == Activity.RESULT_OK) {
				scope.launch {
					resumeTimer()
					stateMachine.restartCurrentStep()
				}
			} else {
				Logger.info(TAG, "Continue cancel pressed")
				abort()
			}
			return true
		}
		return false
	}

	/**
	 * When the retries are used up, the machine calls cancelListener.onRetryFailed.
	 */
	suspend fun onConnectionError() {
		stateMachine.retry()
	}

	private fun showConnectionError() {
		// The flag must be set before the dialog so that onUserResponded treats the answer as a
		// retry choice.
		isConnectionError.set(true)

		val bundle = Bundle()
		bundle.putInt("title_resid", R.string.MSG_ATTENTION)
		bundle.putInt("button_positive_resid", R.string.recognition_retry)
		bundle.putInt("button_negative_resid", R.string.btn_cancel)
		bundle.putInt("message_resid", R.string.recognition_error_connection)
		val userRequest = UserRequest(UserRequest.Type.TwoButton, bundle)

		askUser(userRequest)
		refreshState()
	}

	/**
	 * Works on the current item, or the first one while docIndex is -1. Switching to foreground
	 * restarts the timer and recomputes the maximum progress.
	 */
	fun setBackground(newBackgroundMode: Boolean, bundle: Bundle) {
		docs.getOrNull(max(docIndex, 0))?.let {
			it.isRecognizeOnly.set(newBackgroundMode)
			it.loadParams(bundle)
		}

		if (!newBackgroundMode) {
			setTimeStart()
			updateMaxProgress()
		}
	}

	/**
	 * Does nothing unless running. It drops any queued restart, keeps isStopping set until
	 * onCancelled, and clears the listener's progress and document list.
	 */
	fun abort() {
		if (!isRunning) return
		isRunning = false
		startAfterStoppingBundle = null
		isStopping = true
		stateMachine.stop()
		listener.onState(null)
		listener.onDocsListUpdate(setOf())
	}

	/**
	 * Each Merchandising follower whose merge reports a change is given state 16001 under
	 * auto-save when its type is not forced, otherwise state 7, and is then saved. After that,
	 * every child's report status is set to DONE and the child is saved.
	 */
	protected fun processMergeChilds() {
		val currentItem = currentDoc ?: return
		val doc = currentItem.document
		val followers = currentFollowersByDocType ?: return

		val merger = RecognitionDocsMerger(autoSave)

		val forcedDocTypes = doc.forcedDocTypes
		for (i in 0 until followers.size()) {
			val follower = followers.valueAt(i)
			if (follower != null && follower.document is Merchandising) {
				val merchandising = follower.document as Merchandising
				if (merger.mergeAllChilds(merchandising)) {
					if (autoSave && !forcedDocTypes.contains(merchandising.type)) {
						merchandising.setState(16001)
					} else {
						merchandising.setState(7)
					}
					updateDoc(merchandising, follower.sessionId, currentItem.isRecognizeOnly.get())
				}
			}
		}
		currentChildsByReportType?.forEach { child ->
			val attributes = child.doc.attributes
			// A missing status gets a new key for the child's owner, and a null value or READY is
			// replaced with DONE. Any other existing status skips that child.
			val key = attributes.findAttributeKey(Attributes.ID.ATTR_IC_REPORT_STATUS)?.also {
				val stateValue = attributes.getValue(it)
				if (stateValue != null && stateValue.id() != Attributes.Value.ATTR_IC_OBJECT_STATUS_READY) return@forEach
			} ?: AttributeKey(Attributes.ID.ATTR_IC_REPORT_STATUS, child.doc.id.ownerDistId())
			attributes.remove(key)
			attributes.setValue(key, AttributeValue(Attributes.Value.ATTR_IC_OBJECT_STATUS_DONE, "DONE"))
			updateDoc(child.doc, child.sessionId, currentItem.isRecognizeOnly.get())
		}
	}

	/**
	 * Sends the union of checked doc types of the documents from the current position onward, each
	 * without its own type. When docIndex > 0 it broadcasts the type of the previous document as
	 * completed.
	 */
	fun onDocsUpdated() {
		listener.onDocsListUpdate(
				docs.subList(max(0, docIndex), docs.size).flatMap { RecognitionHelper.getCheckedDocTypes(it.document).apply { remove(it.document.type) } }.toSet()
		)
		if (docIndex > 0) {
			LocalBroadcastManager.getInstance(context).sendBroadcast(
					Intent("ACTION_RECOGNITION_COMPLETED").putExtra("extra_doctypeId", docs[docIndex - 1].document.type)
			)
		}
	}

	/**
	 * The queue is persisted only when the background feature is on.
	 */
	private fun persistRecognitionQueue(item: DocumentQueueItem) {
		if (!RecognitionProcess.isFeatureBackground) return
		RecognitionQueue.add(item.toDb())
	}

	/**
	 * processCurrentDocumentInQueue jumps to this step when the current document is moved to the
	 * background.
	 */
	abstract fun nextDocumentStep(): Step

	interface Listener {
		fun onDocsListUpdate(list: Set<Int>)

		fun onState(state: RecognitionProgressState?)
		fun onEnd(result: RecognitionResult)
		fun askUser(question: UserRequest)
	}

	companion object {
		private const val TAG = "Recognize"

		const val INSPECTOR_CLOUD = 1
		const val SKYNET = 2

		@JvmField
		var isLogRecognizedProducts: Boolean = false

		/**
		 * A provider attribute equal to INSPECTOR_CLOUD selects the InspectorCloud processor, and
		 * any other value selects Skynet.
		 */
		fun create(scope: CoroutineScope, context: Context, listener: Listener): RecognitionProcessor =
			if (Persons.getAgentAttributeInteger(Attributes.ID.ATTR_RECOGNITION_PROVIDER) == INSPECTOR_CLOUD) {
				RecognitionProcessorInspectorCloud(scope, context, listener)
			} else {
				RecognitionProcessorSkynet(scope, context, listener)
			}
	}

	protected val docs: MutableList<DocumentQueueItem> = mutableListOf()
	/**
	 * -1 means no document has been selected yet; publishState and onDocsUpdated clamp or test it
	 * before use.
	 */
	protected var docIndex = -1
	/**
	 * Data-class equality uses document and the recognizeOnly constructor value, not the later
	 * state of isRecognizeOnly or productItem.
	 */
	data class DocumentQueueItem(
			val document: Recognition,
			private val recognizeOnly: Boolean = true
	) {
		var productItem: ProductTreeItem? = null
			private set
		val isRecognizeOnly = AtomicBoolean(recognizeOnly)

		/**
		 * Persists the current value of the atomic flag, not the constructor value.
		 */
		fun toDb() = RecognitionQueue(document.id, isRecognizeOnly.get())
		/**
		 * productItem is overwritten only when the bundle contains the key; on API 33 and later
		 * the typed getSerializable is used.
		 */
		fun loadParams(bundle: Bundle) {
			if (bundle.containsKey("extra_product_tree_item")) {
				productItem = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					bundle.getSerializable("extra_product_tree_item", ProductTreeItem::class.java)
				} else {
					@Suppress("DEPRECATION")
					bundle.getSerializable("extra_product_tree_item") as ProductTreeItem?
				}
			}
		}
	}
	protected var currentCoordinate: Coordinate? = null

	private val isConnectionError = AtomicBoolean(false)

	/**
	 * Set when the current document is switched to background mid-run; addProgress stops counting
	 * while it is true.
	 */
	protected val isCancelCurrentDocument = AtomicBoolean(false)
}
