/*
 * Loads education results for one material and turns each into a display row with a localized
 * status, a date and an attempt count. The constructor resolves the status strings, reads the
 * material id and agent list from the Bundle, then calls loadData. Tests and courses are labelled
 * differently: tests can show a date and attempts, courses show only a date when passed. The view
 * reads rows by position through getItemCount and getItem.
 */
package ru.pelraro.android.optimum.core.reports.mo;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.logic.edu.EducationItem;
import ru.pelraro.android.optimum.logic.edu.EducationUtils;

public class EducByMaterialReportData implements IReportData
{
    private ArrayList<EducByMaterialReportItem> _items;
    /**
     * Status labels are resolved once per instance, so loadData needs no Context.
     */
    private final String educStatusUnknown;
    private final String educStatusTestPassed;
    private final String educStatusTestNotPassed;
    private final String educStatusTestRepeat;
    private final String educStatusCoursePassed;
    private final String educStatusCourseNotPassed;
    private boolean _isSupervisor = false;

    public EducByMaterialReportData(Context context, Bundle params, boolean isSupervisor)
    {
        educStatusUnknown = context.getString(R.string.educ_report_status_unknown);
        educStatusTestPassed = context.getString(R.string.educ_report_status_test_passed);
        educStatusTestNotPassed = context.getString(R.string.educ_report_status_test_not_passed);
        educStatusTestRepeat = context.getString(R.string.educ_report_status_test_repeat);
        educStatusCoursePassed = context.getString(R.string.educ_report_status_course_passed);
        educStatusCourseNotPassed = context.getString(R.string.educ_report_status_course_not_passed);

        _isSupervisor = isSupervisor;

        // A missing material id becomes -1 and is passed on to the lookup as is.
        int materialId = params.getInt(EducByMaterialReportFilter.KEY_MATERIAL_ID, -1);
        // the agent list is set by the filter only for supervisors
        ArrayList<Integer> agents = params.getIntegerArrayList(EducByMaterialReportFilter.KEY_AGENT);
        // A missing agent list becomes an empty list, so loadData and the lookup always get a
        // non-null list.
        if (agents == null)
            agents = new ArrayList<Integer>();
        loadData(materialId, agents);
    }

    public int getItemCount()
    {
        return _items.size();
    }

    public EducByMaterialReportItem getItem(int position)
    {
        return _items.get(position);
    }

    private void loadData(int materialId, ArrayList<Integer> agents)
    {
        // Each load starts a new list, so rows from an earlier load never remain.
        _items = new ArrayList<EducByMaterialReportItem>();

        ArrayList<EducationItem> items = EducationUtils.getMaterialEducationItems(materialId,
                _isSupervisor, agents);
        for (EducationItem item : items)
        {
            EducByMaterialReportItem reportItem = new EducByMaterialReportItem();
            // The row is added before its fields are set; it is the same object, so the filled
            // values show up in the list.
            _items.add(reportItem);

            reportItem.faceId = item.getFaceId();
            reportItem.educId = item.getId();
            reportItem.workerName = item.getFaceName();
            // Every cell starts as "-", so a branch that sets nothing still shows a dash.
            reportItem.status = "-";
            reportItem.dateString = "-";
            reportItem.attemptsString = "-";

            if (item.isTest())
            {
                // Test
                switch (item.getEducStatus())
                {
                // Passed and NotPassed tests show the attempt date and the number of attempts.
                case Passed:
                    reportItem.status = educStatusTestPassed;
                    reportItem.dateString = ToString.date(item.getDateOfAttempt());
                    reportItem.attemptsString = Integer.toString(item.getTestAttempts());
                    break;
                case NotPassed:
                    reportItem.status = educStatusTestNotPassed;
                    reportItem.dateString = ToString.date(item.getDateOfAttempt());
                    reportItem.attemptsString = Integer.toString(item.getTestAttempts());
                    break;
                // A test set for repeat shows no date or attempts.
                case Repeat:
                    reportItem.status = educStatusTestRepeat;
                    reportItem.dateString = "-";
                    reportItem.attemptsString = "-";
                    break;
                // Any other test status falls back to the unknown label.
                default:
                    reportItem.status = educStatusUnknown;
                    reportItem.dateString = "-";
                    reportItem.attemptsString = "-";
                    break;
                }
            }
            else
            {
                // Course
                switch (item.getEducStatus())
                {
                // A passed course shows its date but never an attempt count, since courses keep no
                // attempts here.
                case Passed:
                    reportItem.status = educStatusCoursePassed;
                    reportItem.dateString = ToString.date(item.getDateOfAttempt());
                    reportItem.attemptsString = "-";
                    break;
                // Every course status other than Passed is shown as not passed, with no date.
                default:
                    reportItem.status = educStatusCourseNotPassed;
                    reportItem.dateString = "-";
                    reportItem.attemptsString = "-";
                    break;
                }
            }
        }
    }

    /**
     * A fixed numeric report type id, the same for every instance.
     */
    public int getReportTypeID()
    {
        return 10480001;
    }

    @Override
    public ArrayList<EducByMaterialReportItem> getReportData()
    {
        return _items;
    }
}
