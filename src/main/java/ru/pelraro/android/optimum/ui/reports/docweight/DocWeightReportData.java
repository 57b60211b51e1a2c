/*
 * Loads the document weight report for one filter selection and keeps its rows plus running totals
 * of sum and weight. The constructor reads the filter's document type, client, period and shipping
 * flag and runs a query through the persistence facade; an inner mapper turns each cursor row into
 * an item, appends it and adds its sum and weight to the totals. The mark shown for each document
 * is built per row from its state code and document type. Results are fixed once the constructor
 * returns, so a new selection needs a new instance.
 */
package ru.pelraro.android.optimum.ui.reports.docweight;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.ui.reports.IReportData;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DocWeightReportData implements IReportData {
    
    private ArrayList<DocWeightReportItem> _items;
    private DocWeightReportFilter          _filter;
    /**
     * Sum in roubles of all loaded items, built while rows are read.
     */
    private double                         _summ;
    /**
     * Total weight of all loaded items, accumulated alongside the sum.
     */
    private double                         _weight;
    
    public DocWeightReportData(DocWeightReportFilter filter){
        _filter = filter;

        Date dateFrom = _filter.getReportDateFrom();
        Date dateTo = _filter.getReportDateTo();
        DocumentType docType = _filter.getDocumentType();
        Person client = _filter.getClient();
        boolean shipping = _filter.getShippingFlag();

        loadData(docType, client, dateFrom, dateTo, shipping);
    }
    
        
    public int getItemCount(){
        return _items.size();
    }
    
    public double getTotalSumm(){
        return _summ;
    }
    
    public double getTotalWeight(){
        return _weight;
    }
    
    public DocWeightReportItem getItem(int position) {
        // Position must lie between 0 and getItemCount minus one, or the list throws.
        return _items.get(position);
    }
    

    public int getReportTypeID(){
        return Attributes.Value.REPORT_DOC_WEIGHT;
    }

    public DocWeightReportFilter getFilter() {
        return _filter;
    }
    
    private void loadData(DocumentType docType, Person client, Date dateFrom, Date dateTo, boolean shipping) {

        // Totals and list are reset before the query because the mapper's row handler adds to
        // them; the list must exist before execQuery or the first row would fail.
        _summ = 0.0;
        _weight = 0.0;
        _items = new ArrayList<DocWeightReportItem>();
        // A missing document type or client is passed to the query as -1.
        int docTypeID = docType != null ? docType.id() : -1;
        int clientID = client != null ? client.id() : -1;
        
        QueryMapper qm = new DocWeightQueryMapper(docTypeID, clientID, dateFrom, dateTo, shipping);
        PersistentFacade.getInstance().execQuery(qm);

    }
    
    

    /**
     * Maps a document type code to a localized letter; codes other than 0, 1 and 2 get an empty
     * string.
     */
    private static final String getDocTypeSign(int orderType) {
        Context cntx = OptimumApplication.app();
        
        String state;
        switch (orderType) {
        case 0:
            state = cntx.getString(R.string.IDS_ORDER_LETTER);
            break;
        case 1:
            state = cntx.getString(R.string.IDS_NAKL_LETTER);
            break;
        case 2:
            state = cntx.getString(R.string.IDS_NAKL_KIS_LETTER);
            break;
        default:
            state = "";
            break;
        }
        return state;
    }
    
    // Maps a document state code to its one-character mark.
    private static final String getStatusChar(int orderDocState){
        String state;
        switch (orderDocState) {
        case 1:
        case 4:
        case 7:
        case 22:
            state = "+";
            break;
  
        case 5:
            state = "*"; 
        	break;

    	case 15: 
    		state = "#";
    		break;
        	
    	case 16:
    		state = ">";
    		break;
        	
        case 17:
        	state = "^";
        	break;
        	
        case 18:
        	state = "<";
        	break;
        	
        case 19:
        	state = "x";
        	break;
        	
        case 20:
        	state = "!";
        	break;
        	
        case 21:
        	state = "~";
        	break;        	
        	
        default:
            state = "";
            break;
        }

        return state;  
    }
    
    private class DocWeightQueryMapper extends QueryMapper
    {
        private DbOperation _dbo;
        
        /**
         * The query is built once here, adding the current agent's id to the filter values.
         */
        public DocWeightQueryMapper(int docType, int clientID, Date dateFrom, Date dateTo, boolean shipping){
            int agentID = Persons.getAgentId();
            _dbo = DbOperations.getDocWeightReport(docType, clientID, dateFrom, dateTo, agentID, shipping);
        }

        @Override
        protected DbOperation getQuery() {
            return _dbo;
        }

        @Override
        protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
            
            DocWeightReportItem item = new DocWeightReportItem();
        
            // Cursor columns are read by fixed position, so these indexes must match the column
            // order of the doc weight report query.
            item.docId = c.getInt(6);
            item.docType = c.getInt(5);
            item.docNumber = c.getString(1);
            // The date column is stored as a double and converted through DateUtil.
            item.docDate = DateUtil.from(c.getDouble(2));
            item.docSumRoubles = c.getDouble(3);
            item.clientID = c.getInt(4);
            item.clientShortName = c.getString(7);
            item.clientAddress = c.getString(8);
            // State mark first, then the type letter; e.g. state code 7 with type code 5 yields
            // just "+", since type 5 has no letter.
            item.docState = getStatusChar(c.getInt(0)) + getDocTypeSign(item.docType);
            item.docWeight = c.getDouble(9);
        
            // Totals grow per row, so after the query they cover exactly the items in the list.
            _summ += item.docSumRoubles;
            _weight += item.docWeight;

            _items.add(item);

            return true;
        }
    }

    @Override
    public ArrayList<? extends ReportItem> getReportData() {
        // Returns the list itself, the same items that getItem serves.
        return _items;
    }

}
