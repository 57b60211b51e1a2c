/*
 * Groups the five criteria of the document weight report (document type, client, start date, end
 * date and shipping) into one composite filter and exposes typed getters for them. Each getter
 * finds its sub-filter by the position at which the constructor added it.
 */
package ru.pelraro.android.optimum.ui.reports.docweight;

import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.filters.DateFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableFilter;

public class DocWeightReportFilter extends CompositeFilter
{
    /**
     * These indexes must match the order of the addFilter calls in the constructor; moving a call
     * without updating its constant makes a getter cast the wrong filter.
     */
    private static final int REPORT_DOC_TYPE_FILTER   = 0;
    private static final int REPORT_CLIENT_FILTER     = 1;
    private static final int REPORT_DATE_FROM_FILTER  = 2;
    private static final int REPORT_DATE_TO_FILTER    = 3;
    private static final int REPORT_SHIPPING_FILTER    = 4;

    public DocWeightReportFilter(Parameters params)
    {
        // The "all" choices carry id -1 and are plain values, not DocumentType or Person, so the
        // getters below report them as null.
        IValue allClients = new EnumerableFilter.Value(-1, params.reportAllClients);
        IValue allDocTypes = new EnumerableFilter.Value(-1, params.reportAllDocTypes);

        
        addFilter(new EnumerableFilter(params.reportDocTypeCation, params
                .documentTypes, allDocTypes));
        
        addFilter(new EnumerableFilter(params.reportClientCaption, params
                .clients, allClients));

        addFilter(new DateFilter(params.reportDateFromCaption));

        addFilter(new DateFilter(params.reportDateToCaption));

        // Unlike the other lists, shipping gets no "all" entry; its choices come from the given
        // captions.
        addFilter(new EnumerableFilter(params.reportShippingCaption, params
				.reportShippingValues));
    }

    public DocumentType getDocumentType() {
        IValue filterValue = ((EnumerableFilter) getFilterAt(REPORT_DOC_TYPE_FILTER)).getValue();
        // Any value that is not a DocumentType, such as the all-types entry, yields null.
        DocumentType value = (filterValue instanceof DocumentType) ? 
                                (DocumentType) filterValue : null;
        return value;
    }
    
    public Person getClient() {
        IValue filterValue = ((EnumerableFilter) getFilterAt(REPORT_CLIENT_FILTER)).getValue();
        Person value = (filterValue instanceof Person) ? 
                                (Person) filterValue : null;
        return value;
    }

    public Date getReportDateFrom() {
        return ((DateFilter) getFilterAt(REPORT_DATE_FROM_FILTER)).getValue();
    }

    public Date getReportDateTo() {
        return ((DateFilter) getFilterAt(REPORT_DATE_TO_FILTER)).getValue();
    }

    public boolean getShippingFlag() {
    	int shiping = ((EnumerableFilter) getFilterAt(REPORT_SHIPPING_FILTER))
				.getValue().id();
    	
    	// A selected choice with an id above zero counts as shipping; an id of zero or less does
    	// not.
    	return shiping > 0;
    }

    public static class Parameters
    {
        public  List<DocumentType> documentTypes;
        public  List<Person> clients;

        public  String reportDateFromCaption;
        public  String reportDateToCaption;
        public  String reportClientCaption; 
        public  String reportDocTypeCation;
        public  String reportAllClients;
        public  String reportAllDocTypes;
        public	String reportShippingCaption;
        public	String[] reportShippingValues;
    }
}
