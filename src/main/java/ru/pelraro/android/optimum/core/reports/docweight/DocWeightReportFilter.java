/*
 * Defines the filter set for the document weight report: document type, client, date period and a
 * shipping yes/no flag. createFilters builds each filter with localized titles and registers it
 * under one of the KEY_ constants. DocWeightReportData reads its Bundle under those same keys. The
 * document type choices come from a fixed list of type ids resolved through DocumentType.get.
 */
package ru.pelraro.android.optimum.core.reports.docweight;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.BooleanFilter;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Persons;

public class DocWeightReportFilter extends CompositeFilter
{
	/**
	 * These keys link the filter to the report data, so renaming one here changes what
	 * DocWeightReportData finds in the Bundle.
	 */
	public static final String KEY_DOCTYPE = "key_doctype";
	public static final String KEY_CLIENT = "key_client";
	public static final String KEY_DATE_PERIOD = "key_date_period";
	public static final String KEY_SHIPPING = "key_shipping";
	
	public DocWeightReportFilter(Context context, Bundle bundle)
	{
		init(context, bundle);
	}

	@Override
	protected void createFilters(Context context)
	{
		EnumerablesList clients = EnumerablesList.allValues(context, Persons.getClients());
        EnumerablesList docTypes = EnumerablesList.allValues(context, loadDocumentTypes());

        EnumerableFilter fdocType = new EnumerableFilter(context.getString(R.string.report_docs_filter_doc_type), docTypes);
        EnumerableFilter fclient = new EnumerableFilter(context.getString(R.string.report_docs_filter_client), clients);
        DatePeriodFilter fdatePeriod = new DatePeriodFilter(context.getString(R.string.report_docweight_filter_date), 
				context.getString(R.string.not_set));
        // Starts as false, which matches the false default DocWeightReportData uses when the
        // shipping key is absent.
        BooleanFilter fshipping = new BooleanFilter(context.getString(R.string.report_docweight_filter_shipping), 
        		context.getString(R.string.btn_yes), context.getString(R.string.btn_no), false);
        
        addFilter(KEY_DOCTYPE, fdocType);
        addFilter(KEY_CLIENT, fclient);
        addFilter(KEY_DATE_PERIOD, fdatePeriod);
        addFilter(KEY_SHIPPING, fshipping);
	}
	
    private final ArrayList<DocumentType> loadDocumentTypes()
    {
    	// Ids are listed in display order; any id for which DocumentType.get returns null is
    	// skipped, so the resulting list may have fewer than four entries.
    	final int [] docTypes = new int []
		{
				0,
				15,
				1,
				2
		};
    	
        ArrayList<DocumentType> list = new ArrayList<DocumentType>();
        
        for (int type : docTypes) 
        {
        	DocumentType dt = DocumentType.get(type);
        	if (dt != null)
        		list.add(dt);
		}
        
        return list;
    }
}
