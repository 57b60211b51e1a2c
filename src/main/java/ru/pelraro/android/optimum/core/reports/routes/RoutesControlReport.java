/*
 * Shows RoutesControlData as a five-column report on screen: agent name, planned route points,
 * total visits, on-time visits and GPS-confirmed visits. Each call to update builds new data from
 * the bundle, which runs all of its queries again. Rows are not clickable and the report is not
 * printable.
 */
package ru.pelraro.android.optimum.core.reports.routes;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.Report;

public class RoutesControlReport extends Report {

    public static final int REPORT_ROUTES_CONTROL = 1003;

    private RoutesControlData _data;
    private Context _context;

    public RoutesControlReport(Context context, Bundle args) {
        _context = context;
        // The data is built straight away, so every query runs when the report is constructed.
        update(args);
    }

    @Override
    public void update(Bundle arguments) {
        _data = new RoutesControlData(arguments);
    }

    @Override
    public int getRowCount() {
        return _data.getReportData().size();
    }

    @Override
    public String getField(int row, int col) {
        // The row must be below getRowCount, or ArrayList.get throws.
        RoutesControlItem item = _data.getReportData().get(row);

        // This column order must match getFieldHeader and the fixed count of 5 in getFieldCount.
        switch (col) {
            case 0:
                return item.getAgent().name();
            case 1:
                return String.valueOf(item.getRoutePointsCount());
            case 2:
                return String.valueOf(item.getVisitsCount());
            case 3:
                return String.valueOf(item.getVisitsInTimeCount());
            case 4:
                return String.valueOf(item.getVisitsInGpsCount());
        }
        return "";
    }

    @Override
    public String getFieldHeader(int col) {
        switch (col) {
            case 0:
                return _context.getString(R.string.collaborator);
            case 1:
                return _context.getString(R.string.report_routes_control_field_route);
            case 2:
                return _context.getString(R.string.report_routes_control_field_visits_total);
            case 3:
                return _context.getString(R.string.report_routes_control_field_visits_time);
            case 4:
                return _context.getString(R.string.report_routes_control_field_visits_gps);
        }
        // An unknown column gives an empty header, the same as getField does.
        return "";
    }

    @Override
    public int getFieldCount() {
        return 5;
    }

    @Override
    public int getReportType() {
        return REPORT_ROUTES_CONTROL;
    }

    @Override
    public boolean isRowClickable(int row) {
        return false;
    }

    @Override
    public boolean isPrintable() {
        return false;
    }
}
