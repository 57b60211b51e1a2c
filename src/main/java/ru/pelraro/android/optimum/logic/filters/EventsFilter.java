/*
 * Builds a composite filter for events from four sub-filters: a client choice, a status choice,
 * and start and end dates. The constructor creates each sub-filter, adds it to the composite and
 * then applies the given initial value. Typed setters and getters translate between domain objects
 * and sub-filter values. The object also observes both date filters, and when one date changes it
 * moves the other so the range stays ordered, or so both follow a cleared date.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.CollectionUtil;
import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.Events;

public class EventsFilter extends CompositeFilter implements Observer
{
    /**
     * Field initializers run before the constructor body, so both lists are ready when the
     * enumerable filters are built from them.
     */
    private ArrayList<Person> _persons = Persons.getClients();
    private ArrayList<Event.Status> _status = Events.getStatusTypes();
    
    final private EnumerableFilter _filterClient; 
    final private EnumerableFilter _filterStatus;
    final private DateFilter _filterStart;
    final private DateFilter _filterEnd;
    
    public EventsFilter(Person client, Event.Status status, Date start, Date end)
    {
        final OptimumApplication app = OptimumApplication.app();
        
        _filterClient = new EnumerableFilter(
                app.getString(R.string.event_client),
                (List) _persons,
                new IValue() {
                    // The default entry's caption is read once; its id of -1 and its non-Person
                    // type let getClient report this entry as no client.
                    private final String _name = 
                            app.getString(R.string.event_client_default);
                    
                    @Override
                    public String name()
                    {
                        return _name;
                    }
                    
                    @Override
                    public int id() { return -1; }
                    
                    @Override
                    public String toString()
                    {
                        return name();
                    }
                });
        addFilter(_filterClient);
        setClient(client);

        _filterStatus = new EnumerableFilter(
                app.getString(R.string.event_status),
                (List) _status,
                new IValue() {
                    private final String _name = 
                            app.getString(R.string.event_status_default);
                    
                    @Override
                    public String name()
                    {
                        return _name;
                    }
                    
                    @Override
                    public int id() { return -1; }
                    
                    @Override
                    public String toString()
                    {
                        return name();
                    }
                });
        addFilter(_filterStatus);
        setStatus(status);
        
        _filterStart =
            new DateFilter(app.getString(R.string.event_date_start), null, true);
        addFilter(_filterStart);
        setDateStart(start);

        _filterEnd =
            new DateFilter(app.getString(R.string.event_date_end), null, true);
        addFilter(_filterEnd);
        setDateEnd(end);
        
        // Observers are attached only after the initial dates are set, so building the filter with
        // both dates does not run the range adjustment in update.
        _filterStart.addObserver(this);
        _filterEnd.addObserver(this);
    }
    
    public void setClient(Person client)
    {
        if (client != null)
        {
            // The filter value is one past the list position: a client at position 2 in _persons
            // is selected as value 3.
            int idx = CollectionUtil.indexOf(_persons, client.id());
            if (++idx != -1) _filterClient.setValue(idx);            
        }
    }
    
    public void setStatus(Event.Status status)
    {
        if (status != null)
        {
            int idx = CollectionUtil.indexOf(_status, status.id());
            if (++idx != -1) _filterStatus.setValue(idx);            
        }
    }
    
    public void setDateStart(Date start)
    {
        if (start != null) _filterStart.setValue(start);
    }
    
    public void setDateEnd(Date end)
    {
        if (end != null) _filterEnd.setValue(end);
    }
    
    /**
     * Returns null when the default entry is selected, because that entry is not a Person.
     */
    public Person getClient()
    {
        Object client = _filterClient.getValue();
        
        return client instanceof Person ? (Person) client : null; 
    }
    
    public Event.Status getStatus()
    {
        Object status = _filterStatus.getValue();
        
        return status instanceof Event.Status ? (Event.Status) status : null; 
    }

    public Date getDateStart()
    {
        return _filterStart.getValue();
    }
    
    public Date getDateEnd()
    {
        return _filterEnd.getValue();
    }
    
    @Override
    public void update(Observable observable, Object data)
    {
        if (!(observable instanceof DateFilter)) return;

        // The filter to adjust is the one that did not send the notification.
        DateFilter filter = observable == _filterStart ?
                _filterEnd : _filterStart;
        
        Date date = (Date) data;
        
        // The other date takes the new one when the date was cleared, when the other date is
        // empty, or when start now falls after end. For example, setting start to the 10th while
        // end is the 5th moves end to the 10th.
        if (date == null || filter.getValue() == null ||
            _filterStart.getValue().after(_filterEnd.getValue()))
        {
            setDate(filter, date);
        }
    }

    /**
     * Detaches this observer while writing, so any notification from the write does not re-enter
     * update, then reattaches it.
     */
    private void setDate(DateFilter filter, Date date)
    {
        filter.deleteObserver(this);
        filter.setValue(date);
        filter.addObserver(this);
    }

}
