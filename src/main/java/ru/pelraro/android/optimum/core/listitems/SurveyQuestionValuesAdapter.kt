/*
 * Shows the answer values of one survey question, each row holding a title and an optional photo,
 * through the base holder's show-or-hide helpers. updateData stores the question type, indexes the
 * answers by id and replaces the value list. bind looks up the answer whose id matches the value's
 * id to find the photo. It picks the title format from the question type.
 */
package ru.pelraro.android.optimum.core.listitems

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import ru.pelraro.android.optimum.core.databinding.ItemSurveyQuestionValueBinding
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.survey.SurveyQuestionAnswer

class SurveyQuestionValuesAdapter(
    private val fragment: Fragment
) : RecyclerView.Adapter<SurveyQuestionValuesAdapter.QuestionValuesViewHolder>() {

    private val list = ArrayList<AttributeValue>()

    /**
     * Being lateinit, binding a row before the first updateData would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var answers: Map<Int, SurveyQuestionAnswer>
    private var questionType = 0

    fun updateData(type: Int, result: List<AttributeValue>, answers: List<SurveyQuestionAnswer>) {
        questionType = type
        // If two answers share an id, the later one overwrites the earlier.
        this.answers = mutableMapOf<Int, SurveyQuestionAnswer>().apply {
            for (answer in answers) {
                this[answer.id()] = answer
            }
        }

        // The old rows are reported removed before clearing, then the new ones inserted, so the
        // counts match what RecyclerView expects.
        notifyItemRangeRemoved(0, list.size)
        list.clear()
        list.addAll(result)
        notifyItemRangeInserted(0, list.size)
    }

    inner class QuestionValuesViewHolder(
        fragment: Fragment,
        private val binding: ItemSurveyQuestionValueBinding
    ) : SurveyBasePhotosViewHolder(fragment, binding.root, IMAGE_SIZE_DP) {

        fun bind(item: AttributeValue) {
            binding.title.setTextAndVisibility(formatName(item, binding.title.context))
            // A value with no matching answer passes null, so the image is hidden.
            binding.image.load(answers[item.id()]?.image)
        }

        // Date and time questions show the formatted value, the rest show the name
        private fun formatName(attributeValue: AttributeValue, context: Context): String =
            when (questionType) {
                // The value's date is formatted with the device locale's date format, or its time
                // format for the next type.
                16000199 -> DateFormat.getDateFormat(context).format(attributeValue.date)
                16000200 -> DateFormat.getTimeFormat(context).format(attributeValue.date)
                else -> attributeValue.name()
            }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemSurveyQuestionValueBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            .run {
                QuestionValuesViewHolder(fragment, this)
            }

    override fun onBindViewHolder(holder: QuestionValuesViewHolder, position: Int) =
        holder.bind(list[position])

    override fun getItemCount() = list.size

    companion object {
        /**
         * Passed to the base holder as imageSizeDp, which converts it to pixels for the Glide
         * size.
         */
        private const val IMAGE_SIZE_DP = 144
    }
}
