/*
 * Loads the survey results for a client, team and period taken from the arguments, plus the
 * surveys that can be newly added for that client on today's route.
 */
package ru.pelraro.android.optimum.core.data

import android.os.Bundle

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl
import ru.pelraro.android.optimum.common.token.DatePeriod
import ru.pelraro.android.optimum.common.util.DateUtils
import ru.pelraro.android.optimum.core.logic.DayManager
import ru.pelraro.android.optimum.core.states.Services
import ru.pelraro.android.optimum.core.tabs.TabType
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.Routes
import ru.pelraro.android.optimum.logic.survey.NewSurveyInfo
import ru.pelraro.android.optimum.logic.survey.SurveyResultInfo
import ru.pelraro.android.optimum.logic.survey.Surveys

class SurveysListData : InitableImpl() {

    /**
     * Computed once, when the object is created, from the tab's editability and the day's
     * read-only state.
     */
    val isReadOnly = !Services.getTabsManager().isTabEditable(TabType.Surveys) || DayManager.getInstance().isReadOnly

    var clientId: Int = -1; private set

    var list = arrayListOf<SurveyResultInfo>()

    var newSurveysList = arrayListOf<NewSurveyInfo>(); private set

    override fun init(args: Bundle?) {
        val team = args?.getIntegerArrayList("key_team")
        // Stays -1 when there are no arguments or no client key.
        clientId = args?.getInt("key_client", -1) ?: -1
        val period = args?.getSerializable("key_date_period") as DatePeriod?
        list = Surveys.getSurveyResults(team, clientId, period)

        val currentDate = DateUtils.nowDate()
        // Uses -1 as the route id when the agent has no route today.
        val routeId = Routes.getRouteAtDate(currentDate, Persons.getAgentId())?.routeId ?: -1
        // The client id may still be -1 here when the arguments gave none.
        newSurveysList = Surveys.getAddNewSurveysList(routeId, clientId, currentDate)
    }
}
