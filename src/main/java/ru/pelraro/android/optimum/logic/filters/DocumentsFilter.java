/*
 * Combines a start date filter, an end date filter and four single-choice filters (client, type,
 * status, shipped order) built from DocumentFilterParameters, and exposes the selected ids through
 * IDocumentFilter. It observes both date filters and the type filter. A date change that puts the
 * start after the end copies the changed date onto the other one. A type change adds or removes
 * the shipped-order filter. getOrderShippingStatus reports -1 whenever that filter does not apply.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DocumentsFilter extends CompositeFilter implements IDocumentFilter, Observer
{    
    private DateFilter _dateFilter;
    private DateFilter _dateFilterEnd;

    private EnumerableFilter _clientFilter;
    private EnumerableFilter _typeFilter;
    private EnumerableFilter _statusFilter;
    private EnumerableFilter _orderFilter;    
    
    public DocumentsFilter(DocumentFilterParameters param)
    {
        _clientFilter = new EnumerableFilter(param.getCaptionClient(), 
                (List)param.getClient(),                 
                param.getDefaultValueClient());
                        
        _typeFilter = new EnumerableFilter(param.getCaptionType(),
                (List)param.getType(),                 
                param.getDefaultValueType());        
        // Only the type filter is observed; changes to client, status or order selections do not
        // reach update.
        _typeFilter.addObserver(this);
                
        _dateFilter = new DateFilter(param.getCaptionDate(), param.getDate(), true);
        _dateFilterEnd = new DateFilter(param.getCaptionDateEnd(), param.getDateEnd(), true);        
        _dateFilter.addObserver(this);
        _dateFilterEnd.addObserver(this);

        _statusFilter = new EnumerableFilter(param.getCaptionStatus(),
                (List)param.getStatus(), 
                param.getDefaultValueStatus());
        
        _orderFilter = new EnumerableFilter(param.getCaptionShippedOrder(),
                param.getShippedOrder(),
                param.getDefaultValueShippedOrder());
                
        // The order filter starts in the composite whatever the initial type is, and is added or
        // removed only after a type notification.
        addFilter(_dateFilter);
        addFilter(_dateFilterEnd);
        addFilter(_clientFilter);
        addFilter(_typeFilter);
        addFilter(_statusFilter);
        addFilter(_orderFilter);
    }

    /**
     * The order filter applies only for type ids 0, 15 and -1.
     */
    private boolean isEnableOrderFilter() {
        int docType = getType();    
        
        return docType == 0 || docType == 15 || docType == -1;
    }
    
    private void addOrderFilter() {
        // The contains checks keep the order filter from being added twice or removed when it is
        // absent.
        if (!getFilters().contains(_orderFilter)) {
                addFilter(_orderFilter);
        }
    }
    
    private void removeOrderFilter() {
        if (getFilters().contains(_orderFilter)) {
                removeFilter(_orderFilter);
        }
    }
    
    @Override
    public Date getDate()
    {
        return _dateFilter.getValue();
    }

    @Override
    public Date getDateEnd()
    {
        return _dateFilterEnd.getValue();
    }

    @Override
    public final int getClient()
    {
        return _clientFilter.getValue().id();
    }
    
    @Override
    public final int getType()
    {
        return _typeFilter.getValue().id();
    }

    @Override
    public final int getOrderShippingStatus()
    {
        // Returns -1 instead of the order selection when the current type does not allow order
        // filtering.
        return isEnableOrderFilter() ? _orderFilter.getValue().id() : -1;
    }    
    
    @Override
    public final int getStatus()
    {
        return _statusFilter.getValue().id();
    }
    
    public void setDate(Date date)
    {
        _dateFilter.setValue(date);
    }
    public void setDateEnd(Date date)
    {
        _dateFilterEnd.setValue(date);
    }
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof DateFilter)
        {
            Date dateStart = getDate();
            Date dateEnd = getDateEnd();

            // For example, moving the start to the 10th while the end is the 5th sets the end to
            // the 10th. Moving the end before the start pulls the start down to it. The nested
            // notification finds equal dates and stops.
            if (dateStart != null && dateEnd != null && 
                dateStart.after(dateEnd))
            {
                DateFilter filter;
                filter = (observable == _dateFilter) ? 
                    _dateFilterEnd : _dateFilter;

                if (filter != observable)
                {    
                    DateFilter changed = (DateFilter) observable;
                    filter.setValue(changed.getValue());
                }
            }
        }
        // Any EnumerableFilter notification here comes from the type filter, the only one
        // registered.
        if (observable instanceof EnumerableFilter) {
                if (isEnableOrderFilter()) {
                        addOrderFilter();
                } else {
                        removeOrderFilter();
                }
        }
    }   
}
