/*
 * Shows a survey's sections as horizontal pages in a RecyclerView that snaps one page at a time,
 * opens an input dialog that fits each question's type when a question is tapped, and writes the
 * returned answers into SurveyViewData. The data object is built lazily, either restored from
 * SurveyViewRestore or new, and is handed to the ProgressFragment loader through getInitableData.
 * onLoadFinished then applies the title, any deferred camera result and the adapter contents. A
 * shared view model carries the section list and current page out of this fragment and brings
 * section selection events in. Request codes route every dialog and camera result through
 * onActivityResult, while saveSection moves page by page, checks required answers and finally
 * saves all surveys and finishes the activity.
 */
package ru.pelraro.android.optimum.core.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import java.util.Calendar
import java.util.GregorianCalendar
import kotlinx.coroutines.launch
import ru.pelraro.android.optimum.baseui.activity.BaseActivity
import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment
import ru.pelraro.android.optimum.baseui.loaders.InitableImpl
import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment
import ru.pelraro.android.optimum.common.Invalid
import ru.pelraro.android.optimum.common.token.IValue
import ru.pelraro.android.optimum.common.util.DateUtils
import ru.pelraro.android.optimum.core.ProductPhotosActivity
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.data.SurveySharedData
import ru.pelraro.android.optimum.core.data.SurveyViewData
import ru.pelraro.android.optimum.core.dialogs.NumPadDialogFragment
import ru.pelraro.android.optimum.core.listitems.SurveyQuestionsAdapter
import ru.pelraro.android.optimum.core.listitems.SurveySectionsAdapter
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.recognition.RecognitionPanorama
import ru.pelraro.android.optimum.core.states.SurveyViewRestore
import ru.pelraro.android.optimum.core.util.CameraService
import ru.pelraro.android.optimum.core.util.DoubleClickBlock
import ru.pelraro.android.optimum.core.util.PendingAttachments
import ru.pelraro.android.optimum.core.util.Toaster
import ru.pelraro.android.optimum.core.view.RecyclerViewPagerIndicatorDecoration
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.BaseAttachmentsCollection
import ru.pelraro.android.optimum.logic.prefs.PathManager
import ru.pelraro.android.optimum.logic.survey.SurveyQuestion
import ru.pelraro.android.optimum.logic.survey.Surveys

class SurveyViewFragment : ProgressFragment() {


    /**
     * Created on first access: when a restore is pending it is rebuilt from the serialized restore
     * data, otherwise it starts empty. The edit listener is attached on both paths so conflict
     * callbacks always reach this fragment.
     */
    private val data by lazy {
        (if (SurveyViewRestore.isRestoring()) SurveyViewData.deserializeData(
            SurveyViewRestore.getRestoreData()
        )
                else SurveyViewData()).also {
            // surveyEditListener is declared below, but because data is lazy it is read only after
            // construction, when that field is already set.
            it.editListener = surveyEditListener
        }
    }

    /**
     * Each tapped question is forwarded to onQuestionClick, and its Boolean result is handed back
     * to the adapter.
     */
    private val adapter = SurveySectionsAdapter(this,
        object : SurveyQuestionsAdapter.QuestionClickListener {
            override fun onClick(question: SurveyQuestion): Boolean = onQuestionClick(question)
        })

    // Asks whether edits of a previous section should be kept
    private val surveyEditListener = object : SurveyViewData.SurveyEditListener {
        override fun onPreviousSectionEditConflict(
            editedQuestion: SurveyViewData.QuestionKey,
            previousValues: List<AttributeValue>
        ) {
            showConflictDialog(
                editedQuestion,
                DIALOG_PREVIOUS_SECTION_EDIT_CONFLICT,
                previousValues
            )
        }

        override fun onPreviousSectionAttachmentsConflict(
            editedQuestion: SurveyViewData.QuestionKey,
            addedIndexes: List<Int>
        ) {
            // For attachments added to an earlier section, the payload is the list of added
            // indexes, which a negative answer passes to removeAttachment.
            showConflictDialog(
                editedQuestion,
                DIALOG_PREVIOUS_SECTION_ATTACHMENTS_CONFLICT,
                addedIndexes
            )
        }

        override fun onPreviousSectionAttachmentsRemoveConflict(
            editedQuestion: SurveyViewData.QuestionKey,
            removedId: Int
        ) {
            // The single removed id is wrapped in a one-item list so it fits the shared payload
            // key; the result handler reads it back with first().
            showConflictDialog(
                editedQuestion,
                DIALOG_PREVIOUS_SECTION_ATTACHMENTS_REMOVE_CONFLICT,
                listOf(removedId)
            )
        }

        // All three conflict kinds use the same three-button dialog, message and button texts;
        // only the request code and the payload differ. The question key and payload travel in the
        // bundle so onActivityResult knows which section to reset or which edit to undo.
        private fun showConflictDialog(
            editedQuestion: SurveyViewData.QuestionKey,
            requstCode: Int,
            list: List<*>
        ) {
            val bundle = Bundle()
            bundle.putSerializable(EXTRA_QUESTION_KEY, editedQuestion)
            // Copied into an ArrayList because the bundle needs a Serializable, and the result
            // handler casts it back to ArrayList.
            bundle.putSerializable("string_list", ArrayList(list))
            bundle.putInt("message_resid", R.string.previous_section_edit_conflict)
            bundle.putInt("button_positive_resid", R.string.baseui_btn_save)
            bundle.putInt("button_negative_resid", R.string.btn_dont_save)
            bundle.putBoolean("cancelable", false)

            DialogsFragment.threeButtonDialog(
                this@SurveyViewFragment,
                requstCode, bundle
            )
        }
    }

    /**
     * This fragment posts the section list and current page into the shared model and collects
     * section selection events from it.
     */
    private val sharedData: SurveySharedData by createViewModelLazy(
        SurveySharedData::class,
        SurveyActivityViewModelStoreProducer(this),
        SurveyActivityViewModelFactoryProducer(this)
    )

    init {
        // Keeping the instance across configuration changes keeps the lazy data and the adapter,
        // so onCreateView reattaches the same adapter to the new RecyclerView.
        retainInstance = true
    }

    /**
     * Null until onCreateView sets it; other uses go through safe calls.
     */
    var recycler: RecyclerView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class builds the outer view, setContentView inflates the survey layout into it,
        // and the recycler is looked up on that outer view.
        val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        setContentView(inflater, R.layout.fragment_survey_view)
        recycler = view.findViewById(R.id.recycler)
        recycler?.let { _recycler ->
            _recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            _recycler.adapter = adapter
            val snapHelper: SnapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(_recycler)
            _recycler.addItemDecoration(RecyclerViewPagerIndicatorDecoration(context))
            _recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // The page is recorded only once scrolling stops, so intermediate positions
                    // during a fling are never stored; postValue delivers it to observers on the
                    // main thread.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        data.currentPage = getCurrentPosition(recyclerView)
                        sharedData.currentSelection.postValue(data.currentPage)
                    }
                }
            })
        }
        return view
    }

    override fun
            onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        startLoader(arguments)

        // Listen for section selection events
        lifecycleScope.launch {
            // The collection is tied to lifecycleScope and ends with the fragment; the collector
            // gets this fragment so it can act on it for each event.
            sharedData.selectSectionEvents.collect(SectionScrollCollector(this@SurveyViewFragment))
        }
    }

    override fun onPause() {
        super.onPause()
        // No auto-save while the activity is finishing; the finishing path in saveSection calls
        // autoSave first. If activity is null, isFinishing is null, not false, so nothing is
        // saved.
        if (activity?.isFinishing == false) {
            data.autoSave()
        }
    }

    /**
     * Handing data to the base class forces creation of the lazy property if nothing read it
     * earlier.
     */
    override fun getInitableData(): InitableImpl = data

    /**
     * Order matters here: the title and menu need initialised data, a deferred camera result is
     * applied before the adapter is filled, and the saved page is scrolled to only after
     * updateData has given the adapter its items.
     */
    override fun onLoadFinished() {
        (activity as BaseActivity).setActivityTitleAndSubtitle(data.title, data.subtitle)
        activity?.invalidateOptionsMenu()
        detectPhotosAdded()
        updateData()
        // Guards against a stored page index past the end; for example, currentPage 3 with only 2
        // sections loaded is not scrolled to.
        if(data.currentPage < adapter.itemCount)
        {
            recycler?.scrollToPosition(data.currentPage)
        }

        // A non-null description is shown as an HTML message after each load; request code 0
        // matches no branch in onActivityResult, so its result goes to super.
        val description = data.description()
        if (description != null) {
            val args = Bundle()
            args.putString("message", description)
            args.putBoolean("message_as_html", true)
            DialogsFragment.oneButtonDialog(this, 0, args)
        }
    }

    /**
     * Обработка отложенного результата камеры, если тот пришел раньше,
     * и проверка новых фото из файла передачи
     */
    private fun detectPhotosAdded() {
        // handleAttachmentCameraResult stores a camera result that arrived before initialisation;
        // it is cleared before being replayed so it is handled only once.
        val pending = attachmentCameraPendingResult
        if (pending != null) {
            attachmentCameraPendingResult = null
            handleAttachmentCameraResult(pending.first, pending.second)
        }

        val key = data.currentQuestion

        // New photos are looked up only for a previously selected question, using the survey id
        // and that question's attachment collection; whatever the call returns is added to data.
        if (key != null) {
            val newPhotos = PendingAttachments.getNewPhotosFromTransmissionFile(
                data.surveyID, data.results.attachments(
                    key.sectionNum, key.questionId
                ) as BaseAttachmentsCollection<*>
            )
            data.addAttachments(newPhotos)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Nothing is inflated before initialisation; onLoadFinished calls invalidateOptionsMenu,
        // which runs this method again once data is ready.
        if (!data.isInitialized) {
            return
        }

        inflater.inflate(R.menu.menu_survey_view, menu)

        menu.findItem(R.id.action_save_section).isVisible = !data.isReadOnly
    }

    private val doubleClickBlock = DoubleClickBlock()

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_save_section) {
            doubleClickBlock.onClick {
                saveSection()
            }

            true
        } else {
            super.onOptionsItemSelected(item)
        }

    }

    /**
     * For read-only surveys it returns true without saving; otherwise it runs saveSection, which
     * may scroll, show an error or finish the activity, and returns false.
     */
    fun onBackPressed(): Boolean {
        if (data.isReadOnly) {
            return true
        }

        saveSection()
        return false
    }

    private fun updateData() {
        // The shared model receives the section list before the adapter is refreshed from the same
        // data.
        updateLeftMenu()

        adapter.updateData(data)
    }

    /**
     * Works as a Next step. It auto-saves, then scrolls to the following page if there is one. On
     * the last page it checks required answers and either shows an error, appends the next
     * section, or saves everything and finishes with RESULT_OK. Example: with 3 sections on page
     * 1, 1 < 2, so it scrolls to page 2 and returns.
     */
    fun saveSection() {
        data.autoSave()

        val currentPosition = getCurrentPosition(recycler)
        if (currentPosition < data.sections.size - 1) {
            recycler?.smoothScrollToPosition(currentPosition + 1)

            return
        }

        val hasEmptyRequired = data.hasEmptyRequired()

        // A non-negative value is the index of an empty required question; it travels in the
        // dialog bundle and returns in DIALOG_SAVE_ERROR to scroll there.
        if (hasEmptyRequired >= 0) {
            val args = Bundle()
            args.putInt("message_resid", R.string.section_save_error)
            args.putInt(EXTRA_POSITION, hasEmptyRequired)
            DialogsFragment.oneButtonDialog(this, DIALOG_SAVE_ERROR, args)
        } else {
            // Given the 1-based number of the section after the current page; true means a section
            // was appended, so the pager moves to the new last page.
            if (data.nextSection(currentPosition + 1)) {
                updateData()

                recycler?.smoothScrollToPosition(adapter.itemCount - 1)
            } else {
                Surveys.save()

                activity?.apply {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    /**
     * Dialogs return their original arguments under "KEY_BUNDLE"; camera activities use
     * REQUEST_VALUE_PHOTO.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            REQUEST_VALUE -> {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    val args = intent.getBundleExtra("KEY_BUNDLE") ?: return

                    // onQuestionClick put the question into the dialog bundle, so the edited
                    // question comes back together with its answer.
                    val question = args.getSerializable(EXTRA_QUESTION) as SurveyQuestion

                    if (data.setValue(question, args)) {
                        // Only the edited question on the current page is refreshed, and only when
                        // setValue reports a change.
                        adapter.updateQuestion(getCurrentPosition(recycler), question.id())
                    }
                }
            }

            REQUEST_VALUE_PHOTO -> {
                // Before initialisation the result is deferred and false is returned, so nothing
                // is refreshed; detectPhotosAdded replays it later.
                if (handleAttachmentCameraResult(resultCode, intent)) {
                    val key = data.currentQuestion
                    if (key != null) {
                        // sectionNum is 1-based, so subtracting 1 gives the page index; section 2
                        // is page 1.
                        adapter.updateQuestion(key.sectionNum - 1, key.questionId)
                    }
                }
            }

            DIALOG_SAVE_ERROR -> {
                if (intent == null) {
                    return
                }

                val args = intent.getBundleExtra("KEY_BUNDLE") ?: return

                // A save error is raised only on the last page, so the pager goes there, then the
                // list inside that page scrolls to the stored index shifted by one.
                val position = adapter.itemCount - 1
                recycler?.smoothScrollToPosition(position)
                adapter.smoothScrollToPosition(position, args.getInt(EXTRA_POSITION) + 1)
            }

            DIALOG_PREVIOUS_SECTION_EDIT_CONFLICT, DIALOG_PREVIOUS_SECTION_ATTACHMENTS_CONFLICT, DIALOG_PREVIOUS_SECTION_ATTACHMENTS_REMOVE_CONFLICT -> {
                if (intent == null) {
                    return
                }

                val args = intent.getBundleExtra("KEY_BUNDLE") ?: return

                val key =
                    args.getSerializable(EXTRA_QUESTION_KEY) as SurveyViewData.QuestionKey
                // A positive answer keeps the new edit and resets the sections that follow,
                // starting from the edited section's number.
                if (resultCode == Activity.RESULT_OK) {
                    // Save edits of current section
                    data.resetNextSectionsFrom(key.sectionNum)

                    updateData()
                } else if (resultCode == Activity.RESULT_CANCELED || resultCode == 1) {
                    when (requestCode) {
                        DIALOG_PREVIOUS_SECTION_EDIT_CONFLICT -> {
                            val previousValues =
                                args.getSerializable("string_list") as ArrayList<AttributeValue>
                            data.setValues(key, previousValues, false)
                        }

                        DIALOG_PREVIOUS_SECTION_ATTACHMENTS_CONFLICT -> {
                            val addedIndexes =
                                args.getSerializable("string_list") as ArrayList<Int>
                            data.removeAttachment(addedIndexes)
                        }

                        DIALOG_PREVIOUS_SECTION_ATTACHMENTS_REMOVE_CONFLICT -> {
                            val removedIds =
                                args.getSerializable("string_list") as ArrayList<Int>
                            data.restoreAttachment(removedIds.first())
                        }
                    }

                    // Don't save edits of current section
                    adapter.updateQuestion(key.sectionNum - 1, key.questionId)

                    if (resultCode == 1) {
                        val position = adapter.itemCount - 1
                        recycler?.smoothScrollToPosition(position)
                    }
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, intent)
        }


    }

    // Callback when question selected
    private fun onQuestionClick(question: SurveyQuestion): Boolean {

        // Pages are 0-based while data uses 1-based section numbers; page 0 is section 1.
        val currentSectionNumber = getCurrentPosition(recycler) + 1

        // Marks the tapped question as current before any dialog opens, so getCurrentQuestionValue
        // and the result handlers work on it.
        data.onCurrentQuestionSelected(currentSectionNumber, question)

        val args = Bundle()
        args.putSerializable(EXTRA_QUESTION, question)
        args.putString("title", question.name())

        // Each type fills the bundle and opens its own dialog with REQUEST_VALUE, except image
        // capture, which uses REQUEST_VALUE_PHOTO, and the boolean type, which writes at once.
        // Only the boolean branch returns true.
        when (question.type) {
            // Single choice
            16000193 -> {

                val list = question.answers
                val currentValue = data.getCurrentQuestionValue()

                run {
                    val extendedList = ArrayList<IValue>(list)

                    // A stored value with id 0 is a free answer not in the answer list, so it is
                    // appended. Its selected position is then list.size; for example, 4 answers
                    // plus a free answer make 5 items with position 4.
                    if (currentValue != null && currentValue.id() == 0) {
                        extendedList.add(currentValue)
                    }

                    args.putSerializable("string_list", extendedList)
                }

                args.putSerializable(
                    "extra_subtitles",
                    ArrayList(list.map { it.description })
                )
                if (currentValue != null) {
                    val position: Int = if (currentValue.id() != 0) {
                        // If the stored id matches no answer, indexOfFirst yields -1.
                        list.indexOfFirst { it.id() == currentValue.id() }
                    } else {
                        list.size
                    }

                    args.putInt(
                        "selected_position",
                        position
                    )
                }
                args.putInt("button_positive_resid", R.string.btn_ok)
                args.putBoolean("has_not_set_value", true)
                args.putBoolean(
                    "has_other_value",
                    question.isFreeAnswerAvailable
                )

                DialogsFragment.singleChoiceDialog(this, REQUEST_VALUE, args)
            }

            // Multiple choice
            16000194 -> {

                val list = question.answers
                val selectedList = data.getCurrentQuestionValues()

                val extendedList = ArrayList<IValue>(list)

                // Every free answer with id 0 is appended after the predefined answers.
                extendedList.addAll(selectedList.filter { it.id() == 0 })

                args.putSerializable("string_list", extendedList)

                args.putSerializable(
                    "extra_subtitles",
                    ArrayList(list.map { it.description })
                )

                // Free answers are always selected
                val extendedListSelectData = extendedList.map { value ->
                    if (value.id() != 0) selectedList.any { it.id() == value.id() } else true
                }.toList()

                args.putBooleanArray(
                    "selected_list", extendedListSelectData.toBooleanArray()
                )

                args.putInt("selected_min_count", question.minAnswerCount)
                args.putInt("selected_max_count", question.maxAnswerCount)
                args.putBoolean(
                    "has_other_value",
                    question.isFreeAnswerAvailable
                )

                DialogsFragment.multiChoiceDialog(this, REQUEST_VALUE, args)
            }

            // String
            16000195 -> {

                val currentValue = data.getCurrentQuestionValue()

                args.putString("string_value", currentValue?.text ?: "")
                DialogsFragment.stringEditDialog(this, REQUEST_VALUE, args)
            }

            // Number
            16000196 -> {

                val currentValue = data.getCurrentQuestionValue()

                if (currentValue != null) {
                    args.putDouble("double_value", currentValue.getDouble())
                }

                args.putBoolean("is_decimal", true)

                // Limits are passed only when positive, so a limit of 0 adds no border.
                question.lowLimit.let{ if(it > 0.0) {args.putDouble("extra_min_border", it)} }

                question.highLimit.let{ if(it > 0.0) {args.putDouble("extra_max_border", it)} }


                val dialog = NumPadDialogFragment.newInstance(args)
                dialog.setTargetFragment(this, REQUEST_VALUE)
                // setTargetFragment makes the numpad's result arrive in onActivityResult under
                // REQUEST_VALUE.
                dialog.show(requireFragmentManager(), DocumentEditorFragment.TAG)
            }

            // Boolean
            16000197 -> {

                // No dialog is opened: position 1 is passed when nothing is stored and -1
                // otherwise, and setValue applies it immediately.
                val selectedPosition = if (data.getCurrentQuestionValue() == null) 1 else -1

                args.putInt(
                    "selected_position",
                    selectedPosition
                )
                data.setValue(question, args)
                return true
            }

            // Image capture
            16000198 -> {

                val size = data.results.attachments(currentSectionNumber, question.id()).size()

                // Remaining room for photos; for example, a maximum of 5 with 2 already attached
                // allows 3 more.
                val addImagesCount = question.maxAnswerCount - size

                // CameraService is used only when RecognitionPanorama.startCamera returns false;
                // both report back with REQUEST_VALUE_PHOTO.
                if (!RecognitionPanorama.startCamera(
                        this,
                        data.surveyID,
                        null,
                        false,
                        addImagesCount,
                        REQUEST_VALUE_PHOTO
                    )
                ) {
                    CameraService.startCamera(this, args, null, REQUEST_VALUE_PHOTO)
                }
            }

            // Date
            16000199 -> {
                val currentValue = data.getCurrentQuestionValue()

                val date = currentValue?.date ?: DateUtils.nowDate()
                args.putLong("date_value", date.time)

                DialogsFragment.calendarDialog(this, REQUEST_VALUE, args)
            }

            // Time
            16000200 -> {
                // The default time keeps the date part of Invalid.Time but takes the current hour
                // and minute; a stored date is used instead when present.
                val gc = GregorianCalendar.getInstance()
                gc.time = Invalid.Time
                val now = GregorianCalendar.getInstance()
                gc.set(Calendar.HOUR_OF_DAY, now[Calendar.HOUR_OF_DAY])
                gc.set(Calendar.MINUTE, now[Calendar.MINUTE])
                val currentValue = data.getCurrentQuestionValue()
                val date = currentValue?.date ?: gc.time
                args.putLong("date_value", date.time)

                DialogsFragment.timeDialog(this, REQUEST_VALUE, args)
            }

            // Single choice with images
            16000201 -> {

                val list = question.answers

                // Only predefined answers are listed; images are resolved through PathManager to
                // full paths, one per answer and in the same order.
                args.putSerializable("string_list", ArrayList(list))
                args.putSerializable("extra_images",
                    ArrayList(list.map { answ -> PathManager.getFullPath(answ.image) }))
                args.putSerializable("extra_subtitles",
                    ArrayList(list.map { answ -> answ.description }))

                val currentValue = data.getCurrentQuestionValue()
                if (currentValue != null) {
                    val position: Int
                    position = if (currentValue.id() != 0) {
                        list.indexOfFirst { it.id() == currentValue.id() }
                    } else {
                        list.size
                    }
                    args.putInt(
                        "selected_position",
                        position
                    )
                }

                args.putInt("button_positive_resid", R.string.btn_ok)
                args.putBoolean("has_not_set_value", true)

                DialogsFragment.singleChoiceDialog(this, REQUEST_VALUE, args)
            }

            // Multiple choice with images
            16000202 -> {

                val allAnswers = question.answers
                val selectedAnswers = data.getCurrentQuestionValues()

                args.putSerializable("string_list", ArrayList(allAnswers))
                args.putSerializable("extra_images",
                    ArrayList(allAnswers.map { PathManager.getFullPath(it.image) }))
                args.putSerializable("extra_subtitles",
                    ArrayList(allAnswers.map { it.description }))


                // One flag per answer, true when any stored value has that answer's id.
                args.putBooleanArray(
                    "selected_list",
                    allAnswers.map { answer ->
                        selectedAnswers.any { it.id() == answer.id() }
                    }.toList().toBooleanArray()
                )

                args.putInt("selected_min_count", question.minAnswerCount)
                args.putInt("selected_max_count", question.maxAnswerCount)
                args.putBoolean(
                    "has_other_value",
                    question.isFreeAnswerAvailable
                )

                DialogsFragment.multiChoiceDialog(this, REQUEST_VALUE, args)
            }
        }

        return false
    }

    /**
     * Result code and intent of a camera result that came before initialisation; detectPhotosAdded
     * consumes and clears it.
     */
    private var attachmentCameraPendingResult: Pair<Int, Intent?>? = null
    /**
     * On an OK result, a list of photo paths is preferred; otherwise a single filename is read
     * from the bundle, and a missing filename shows a failure toast. On any other result, an error
     * message from the bundle is shown and logged.
     */
    private fun handleAttachmentCameraResult(resultCode: Int, intent: Intent?): Boolean {

        val args: Bundle? = intent?.getBundleExtra("KEY_BUNDLE")

        if (!data.isInitialized) {
            Logger.info(
                TAG, "Cannot handle attachment result: data is not initialized, " +
                        "deferring processing"
            )
            // Save this data to be used later when loader finishes
            attachmentCameraPendingResult = Pair(resultCode, intent)
            return false
        }

        var modified = false

        val activity = activity
        if (resultCode == Activity.RESULT_OK) {

            val photos = intent?.extras?.getStringArrayList("ru.pelraro.android.STRINGLIST_PHOTOS_PATHS")

            if (photos != null) {
                Logger.info(
                    TAG, "Result from Camera (%d photos): %s",
                    photos.size, photos.toString()
                )

                modified = data.addAttachments(photos)
            } else {
                if (args == null) {
                    return false
                }
                val filename = args.getString("Filename")
                if (filename != null) {
                    modified = data.addAttachments(listOf(filename))
                } else {
                    Logger.error(
                        TAG, "Couldn't save photo. CameraScreenActivity return filename = null"
                    )
                    Toaster.showLongToast(context, R.string.take_picture_failed)
                }
            }

            // A ProductPhotosActivity host is notified only when attachments were actually added.
            if (modified && activity is ProductPhotosActivity) {
                activity.onAttachmentsAdded(true)
            }
            modified = true

        } else {
            val error = args?.getString("ErrorMsg")
            if (error != null) {
                Toaster.showLongToast(activity, error)
                Logger.error(TAG, "Couldn't save photo. Error - %s", error)
            }
        }

        return modified
    }

    private fun getCurrentPosition(recyclerView: RecyclerView?): Int {
        // With PagerSnapHelper, the first visible item is taken as the current page.
        return (recyclerView?.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    }

    private fun updateLeftMenu() {
        sharedData.sectionsLiveData.postValue(data.sections)
    }


    val isReadOnly: Boolean
        get() = data.isReadOnly

    companion object {
        private const val TAG = "SurveyViewFragment"

        private const val EXTRA_POSITION = "extra_position"

        const val EXTRA_QUESTION = "extra_question"

        const val EXTRA_QUESTION_KEY = "extra_question_key"

        /**
         * Six distinct codes; onActivityResult routes each dialog and camera result by them, and
         * unknown codes go to super.
         */
        private const val REQUEST_VALUE = 10000 + 1
        private const val REQUEST_VALUE_PHOTO = 10000 + 2

        private const val DIALOG_SAVE_ERROR = 10000 + 3

        private const val DIALOG_PREVIOUS_SECTION_EDIT_CONFLICT = 10000 + 4
        private const val DIALOG_PREVIOUS_SECTION_ATTACHMENTS_CONFLICT = 10000 + 5
        private const val DIALOG_PREVIOUS_SECTION_ATTACHMENTS_REMOVE_CONFLICT = 10000 + 6

        @JvmStatic
        fun newInstance(args: Bundle?): SurveyViewFragment {
            val fragment = SurveyViewFragment()
            fragment.arguments = args ?: Bundle()
            fragment.setHasOptionsMenu(true)

            return fragment
        }
    }
}
