/*
 * Loads a product's sales rows for one key, document type and client, and turns them into bar
 * chart data with the total amount per calendar day. The sales are grouped by date with the time
 * stripped, the dates are sorted ascending, and one bar is made per date. A bar's x value is its
 * index in the sorted date list, so getGraphDates gives the date label for each bar.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.LastSales;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

/**
 * Loads the product sales history and builds chart data with amounts per day.
 *
 */
public class ProductHistoryViewData extends InitableImpl {
    private ArrayList<LastSales> _sales;
    private ArrayList<Date> _graphDates;
    private ArrayList<BarDataSet> _graphValues;

    @Override
    public void init(final Bundle arguments) {
        // Each missing argument becomes -1 before it is passed to the sales query.
        int keyId = arguments.getInt("key_id", -1);
        int documentType = arguments.getInt("key_document_type", -1);
        int clientId = arguments.getInt("key_client_id", -1);

        _sales = PersistentFacade.getInstance()
                .getCollection(LastSales.class, DbOperations.getSales(keyId, documentType, clientId));

        _graphDates = new ArrayList<>();
        _graphValues = new ArrayList<>();
        Map<Date, Float> dateAmount = new HashMap<>();
        Date currentDate;
        for (LastSales sales : _sales) {
            // Cutting off the time of day merges sales from the same day into one bar.
            currentDate = DateUtils.dateOnly(sales.getOrderDate());
            if (!_graphDates.contains(currentDate)) {
                _graphDates.add(currentDate);
            }
            Float val = dateAmount.get(currentDate);
            if (val == null) {
                val = (float) 0;
            }
            // Amounts are added as floats, for example 2 and 1 on the same day give 3.
            dateAmount.put(currentDate, val + (float) sales.getAmount());
        }
        // Sorting puts the dates in order, so bar index i matches the i-th date; for sales of 3 on
        // day A and 2 plus 1 on day B, the entries are (0, 3) and (1, 3).
        Collections.sort(_graphDates);
        List<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < _graphDates.size(); i++) {
            currentDate = _graphDates.get(i);
            entries.add(new BarEntry(i, dateAmount.get(currentDate)));
        }
        // A single data set, labelled with a string resource, holds all the bars.
        _graphValues.add(new BarDataSet(entries, getContext().getString(R.string.count_first_unit)));
    }

    public ArrayList<LastSales> getItems() {
        return _sales;
    }

    public ArrayList<BarDataSet> getGraphValues() {
        return _graphValues;
    }

    public ArrayList<Date> getGraphDates() {
        return _graphDates;
    }
}
