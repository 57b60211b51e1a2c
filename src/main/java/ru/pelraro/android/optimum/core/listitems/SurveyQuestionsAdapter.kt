/*
 * Shows one survey section as a vertical list whose first row is the section header and whose
 * other rows are its questions, so a question's index is its adapter position minus one. The owner
 * calls updateData to set the section, its number and the read-only flag, and must do so before
 * the list is laid out, because section starts uninitialized. Each question row shows a title,
 * image, description and photo-count warning, then either a checkbox or a nested list fed by its
 * own values or attachments adapter. Answers are read from the shared results object by section
 * number and question id. Taps go to the QuestionClickListener, and the row is rebound when the
 * listener reports a change.
 */
package ru.pelraro.android.optimum.core.listitems

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.data.SurveyViewData
import ru.pelraro.android.optimum.core.databinding.ItemSurveyQuestionBinding
import ru.pelraro.android.optimum.core.databinding.ItemSurveySectionHeaderBinding
import ru.pelraro.android.optimum.core.util.DoubleClickBlock
import ru.pelraro.android.optimum.logic.survey.SurveyQuestion
import ru.pelraro.android.optimum.logic.survey.SurveyResults
import ru.pelraro.android.optimum.logic.survey.SurveySection

/**
 * data is handed to every attachments adapter the question rows create, and its results object is
 * the source of all displayed answers.
 */
class SurveyQuestionsAdapter(
    private val fragment: Fragment,
    private val data: SurveyViewData,
    val clickListener: QuestionClickListener,
) : RecyclerView.Adapter<SurveyBasePhotosViewHolder>() {
    companion object {
        /** Размер изображения для заголовка секции, дп. */
        private const val HEADER_IMAGE_SIZE_DP = 256

        /** Размер изображения для вопроса, дп. */
        private const val QUESTION_IMAGE_SIZE_DP = 144

        /**
         * View type codes from getItemViewType; onCreateViewHolder treats any value other than
         * TYPE_HEADER as a question.
         */
        private const val TYPE_HEADER = 0
        private const val TYPE_QUESTION = 1
    }

    /**
     * Captured once at construction, so lookups use the results object that data held at that
     * moment.
     */
    private val results = data.results
    private lateinit var section: SurveySection
    private var sectionNumber = 0
    private var isReadOnly = false

    /**
     * Replaces the whole displayed section and rebinds every row; sectionNumber becomes the key
     * for all results lookups made while binding.
     */
    fun updateData(sectionNumber: Int, section: SurveySection, isReadOnly: Boolean) {
        this.sectionNumber = sectionNumber
        this.section = section
        this.isReadOnly = isReadOnly

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurveyBasePhotosViewHolder {
        return if (viewType == TYPE_HEADER) {
            val binding =
                ItemSurveySectionHeaderBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            SurveyHeaderHolder(binding)
        } else {
            val binding =
                ItemSurveyQuestionBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            SurveyQuestionHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: SurveyBasePhotosViewHolder, position: Int) {
        if (holder is SurveyHeaderHolder) {
            holder.bind(section)
        } else if (holder is SurveyQuestionHolder) {
            // Position 0 is the header, so question rows are shifted by one: with three questions,
            // position 2 binds questions[1].
            holder.bind(section.questions[position - 1])
        }
    }

    override fun getItemCount(): Int {
        // Adds one row for the header, so a section with no questions still shows its header and
        // reports a count of 1.
        return section.questions.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TYPE_HEADER else TYPE_QUESTION
    }

    /** Обработка нажатия по вопросу.*/
    interface QuestionClickListener {
        /**
         * Возвращает true, если данные обновлены и требуется обновить вид вопроса.
         */
        fun onClick(question: SurveyQuestion): Boolean
    }

    inner class SurveyHeaderHolder(
        private val binding: ItemSurveySectionHeaderBinding,
    ) : SurveyBasePhotosViewHolder(
        fragment,
        binding.root,
        HEADER_IMAGE_SIZE_DP
    ) {
        init {
            // LinkMovementMethod makes links in the description text respond to taps.
            binding.description.movementMethod = LinkMovementMethod.getInstance()
        }

        fun bind(section: SurveySection) {
            binding.title.setTextAndVisibility(section.name())
            binding.image.load(section.image)

            binding.description.setTextAndVisibility(section.description)
        }
    }

    inner class SurveyQuestionHolder(
        private val binding: ItemSurveyQuestionBinding,
    ) : SurveyBasePhotosViewHolder(
        fragment,
        binding.root,
        QUESTION_IMAGE_SIZE_DP
    ) {
        private var question: SurveyQuestion? = null

        /**
         * Each question row owns one values adapter and one attachments adapter and reuses them
         * across rebinds; bind attaches only one of them to recyclerValues, chosen by question
         * type.
         */
        private val valuesAdapter: SurveyQuestionValuesAdapter =
            SurveyQuestionValuesAdapter(fragment)
        private val attachmentsAdapter: SurveyQuestionAttachmentsAdapter =
            SurveyQuestionAttachmentsAdapter(fragment, data, this@SurveyQuestionsAdapter)
        private val doubleClickBlock = DoubleClickBlock()

        fun bind(question: SurveyQuestion) {
            this.question = question

            // The listener is removed and clickability turned off explicitly, because a recycled
            // row may still carry the listener from an earlier editable binding.
            if (isReadOnly) {
                binding.root.setOnClickListener(null)
                binding.root.isClickable = false
            } else {
                binding.root.setOnClickListener {
                    doubleClickBlock.onClick {
                        // When the listener reports that the data changed, the row at its current
                        // adapter position is rebound so the new answer appears.
                        if (clickListener.onClick(question)) {
                            notifyItemChanged(adapterPosition)
                        }
                    }
                }
            }

            // Текст вопроса
            binding.title.setTextAndVisibility(question.name())
            // Required questions get a red title, others a black one.
            binding.title.setTextColor(
                ContextCompat.getColor(
                    fragment.requireContext(),
                    if (question.isRequired) R.color.red else R.color.black
                )
            )

            // Фото для вопроса
            binding.image.load(question.image)

            // Текст описания вопроса
            binding.description.setTextAndVisibility(question.description)

            // Предупреждение о минимальном числе фото (тип 16000198 — фото)
            binding.warning.isVisible =
                question.type == 16000198 && question.minAnswerCount > 1
            // The text is set only while the warning is visible: a photo question with
            // minAnswerCount 3 shows survey_min_photos formatted with 3, while minAnswerCount 1
            // hides the warning.
            if (binding.warning.isVisible) {
                binding.warning.text = binding.root.context.getString(
                    R.string.survey_min_photos,
                    question.minAnswerCount
                )
            }

            // Type icons are hidden in read-only mode; otherwise getQuestionTypeIcon picks the
            // icon.
            if (isReadOnly) {
                binding.typeIcon.visibility = View.GONE
            } else {
                binding.typeIcon.setImageAndVisibility(getQuestionTypeIcon(question))
            }

            // Тип 16000197 отображается флажком
            if (question.type == 16000197) {
                // Checkbox questions hide the nested list; the checkbox only shows whether results
                // holds any value for this section and question id.
                binding.checkBoxValue.visibility = View.VISIBLE
                binding.recyclerValues.visibility = View.GONE

                // Флажок установлен, если у вопроса есть ответ
                binding.checkBoxValue.isChecked = !results.getValues(
                    sectionNumber,
                    question.id()
                ).isEmpty()
            } else {
                binding.checkBoxValue.visibility = View.GONE
                binding.recyclerValues.visibility = View.VISIBLE

                // Photo questions use the attachments adapter, keyed by this row's adapter
                // position, the section number and the question id; the flexbox layout lets items
                // wrap.
                if (question.type == 16000198) {
                    attachmentsAdapter.updateData(
                        adapterPosition,
                        sectionNumber,
                        question.id()
                    )
                    binding.recyclerValues.layoutManager =
                        FlexboxLayoutManager(binding.root.context)
                    binding.recyclerValues.adapter = attachmentsAdapter
                } else {
                    // Other types pass the question type, the current answers from results and the
                    // allowed answers to the values adapter, which is shown as a vertical list.
                    valuesAdapter.updateData(
                        question.type,
                        results.getValues(sectionNumber, question.id()),
                        question.answers
                    )
                    binding.recyclerValues.layoutManager =
                        LinearLayoutManager(binding.root.context)
                    binding.recyclerValues.adapter = valuesAdapter
                }

                // The inner list keeps a fixed size, has layout and scrolling suppressed and takes
                // no part in nested scrolling, so only the outer list scrolls.
                binding.recyclerValues.setHasFixedSize(true)
                binding.recyclerValues.suppressLayout(true)
                binding.recyclerValues.isNestedScrollingEnabled = false
            }
        }

        /**
         * Maps question type codes to a drawable resource id, with several codes sharing one icon;
         * any unlisted code yields 0.
         */
        private fun getQuestionTypeIcon(question: SurveyQuestion): Int {
            return when (question.type) {
                16000193,
                16000194,
                16000201,
                16000202,
                -> R.drawable.editor_enumerable
                16000195 ->
                    R.drawable.editor_text
                16000196 ->
                    R.drawable.editor_number
                16000198 -> R.drawable.ic_type_photo
                16000199,
                16000200,
                -> R.drawable.editor_datetime
                else -> 0
            }
        }
    }
}
