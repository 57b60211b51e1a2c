/*
 * Defines the three filters whose values reach AgentsEvaluationData through the bundle, under the
 * keys key_date_period, key_team and KEY_SCRIPTS. The period starts as today to today, the
 * employee list is the team members plus the current agent, and the script list is loaded from the
 * database. If no script is chosen, the report loads no rows.
 */
package ru.pelraro.android.optimum.core.reports.agents_evaluation;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.baseui.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.baseui.filters.simple.MultiEnumerableFilter;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CommonCompositeFilter;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.scripts.Script;

public class AgentsEvaluationReportFilter extends CommonCompositeFilter {
	
    /**
     * Shared with AgentsEvaluationData, which reads the chosen script ids under this key.
     */
    public static final String KEY_SCRIPTS = "key_scripts";
    
    public AgentsEvaluationReportFilter(Context context, Bundle saveData) {
        init(context, saveData);
    }
    
    @Override
    protected void createFilters(Context context){
        String defCaption = context.getString(R.string.report_docs_group_period);
        DatePeriodFilter df = new DatePeriodFilter(   
                defCaption, 
                DateUtils.nowDate(),
                DateUtils.nowDate(), false);
        
        addFilter("key_date_period", df);
        
        List<Person> teamMembers = Persons.getTeamMembers();
        // The current agent is added at the end of the employee list, after the team members.
        teamMembers.add(Persons.getAgent());
        
        MultiEnumerableFilter team = new MultiEnumerableFilter(
        		context, context.getString(R.string.employee), teamMembers);
        addFilter("key_team", team);
        
        ArrayList<Script> scripts = 
        		PersistentFacade.getInstance().getCollection(
        				Script.class, 
        				DbOperations.getAgentsEvaluationReportFilterScripts());
        
		MultiEnumerableFilter scriptFilter = new MultiEnumerableFilter(
				context, 
				context.getString(R.string.report_agents_evaluation_filter_script),
				scripts);
		addFilter(KEY_SCRIPTS, scriptFilter);        
    }
}
