/*
 * Lists survey sections, and each row holds its own nested SurveyQuestionsAdapter that shows the
 * section header and its questions. updateData must run before any row is created, because new row
 * holders read data; it then rebinds every row. smoothScrollToPosition and updateQuestion send
 * payloads through notifyItemChanged. This lets a section row scroll its inner list or refresh a
 * single question without rebuilding the whole section. A bind with no recognized payload reloads
 * the section into the inner adapter.
 */
package ru.pelraro.android.optimum.core.listitems

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.divider.MaterialDividerItemDecoration
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.data.SurveyViewData
import ru.pelraro.android.optimum.core.databinding.ItemSurveyViewBinding
import ru.pelraro.android.optimum.logic.survey.SurveyResults
import ru.pelraro.android.optimum.logic.survey.SurveySection

class SurveySectionsAdapter(
    private val fragment: Fragment,
    private val clickListener: SurveyQuestionsAdapter.QuestionClickListener,
) : RecyclerView.Adapter<SurveySectionsAdapter.SurveyViewHolder>() {
    private lateinit var data: SurveyViewData
    private lateinit var results: SurveyResults
    private var isReadOnly: Boolean = false
    private var list: List<SurveySection> = listOf()

    /** Пустой список payloads для обычной привязки секции. */
    private val emptyPayloadList = listOf<Any>()

    /**
     * Swaps in new survey data, copying the section list, results and read-only flag, then rebinds
     * all rows.
     */
    fun updateData(data: SurveyViewData) {
        this.data = data
        this.list = data.sections
        this.results = data.results
        this.isReadOnly = data.isReadOnly

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurveyViewHolder {
        val binding = ItemSurveyViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SurveyViewHolder(binding)
    }

    override fun onBindViewHolder(holder: SurveyViewHolder, position: Int) {
        // This bind passes an empty payload list, which sends bind to its full-reload branch.
        holder.bind(list[position], emptyPayloadList)
    }

    override fun onBindViewHolder(holder: SurveyViewHolder, position: Int, payloads: List<Any>) {
        holder.bind(list[position], payloads)
    }

    override fun getItemCount() = list.size

    /**
     * Добавляет объект для прокрутки списка вопросов секции.
     */
    fun smoothScrollToPosition(index: Int, position: Int) {
        // index selects the section row, and position is the row inside that section's inner list
        // to scroll to.
        notifyItemChanged(index, PayloadScrollTo(position))
    }

    /** Обновить определенный вопрос внутри данной секции. */
    fun updateQuestion(sectionIndex: Int, questionId: Int) {
        // Finds the index of the question with questionId by linear search; position stays -1 when
        // no question matches.
        val section = list[sectionIndex]

        var position = -1
        for (currentPosition in 0 until section.questions.size) {
            if (section.questions[currentPosition].id() == questionId) {
                position = currentPosition
                break
            }
        }

        // The inner adapter adds one for its header row: a match at index 2 refreshes inner
        // position 3.
        notifyItemChanged(sectionIndex, PayloadUpdateSingle(position))
    }

    /** Класс объекта передаваемого в payloads как сигнал о прокрутке списка вопросов. */
    private class PayloadScrollTo(val position: Int)

    /** Класс объекта передаваемого в payloads как сигнал о
     * обновлении одного вопроса задаваемой секции. */
    private class PayloadUpdateSingle(val position: Int)

    inner class SurveyViewHolder(
        private val binding: ItemSurveyViewBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Built when the holder is created, using the data set by the most recent updateData
         * before that moment.
         */
        private val questionsAdapter = SurveyQuestionsAdapter(fragment, data, clickListener)

        init {
            binding.recycler.setHasFixedSize(true)

            binding.recycler.isNestedScrollingEnabled = false

            binding.recycler.adapter = questionsAdapter

            val divider = MaterialDividerItemDecoration(
                fragment.requireContext(),
                MaterialDividerItemDecoration.VERTICAL
            )
            divider.setDividerColorResource(fragment.requireContext(), R.color.blue_light)
            // Dividers go between question rows but not after the last one, inset on both sides by
            // the card's horizontal padding.
            divider.isLastItemDecorated = false
            divider.dividerInsetStart = fragment.requireContext().resources
                .getDimensionPixelSize(R.dimen.survey_card_horizontal_padding)
            divider.dividerInsetEnd = divider.dividerInsetStart
            binding.recycler.addItemDecoration(divider)
        }

        fun bind(section: SurveySection, payloads: List<Any>) {
            // Only the first payload is checked. Scroll and single-question payloads touch just
            // the inner list; anything else reloads the section, using the section number that
            // results gives for this row's adapter position.
            when (val payload = payloads.firstOrNull()) {
                is PayloadScrollTo -> binding.recycler.smoothScrollToPosition(payload.position)
                is PayloadUpdateSingle -> questionsAdapter.notifyItemChanged(payload.position + 1)
                else -> {
                    questionsAdapter.updateData(
                        results.getSectionNumber(adapterPosition),
                        section,
                        isReadOnly
                    )
                }
            }
        }
    }
}
