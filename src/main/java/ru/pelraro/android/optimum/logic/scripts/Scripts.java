/*
 * Selects the scripts that apply to an outlet and checks whether they allow creating or deleting a
 * document type. An agent attribute decides how scripts assigned to the outlet and to the agent
 * are combined. Every variant queries through getScriptsFor(orgId, objectId) and matches scripts
 * by id, which Script.equals supports. canCreateDocument and canDeleteDocument both go through
 * isActionAvailable, which checks each script in the list.
 */
package ru.pelraro.android.optimum.logic.scripts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class Scripts {

    private Scripts() {
    }

    public static ArrayList<Script> getScriptsFor(Person outlet) {
        int agentId = Persons.getAgentId();
        int outletId = outlet.id();
        int mode = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_CLIENT_SCRIPT_TPyCbI);
        // 1 filters the agent's list by the outlet's, 2 merges both, and 3 keeps only shared
        // scripts; any other value takes the first non-empty list of outlet, holding, then agent.
        switch (mode) {
            case 1:
                return softIntersection(agentId, outletId);
            case 2:
                return union(agentId, outletId);
            case 3:
                return intersection(agentId, outletId);
            default:
                return firstEntrances(agentId, outletId, outlet.gethId());
        }
    }

    /**
     * Rebuilds the combined list on each call; returns null when no applicable script has this id.
     */
    public static Script getScriptFor(Person outlet, int scriptId) {
        ArrayList<Script> scripts = getScriptsFor(outlet);
        for (Script scr : scripts) {
            if (scr.id() == scriptId) {
                return scr;
            }
        }
        return null;
    }

    private static ArrayList<Script> firstEntrances(int agentId, int outletId, int holdingId) {
        ArrayList<Script> a = null;
        // search by order (outlet, holding, agent)
        for (Integer orgID : new Integer[]{outletId, holdingId, agentId}) {
            // Each query keeps outletId as the object, so holding and agent scripts are fetched
            // for this outlet; if all three are empty, the agent's empty result is returned.
            a = getScriptsFor(orgID, outletId);
            if (a != null && !a.isEmpty())
                return a;
        }
        return a;
    }

    private static ArrayList<Script> softIntersection(int agentId, int outletId) {
        // Outlet scripts are queried with the outlet as both org and object.
        ArrayList<Script> most = getScriptsFor(outletId);
        ArrayList<Script> less = getScriptsFor(agentId, outletId);
        // An empty side imposes no filter: outlet {A,B} with agent {} gives {A,B}, while agent
        // {B,C} gives {B}.
        if (most.isEmpty())
            return less;
        if (less.isEmpty())
            return most;

        HashSet<Script> hs = new HashSet<Script>(most);
        hs.retainAll(less);
        // Going through a HashSet drops duplicates and does not keep the query order.
        return new ArrayList<Script>(hs);
    }

    private static ArrayList<Script> union(int agentId, int outletId) {
        HashSet<Script> ret = new HashSet<Script>(getScriptsFor(outletId));
        ret.addAll(getScriptsFor(agentId, outletId));
        return new ArrayList<Script>(ret);
    }

    /**
     * Unlike softIntersection, an empty side here gives an empty result.
     */
    private static ArrayList<Script> intersection(int agentId, int outletId) {
        ArrayList<Script> base = getScriptsFor(outletId);
        ArrayList<Script> less = getScriptsFor(agentId, outletId);
        HashSet<Script> hs = new HashSet<Script>(base);
        hs.retainAll(less);
        return new ArrayList<Script>(hs);
    }

    private static ArrayList<Script> getScriptsFor(int orgId) {
        return getScriptsFor(orgId, orgId);
    }

    private static ArrayList<Script> getScriptsFor(int orgId, int objectId) {
        return PersistentFacade.getInstance().getCollection(Script.class,
                DbOperations.getScriptsFor(orgId, objectId));
    }

    public static boolean canCreateDocument(List<Script> scripts, DocumentType type) {
        return isActionAvailable(scripts, type, false);
    }

    public static boolean canDeleteDocument(List<Script> scripts, DocumentType type) {
        return isActionAvailable(scripts, type, true);
    }

    private static boolean isActionAvailable(List<Script> scripts, DocumentType type,
                                             boolean isDelete) {
        // Type 56 is refused when Payment's availability creation type is 2, before any script is
        // looked at.
        if (type.id() == 56 && Payment.getAvailabilityCreationType() == 2) {
            return false;
        }

        // After that check, types not affected by scripts are allowed regardless of the list.
        if (!type.isScriptAffects()) {
            return true;
        }
        for (Script script : scripts) {

            ScriptAction saction = script.getActionById(type.id());

            if (isDelete) {
                // Deletion is blocked only by an obligatory script whose action for this type is
                // required.
                if (script.isObligatory() && saction != null && saction.isRequired()) {
                    return false;
                }
            } else {
                // Per script: obligatory and hard always blocks, obligatory alone blocks only when
                // it has an action for the type, hard alone blocks only when it has none, and a
                // script with neither flag never blocks.
                if (script.isObligatory() && (script.isHard() || saction != null)) {
                    return false;
                }
                if (script.isHard() && saction == null) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isSupervisorServiceScenario(int scenarioId) {
        PersistentFacade pf = PersistentFacade.getInstance();
        DbOperation dbop = DbOperations.getScenarioServiceAttribute(scenarioId);
        Integer result = pf.getSingle(Integer.class, dbop);
        // A null or zero query result counts as false.
        return result != null && result != 0;
    }
}
