/*
 * Records one run of a survey for an agent and client: the sections visited, in order, and their
 * answers in a SurveyResults keyed by 1-based section number. resetNextSectionsFrom trims both
 * lists after a given section. autoSave stamps the current date and stores the object through
 * PersistentFacade.
 */
package ru.pelraro.android.optimum.logic.survey

import java.io.Serializable
import java.util.Date
import java.util.UUID

import ru.pelraro.android.optimum.common.util.DateUtils
import ru.pelraro.android.optimum.database.persistent.Persistent
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.Persons

class SurveyResult(
        val id: ID = ID(),
        val agentId: Int = Persons.getAgentId(),
        val clientId: Int = 0,
        val clientName: String? = null,
        val results: SurveyResults = SurveyResults(),
        state: Int = 7) : Persistent(state)
{
    var date: Date = DateUtils.now()
    var survey: Survey = Survey()

    private val _sections: MutableList<SurveySection> = arrayListOf()

    val sections: List<SurveySection>
        get() = _sections

    fun addSection(section: SurveySection)
    {
        _sections.add(section)
    }

    fun restoreSections(restored: List<SurveySection>)
    {
        _sections.clear()
        _sections.addAll(restored)
    }

    /**
     * With 5 sections and sectionNumber 2, results 3 to 5 are cleared and the sections at indexes
     * 2 to 4 are removed. Results are cleared first because the loop bound reads the untrimmed
     * section count.
     */
    fun resetNextSectionsFrom(sectionNumber: Int)
    {
        if (sectionNumber == 0)
        {
            throw IllegalArgumentException("sectionNumber is not an index and must be starting from 1!")
        }

        for (i in (sectionNumber + 1)..sections.size)
        {
            results.clear(i)
        }

        _sections.subList(sectionNumber, _sections.size).clear()
    }

    fun filterReadOnlyQuestions()
    {
        var i = 0
        for (section in _sections)
        {
            // Pairs the i-th section with the i-th stored result key. When results run out, the
            // number is size()+1 and ofSection creates an empty result for it.
            section.filterReadOnlyQuestions(results.ofSection(results.getSectionNumber(i++)))
        }
    }

    fun autoSave()
    {
        date = DateUtils.now()

        PersistentFacade.getInstance().put(this, null)
    }

    data class ID(
            val ownerDistId: Int = Persons.getAgentOwnerDistId(),
            val guid: String = UUID.randomUUID().toString().uppercase(),
            val isTemp: Boolean = false) : Serializable
}
