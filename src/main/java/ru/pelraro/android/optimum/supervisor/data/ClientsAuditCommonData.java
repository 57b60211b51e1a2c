/*
 * Base for client audit screens. Subclasses supply the list through getList, and this class adds
 * helpers built on the current agent's route for today. getVisitForClient and getClientContext
 * depend on getMineRoute, which builds a fresh route on every call.
 */
package ru.pelraro.android.optimum.supervisor.data;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.common.ISearchable;
import ru.pelraro.android.optimum.logic.persistent.mappers.CoordinateMapper;

public abstract class ClientsAuditCommonData extends InitableImpl {

    public abstract ArrayList<? extends ISearchable> getList();

    public Route getMineRoute() {
        return Routes.makeRouteAtDate(DateUtils.nowDate(), Persons.getAgentId());
    }

    public Visit getVisitForClient(Route mineRoute, int clientId) {
        // The visit is built for the route's own agent and date, not for the current moment.
        return Routes.makeVisitFor(mineRoute.getAgentId(), clientId, mineRoute.getDate());
    }

    public ClientContext getClientContext(Person person) {
        return ClientContext.getContext(person, getMineRoute());
    }

    public void updateCoordinatesCache(List<Person> list) {
        // Constructing the mapper is the whole operation; no reference to it is kept.
        new CoordinateMapper(list);
    }
}
