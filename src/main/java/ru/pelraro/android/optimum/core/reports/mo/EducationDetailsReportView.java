/*
 * Runs one database query for education attempts and shows each result as a six-column row:
 * employee and point, type, material, date, time and status. loadData reads client, material type
 * and material ids from the Bundle, builds a ReportDataMapper and lets PersistentFacade execute
 * it. The mapper turns each cursor record into a ReportData row and collects it in a list. update
 * simply reloads, replacing that list.
 */
package ru.pelraro.android.optimum.core.reports.mo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.edu.EducationUtils;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class EducationDetailsReportView extends Report
{
    private Context _context;
    private ArrayList<ReportData> _items = null;
    /**
     * Header order must match the column cases in getField; getFieldCount is this array's length,
     * 6.
     */
    private int[] _headers = { R.string.report_mo_employee, R.string.report_mo_type_material,
            R.string.report_educ_by_employee_item_name, R.string.report_educ_by_employee_item_date,
            R.string.report_educ_by_employee_item_time,
            R.string.report_educ_by_employee_item_status };

    public EducationDetailsReportView(Context context, Bundle params)
    {
        _context = context;
        loadData(params);
    }

    private class ReportData extends ReportItem
    {
        public String worker;
        public String point;
        public String type;
        public String material;
        public Date date;
        /**
         * Holds seconds; getField divides by 60 with integer division, so 150 shows as 2 minutes.
         */
        public Integer time;
        public String result;
    }

    @Override
    public void update(Bundle params)
    {
        loadData(params);
    }

    @Override
    public int getRowCount()
    {
        return _items.size();
    }

    @Override
    public int getFieldCount()
    {
        return _headers.length;
    }

    @Override
    public String getField(int rowIndex, int colIndex)
    {
        ReportData item = _items.get(rowIndex);
        switch (colIndex)
        {
        case 0:
            // Worker and point are joined through a bracket format string into one cell.
            return _context.getString(R.string.text_with_brackets, item.worker, item.point);
        case 1:
            return item.type;
        case 2:
            // String.valueOf turns a null material into the text "null".
            return String.valueOf(item.material);
        case 3:
            // A null date, e.g. one that failed to parse, gives an empty cell.
            return item.date == null ? "" : ToString.dateTimeShort(item.date);
        case 4:
            // Zero and null times both give an empty cell; values under 60 format as 0 minutes.
            return item.time == null || item.time == 0 ? "" : _context.getString(
                    R.string.report_minutes, item.time / 60);
        case 5:
            return item.result == null ? "" : item.result;
        }

        return "";
    }

    @Override
    public String getFieldHeader(int index)
    {
        // Out-of-range indexes give "" instead of an array exception.
        if (index < 0 || index >= getFieldCount())
            return "";
        return _context.getString(_headers[index]);
    }

    private void loadData(Bundle params)
    {
        // Missing keys default to -1; the by-employee view supplies client and material, the
        // by-material view only material.
        final int materialType = params.getInt(EducationDetailsReportFilter.KEY_MATERIAL_TYPE, -1);
        final int clientId = params.getInt(EducationDetailsReportFilter.KEY_CLIENT, -1);
        final int materialId = params.getInt(EducationDetailsReportFilter.KEY_MATERIAL, -1);

        ReportDataMapper mapper = new ReportDataMapper(clientId, materialType, materialId);
        PersistentFacade.getInstance().execQuery(mapper);
        // The list is read after execQuery, by which point handleRecord has added every row.
        _items = mapper.getData();
    }

    /**
     * Collects rows for one query; the DbOperation is built once in the constructor and returned
     * by getQuery.
     */
    private class ReportDataMapper extends QueryMapper
    {
        private ArrayList<ReportData> list;
        private DbOperation dbo;

        public ReportDataMapper(int clientId, int materialType, int materialId)
        {
            list = new ArrayList<ReportData>();

            ArrayList<Integer> materialTypes = new ArrayList<Integer>();
            // A type of -1 expands to every material type instead of querying for type -1.
            if (materialType == -1)
                EducationUtils.putAllMaterialsInList(materialTypes);
            else
                materialTypes.add(materialType);
            dbo = DbOperations.getEducationDetailsReport(clientId, materialTypes, materialId);
        }

        @Override
        protected DbOperation getQuery()
        {
            return dbo;
        }

        @Override
        protected boolean handleRecord(Cursor cursor, SQLiteDatabase db)
        {
            // Fixed positions in the query result; columns 0, 3 and 5 are not read.
            final int Worker_Idx = 1;
            final int Point_Idx = 2;
            final int Type_Idx = 4;
            final int Material_Idx = 6;
            final int Date_Idx = 7;
            final int Time_Idx = 8;
            final int Status_Idx = 9;
            ReportData rd = new ReportData();

            rd.worker = cursor.getString(Worker_Idx);
            rd.point = cursor.getString(Point_Idx);

            rd.type = cursor.getString(Type_Idx);
            rd.material = cursor.getString(Material_Idx);
            try
            {
                // A date that fails to parse leaves rd.date null, and the row is still added.
                rd.date = DateUtils.dbDate(cursor.getString(Date_Idx));
            }
            catch (ParseException e)
            {}

            rd.time = cursor.getInt(Time_Idx);
            rd.result = cursor.getString(Status_Idx);

            list.add(rd);
            return true;
        }

        public ArrayList<ReportData> getData()
        {
            return list;
        }
    }

    @Override
    public int getReportType()
    {
        return 999;
    }
}
