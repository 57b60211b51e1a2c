package ru.pelraro.android.optimum.logic

import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.survey.NewSurveyInfo
import ru.pelraro.android.optimum.logic.tradeconditions.SurveyAvailabilityRule

object SurveyAvailabilityRulesManager {
    private const val TAG = "SurveyAvailabilityRulesManager"

    /**
     * Метод отфильтровывает опросы по правилам доступности из списка опросов.
     *
     * @param clientId  id контрагента, его может не быть (0 и -1 также означают отсутствие).
     */
    fun filter(clientId: Int?, list: ArrayList<NewSurveyInfo>): ArrayList<NewSurveyInfo> {
        // Null, 0 and -1 all mean no client, and the rules are then checked with a null client.
        val client: Person? = clientId?.takeIf { it != 0 && it != -1 }?.let { Persons.getClient(it) }

        System.currentTimeMillis()
        val rules = PersistentFacade.getInstance().getCollection(
            SurveyAvailabilityRule::class.java,
            DbOperations.getRules(
                16000207,
                false,
                emptyList(),
                emptyList(),
                Persons.getAgentOwnerDistId(),
                null,
                list.map { it.surveyID.surveyId }
            )
        ) ?: arrayListOf()
        // With no rules for these surveys, the original list is returned unchanged rather than a
        // copy.
        if (rules.isEmpty()) {
            return list
        }
        //быстро применяем правила с НЕ учитываемыми условиями (для быстрого отсечения)
        val filteredRules = rules.filter { it.checkNonValueConditions(client) }
        //плоско перечисляем объекты правил, условия которых выполнены
        val denials = filteredRules
            .flatMap { it.objectFields }.toSet()

        //плоско перечисляем объекты всех правил
        val permissions = rules
            .flatMap { it.objectFields }.toSet()
        //убираем опросы, на которые есть правила, но ни одно из них не выполнено
        val result = list.filter { surveyInfo ->
            !(surveyInfo.surveyID.surveyId !in denials && surveyInfo.surveyID.surveyId in permissions)
        }

        return ArrayList(result)
    }
}
