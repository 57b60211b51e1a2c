/*
 * Builds the rows of the education-by-employee report for the one worker and material type taken
 * from the filter bundle. The localized type and status labels are resolved once in the
 * constructor. loadData then asks EducationUtils for the worker's education items at the worker's
 * trade point and maps each one into an EducByEmployeeReportItem. Courses and tests get different
 * labels, and the date and attempt columns are filled only for outcomes that have them, with "-"
 * elsewhere. Callers read the result through getItemCount and getItem, or through getReportData.
 */
package ru.pelraro.android.optimum.core.reports.mo;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.edu.EducationItem;
import ru.pelraro.android.optimum.logic.edu.EducationUtils;

public class EducByEmployeeReportData implements IReportData {
    private ArrayList<EducByEmployeeReportItem> _items;
    private boolean _isSupervisor;
    /**
     * The labels are fetched once per report, so the per-item loop does no resource lookups.
     */
    private final String educTestForCourse;
    private final String educTest;
    private final String educAttest;
    private final String educCert;
    private final String educCourse;
    private final String educStatusUnknown;
    private final String educStatusTestPassed;
    private final String educStatusTestNotPassed;
    private final String educStatusTestRepeat;
    private final String educStatusCoursePassed;
    private final String educStatusCourseNotPassed;

    public EducByEmployeeReportData(Context context, Bundle bundle) {

        educTestForCourse = context.getString(R.string.educ_type_test_for_course);
        educTest = context.getString(R.string.educ_type_test);
        educAttest = context.getString(R.string.educ_type_attest);
        educCert = context.getString(R.string.educ_type_cert);
        educCourse = context.getString(R.string.educ_type_course);

        educStatusUnknown = context.getString(R.string.educ_report_status_unknown);
        educStatusTestPassed = context.getString(R.string.educ_report_status_test_passed);
        educStatusTestNotPassed = context.getString(R.string.educ_report_status_test_not_passed);
        educStatusTestRepeat = context.getString(R.string.educ_report_status_test_repeat);
        educStatusCoursePassed = context.getString(R.string.educ_report_status_course_passed);
        educStatusCourseNotPassed = context.getString(R.string.educ_report_status_course_not_passed);

        // This must be set before loadData, which passes it to getWorkerEducationItems.
        _isSupervisor = Services.getTabsManager().isSupervisorLicensePresent();
        // Both ids default to -1 when the filter did not store them.
        int workerId = bundle.getInt(EducByEmployeeReportFilter.KEY_WORKER_ID, -1);
        int typeId = bundle.getInt(EducByEmployeeReportFilter.KEY_TYPE_ID, -1);
        loadData(workerId, typeId);
    }

    public int getItemCount() {
        return _items.size();
    }

    /**
     * The row index goes straight to the list, so it must lie between 0 and getItemCount() - 1.
     */
    public EducByEmployeeReportItem getItem(int row) {
        return _items.get(row);
    }

    private void loadData(int workerId, int typeId) {

        // Starts from an empty list, which the loop fills in the order of the education items.
        _items = new ArrayList<EducByEmployeeReportItem>();

        // Items are looked up at the trade point the worker belongs to, not at one chosen in the
        // filter.
        int pointId = EducationUtils.getTradePointFIDByWorker(workerId);


        ArrayList<EducationItem> educationMaterials = EducationUtils.getWorkerEducationItems(
                pointId,
                workerId,
                typeId,
                true,
                _isSupervisor);

        for (EducationItem educationItem : educationMaterials) {

            EducByEmployeeReportItem item = new EducByEmployeeReportItem();
            // The item is added before its fields are set. The list holds the reference, so the
            // assignments below, including those before the continue, still complete the row.
            _items.add(item);

            item.faceId = educationItem.getFaceId();
            item.educId = educationItem.getId();
            item.educName = educationItem.getEducName();

            // A test whose type matches none of the four known test types keeps "-".
            String educType = "-";
            if (educationItem.isTest()) {

                int testType = educationItem.getTestType();

                if (testType == Attributes.Value.TEST_TYPE_TEST_FOR_COURSE) {
                    educType = educTestForCourse;
                } else if (testType == Attributes.Value.TEST_TYPE_TEST) {
                    educType = educTest;
                } else if (testType == Attributes.Value.TEST_TYPE_TEST_ATTESTATION) {
                    educType = educAttest;
                } else if (testType == Attributes.Value.TEST_TYPE_TEST_CERTIFICATION) {
                    educType = educCert;
                }

            } else {
                educType = educCourse;
            }
            item.educType = educType;

            item.status = "-";
            item.dateString = "-";
            item.attemptsString = "-";

            // A course is either passed or not passed. A passed course shows its attempt date, and
            // any other status counts as not passed with no date. Attempts never apply to courses,
            // and continue skips the test mapping.
            if (!educationItem.isTest()) {
                switch (educationItem.getEducStatus()) {
                    case Passed:
                        item.status = educStatusCoursePassed;
                        item.dateString = ToString.date(educationItem.getDateOfAttempt());
                        item.attemptsString = "-";
                        break;
                    default:
                        item.status = educStatusCourseNotPassed;
                        item.dateString = "-";
                        item.attemptsString = "-";
                }
                continue;
            }

            // For tests, passed and not-passed outcomes show the attempt date and the number of
            // attempts, such as "3". Repeat and any other status show dashes.
            switch (educationItem.getEducStatus()) {
                case Passed:
                    item.status = educStatusTestPassed;
                    item.dateString = ToString.date(educationItem.getDateOfAttempt());
                    item.attemptsString = Integer.toString(educationItem.getTestAttempts());
                    break;
                case NotPassed:
                    item.status = educStatusTestNotPassed;
                    item.dateString = ToString.date(educationItem.getDateOfAttempt());
                    item.attemptsString = Integer.toString(educationItem.getTestAttempts());
                    break;
                case Repeat:
                    item.status = educStatusTestRepeat;
                    item.dateString = "-";
                    item.attemptsString = "-";
                    break;
                default:
                    item.status = educStatusUnknown;
                    item.dateString = "-";
                    item.attemptsString = "-";
            }
        }
    }

	@Override
    public ArrayList<EducByEmployeeReportItem> getReportData() {
		// Returns the internal list itself, not a copy.
		return _items;
    }

    public int getReportTypeID() {
		return 10480001;
    }

}
