/*
 * Prepares the data for viewing and changing the status of the event held by the EventManager.
 * init fails with IllegalStateException when there is no manager or no event. Otherwise it takes
 * the status history of the event's current responsible person and builds the list of statuses
 * that can be chosen. The other methods read or extend that history and the event, so each needs a
 * successful init first.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.states.EventManager;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.EventStatus;
import ru.pelraro.android.optimum.logic.events.EventStatusesCollection;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class EventStatusesData extends InitableImpl {
    private Event _event;
    private ArrayList<IValue> _statuses;
    private EventStatusesCollection _collection;

    @Override
    public void init(Bundle arguments) {
        EventManager manager = Services.getEventManager();
        _event = manager == null ? null : manager.getEvent();

        if (_event == null) {
            throw new IllegalStateException("Event manager doesn't contain an event");
        }

        // The history used by getStatuses, getLastStatusId and addStatus belongs to the
        // responsible entry matching the event's responsible id, not to the event as a whole.
        _collection = _event.getResponsibles().findBy(_event.getResponsibleId()).getStatuses();

        AttributeValue value = _event.attributes().getFirstValue(Attributes.ID.EVENT_CREATED_ON_DEVICE);
        // A missing attribute value counts as false.
        boolean includeStartDate = (value != null && value.getBoolean());

        Attribute attr = Attribute.create(Attributes.ID.ATTR_EVENT_STATE);
        _statuses = new ArrayList<>();
        for (AttributeValue val : attr.values()) {
            // status 269003 is offered only when the event's attribute 1573 is set
            if (val.id() == Attributes.Value.ATTRV_EVENT_STATE_CANCELED && !includeStartDate)
                continue;

            _statuses.add(val);
        }
    }

    public List<EventStatus> getStatuses(){
        return _collection.getList();
    }

    public boolean canEditStatus() {
        // Only the person set as responsible on the event may change its status, checked by
        // comparing ids with the current agent.
        return _event.getResponsibleId() == Persons.getAgentId();
    }

    public ArrayList<IValue> getStatusesList() {
        return _statuses;
    }

    public int getLastStatusId() {
        return _collection.getLastStatus().getStatusId();
    }

    public void addStatus(int statusId, String comment) {
        // The new entry keeps the event's author, responsible and client, records the current
        // agent as the one setting it, and is stamped with the current time before it is appended
        // to the same collection getStatuses returns.
        EventStatus status = new EventStatus(
                _event, _event.getAuthorId(), _event.id(), _event.getResponsibleId(),
                Persons.getAgentId(), _event.getClientId(), statusId, DateUtils.now(), comment);
        _collection.add(status);
    }
}
