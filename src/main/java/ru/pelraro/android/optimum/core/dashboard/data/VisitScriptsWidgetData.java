/*
 * Lists the scripts available for one client visit, with how often each may be run and how many
 * days remain before it is due again. init reads the client, agent and route date from the
 * arguments and builds the client context for that agent's route on that date. It checks whether
 * the visit has started and turns each script of the context into a ScriptInfo. If the client is
 * not found, nothing is loaded, the list stays empty and scripts cannot be started.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.EntityAttributesCollection;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.VisitController;
import ru.pelraro.android.optimum.logic.scripts.Script;

public class VisitScriptsWidgetData extends BaseWidgetData {

    public static class ScriptInfo {

        public int scriptId;
        public int clientId;
        public String title;
        public String desc;
        /**
         * -1 when the script has no period attribute, and daysLeft is then 0.
         */
        public int multiplicity;
        public int daysLeft;
        public boolean isRequired;

        public ScriptInfo(int scriptId, int clientId, String title,
                String desc, int multiplicity, int daysLeft, boolean isRequired) {
            super();
            this.scriptId = scriptId;
            this.clientId = clientId;
            this.title = title;
            this.desc = desc;
            this.multiplicity = multiplicity;
            this.daysLeft = daysLeft;
            this.isRequired = isRequired;
        }
    }

    private List<ScriptInfo> _scripts = new ArrayList<>();
    private boolean _canStartScripts = false;

    public VisitScriptsWidgetData(int cardId, String cardType) {
        super(cardId, cardType);
    }

    @Override
    public void init(Bundle args) {
        int clientId = args.getInt("key_id", -1);
        int agentId = args.getInt("key_agent_id", -1);

        long millis = args.getLong("key_route_date", -1);
        // A missing or non-positive date becomes Invalid.Time rather than null.
        Date date = (millis > 0 ? new Date(millis) : Invalid.Time);

        Person client = Persons.getClient(clientId);
        if (client == null) {
            return;
        }

        ClientContext context = ClientContext.getContext(client, Routes.makeRouteAtDate(date, agentId));
        Visit visit = Routes.visitFor(agentId, clientId, date);
        _canStartScripts = VisitController.getInstance().checkVisitStarted(visit);

        AttributeValue attrValue = context.person().getAttributeValueOrAgent(
                16000347);
        // A missing attribute counts as not allowed, so only that agent's own script use is
        // considered.
        boolean isDayScriptAllowed = attrValue != null && attrValue.getBoolean();
        // -1 means script usage by any agent is taken into account
        int usedByAgentId = isDayScriptAllowed ? -1 : agentId;

        ArrayList<Script> scripts = context.scriptList();
        // Cleared so a repeated init does not duplicate entries.
        _scripts.clear();

        Date today = DateUtils.nowDate();

        for (Script script : scripts) {
            int multiplicity = -1;
            int daysLeft = 0;

            EntityAttributesCollection attributes = script.attributes();
            AttributeValue periodValue = attributes.getFirstValue(
                    16000171);
            if (periodValue != null) {
                multiplicity = periodValue.systemFlag();
                Date lastDateUsed = script.getUsedLastTime(context.person(),
                        usedByAgentId);
                if (lastDateUsed != null) {
                    // For example, multiplicity 7 with last use 3 days ago gives 4, and last use
                    // 10 days ago gives -3, clamped to 0. A script never used keeps 0.
                    daysLeft = multiplicity - DateUtils.daysBetween(lastDateUsed, today);
                    if (daysLeft < 0) {
                        daysLeft = 0;
                    }
                }
            }

            // The description is the text of attribute 1553, or null when that attribute is
            // absent.
            AttributeValue descAttr = attributes.getFirstValue(1553);
            String desc = descAttr != null ? descAttr.getText() : null;
            boolean isRequired = script.isObligatory();
            ScriptInfo info = new ScriptInfo(script.id(), clientId, script.name(),
                    desc, multiplicity, daysLeft, isRequired);
            _scripts.add(info);
        }
    }

    public List<ScriptInfo> getScriptsList() {
        return _scripts;
    }

    public boolean canStartScripts() {
        return _canStartScripts;
    }

}
