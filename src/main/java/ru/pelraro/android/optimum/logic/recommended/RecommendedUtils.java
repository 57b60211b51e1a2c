/*
 * Static helpers for recommendations: one counts the days until the agent's next planned visit to
 * a client, and the other returns the agent's configured list of distribution fields.
 */
package ru.pelraro.android.optimum.logic.recommended;

import java.util.Date;

import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.common.Attributes;

class RecommendedUtils {
    private RecommendedUtils() {
    }
    
    public static int daysToNextVisit(int agentID, int clientID) {
        Date dt = PersistentFacade.getInstance().get(Date.class,
                DbOperations.getNextVisitDateFor(agentID, clientID));

        // With no stored next-visit date the result is 0; otherwise it is whatever
        // DateUtil.daysBetween gives from now to that date.
        return dt == null ? 0 : DateUtil.daysBetween(DateUtil.nowDate(), dt);
    }

    public static String distributionFields() {
        AttributeValue av = Persons.getAgentAttribute(Attributes.ID.ATTR_RECOM_MERCH_ATTR_LIST);
        // A missing attribute or empty text falls back to the string "702".
        return av != null && av.getText().length() != 0 ? av.getText() : Integer.toString(702);
    }    
}
