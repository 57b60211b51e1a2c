/*
 * Maps integer report IDs to report views, filters and product filters, and decides whether the
 * current agent has any report to show. createReport and createFilter switch over fixed IDs first.
 * An ID with no label falls to a lookup in the values of attribute 1048, and a value flagged as
 * sectional yields a CustomSectionalReport or CustomSectionalFilter. isReportsAvailable and
 * isSupervisorReportsAvailable take the agent's own list of allowed reports, or else the full
 * value list of attribute 1048 or 1936, and return true at the first ID that isReportImplemented
 * accepts. It also keeps a USD rate as a text option for the cash report and hands printable
 * reports to the PrintingManager singleton.
 */
package ru.pelraro.android.optimum.core.reports;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.print.PrintTaskCreator;
import ru.pelraro.android.optimum.core.print.PrinterSettings;
import ru.pelraro.android.optimum.core.reports.alcoholdaysummary.AlcoholDaySummaryReport;
import ru.pelraro.android.optimum.core.reports.alcoholdaysummary.AlcoholDaySummaryReportFilter;
import ru.pelraro.android.optimum.core.reports.cash.CashReportFilter;
import ru.pelraro.android.optimum.core.reports.cash.CashReportView;
import ru.pelraro.android.optimum.core.reports.clientsheet.ClientSheetReportData;
import ru.pelraro.android.optimum.core.reports.clientsheet.ClientSheetReportFilter;
import ru.pelraro.android.optimum.core.reports.clientsheet.ClientSheetReportPrintable;
import ru.pelraro.android.optimum.core.reports.clientsheet.ClientSheetReportView;
import ru.pelraro.android.optimum.core.reports.custom.CustomReport;
import ru.pelraro.android.optimum.core.reports.custom.CustomReportFilter;
import ru.pelraro.android.optimum.core.reports.dayresult.DayResultReport;
import ru.pelraro.android.optimum.core.reports.daysummary.DaySummaryReport;
import ru.pelraro.android.optimum.core.reports.daysummary.DaySummaryReportFilter;
import ru.pelraro.android.optimum.core.reports.doccategory.DocCategoryReportFilter;
import ru.pelraro.android.optimum.core.reports.doccategory.DocCategoryReportView;
import ru.pelraro.android.optimum.core.reports.docgroup.DocGroupingReportFilter;
import ru.pelraro.android.optimum.core.reports.docgroup.DocGroupingReportView;
import ru.pelraro.android.optimum.core.reports.docs.DocSummaryReportView;
import ru.pelraro.android.optimum.core.reports.docs.DocumentsReportFilter;
import ru.pelraro.android.optimum.core.reports.docs.DocumentsReportView;
import ru.pelraro.android.optimum.core.reports.docweight.DocWeightReportFilter;
import ru.pelraro.android.optimum.core.reports.docweight.DocWeightReportView;
import ru.pelraro.android.optimum.core.reports.events.EventsCompletenessFilter;
import ru.pelraro.android.optimum.core.reports.events.EventsCompletenessReport;
import ru.pelraro.android.optimum.core.reports.finalreport.FinalReportFilter;
import ru.pelraro.android.optimum.core.reports.finalreport.FinalReportView;
import ru.pelraro.android.optimum.core.reports.mo.ByEmployeesReportFilter;
import ru.pelraro.android.optimum.core.reports.mo.ByEmployeesReportView;
import ru.pelraro.android.optimum.core.reports.mo.EducByEmployeeReportFilter;
import ru.pelraro.android.optimum.core.reports.mo.EducByEmployeeReportView;
import ru.pelraro.android.optimum.core.reports.mo.EducByMaterialReportFilter;
import ru.pelraro.android.optimum.core.reports.mo.EducByMaterialReportView;
import ru.pelraro.android.optimum.core.reports.mo.EducationDetailsReportFilter;
import ru.pelraro.android.optimum.core.reports.mo.EducationDetailsReportView;
import ru.pelraro.android.optimum.core.reports.mo.stat.TestStatisticReportView;
import ru.pelraro.android.optimum.core.reports.perfectstore.PSDetailedReportFilter;
import ru.pelraro.android.optimum.core.reports.perfectstore.PSDetailedReportView;
import ru.pelraro.android.optimum.core.reports.perfectstore.PSTotalReportFilter;
import ru.pelraro.android.optimum.core.reports.perfectstore.PSTotalReportView;
import ru.pelraro.android.optimum.core.reports.productsales.ProductSalesReportFilter;
import ru.pelraro.android.optimum.core.reports.productsales.ProductSalesReportView;
import ru.pelraro.android.optimum.core.reports.registry.RegistryReportFilter;
import ru.pelraro.android.optimum.core.reports.registry.RegistryReportView;
import ru.pelraro.android.optimum.core.reports.routes.RoutesControlFilter;
import ru.pelraro.android.optimum.core.reports.routes.RoutesControlReport;
import ru.pelraro.android.optimum.core.reports.salessummary.SalesSummaryFilter;
import ru.pelraro.android.optimum.core.reports.salessummary.SalesSummaryReport;
import ru.pelraro.android.optimum.core.reports.sectional.CustomSectionalFilter;
import ru.pelraro.android.optimum.core.reports.sectional.CustomSectionalReport;
import ru.pelraro.android.optimum.core.reports.supervisor.EmployeeReplacementSheetView;
import ru.pelraro.android.optimum.core.reports.supervisor.merch.SupervisorMerchReport;
import ru.pelraro.android.optimum.core.reports.supervisor.merch.SupervisorMerchReportFilter;
import ru.pelraro.android.optimum.core.reports.supervisor.orders.SupervisorOrdersReport;
import ru.pelraro.android.optimum.core.reports.supervisor.orders.SupervisorOrdersReportFilter;
import ru.pelraro.android.optimum.core.reports.supervisor.sync.SupervisorSyncReport;
import ru.pelraro.android.optimum.core.reports.supervisor.sync.SupervisorSyncReportFilter;
import ru.pelraro.android.optimum.core.reports.supervisor.total.SupervisorTotalClientReport;
import ru.pelraro.android.optimum.core.reports.supervisor.total.SupervisorTotalCommonReport;
import ru.pelraro.android.optimum.core.reports.supervisor.total.SupervisorTotalCommonReportFilter;
import ru.pelraro.android.optimum.core.reports.supervisor.total.SupervisorTotalDocTypeReport;
import ru.pelraro.android.optimum.core.reports.supervisor.total.SupervisorTotalReport;
import ru.pelraro.android.optimum.core.reports.supervisor.total.SupervisorTotalReportFilter;
import ru.pelraro.android.optimum.core.reports.ttn.TtnReportFilter;
import ru.pelraro.android.optimum.core.reports.ttn.TtnReportView;
import ru.pelraro.android.optimum.core.reports.vanremainder.VanRemainderReportFilter;
import ru.pelraro.android.optimum.core.reports.vanremainder.VanRemainderReportView;
import ru.pelraro.android.optimum.core.reports.visits.VisitsReportFilter;
import ru.pelraro.android.optimum.core.reports.visits.VisitsReportView;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Van;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.productfilter.CompositeProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.printing.PrintingTaskInfo;
import ru.pelraro.android.optimum.printing.printing.PrintingManager;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * All members are static and the class keeps no fields of its own. The only state it touches is
 * the Options key "CashReport_UsdRate" and reads through PersistentFacade. Within one switch every
 * case label is a distinct compile-time constant, so an Attributes.Value ID and a REPORT_ID
 * constant can never map the same ID to two branches.
 */
public class Reports {

	/**
	 * Employee replacement sheet (employee sheet).
	 */
	static public final int CUSTOM_SHEET_EMPLOYEE_REPLACEMENT = -10001;

	/**
	 * Create report object for particular report.
	 * @param context Context.
	 * @param reportId Report ID.
	 * @return Implemented report or <b>NULL</b> if there is no appropriate report.
	 */
	public static IReport createReport(Context context, int reportId){
		// Passes a null Bundle, so the chosen report's constructor gets no parameters; for a
		// sectional ID, CustomSectionalReport also receives null.
		return createReport(context, reportId, null);
	}

	/**
	 * Create report object for particular report.
	 * @param context Context.
	 * @param reportId Report ID.
	 * @param params Parameters (optional).
	 * @return Implemented report or <b>NULL</b> if there is no appropriate report.
	 */
	public static IReport createReport(Context context, int reportId, Bundle params){
		// The fixed labels are matched before anything else, and only an ID with no label reaches
		// the default branch that reads attribute 1048. A fixed ID that the data also flags as
		// sectional still gets its dedicated view. For example, 998 returns DayResultReport
		// without any database access.
		switch(reportId){
			case 998:
				return new DayResultReport(context, params);
			case 999:
				return new EducationDetailsReportView(context, params);
			case 997:
				return new DocSummaryReportView(context, params);
			case Attributes.Value.REPORT_FINAL:
				return new FinalReportView(context, params);
			case 1002:
				return new EventsCompletenessReport(context, params);
			case Attributes.Value.REPORT_DOC:
				return new DocumentsReportView(context, params);
			case Attributes.Value.REPORT_OST_VAN:
				// Both van remainder IDs share VanRemainderReportView, and the third argument is
				// true only for REPORT_OST_VAN_SHORT on the next case.
				return new VanRemainderReportView(context, params, false);
			case Attributes.Value.REPORT_OST_VAN_SHORT:
				return new VanRemainderReportView(context, params, true);
			case Attributes.Value.REPORT_TTN:
				return new TtnReportView(context, params);
			case 1003:
				return new RoutesControlReport(context, params);
			case Attributes.Value.REPORT_KASSA:
				return new CashReportView(context, params);
			case Attributes.Value.REPORT_REGISTRY_REPORT:
				return new RegistryReportView(context, params);
			case Attributes.Value.REPORT_SALES:
				return new ProductSalesReportView(context, params);
			case Attributes.Value.REPORT_ITOGO_DAY:
				return new DaySummaryReport(context, params);
			case Attributes.Value.REPORT_VIZIT:
				return new VisitsReportView(context, params);
			case Attributes.Value.REPORT_DOC_WEIGHT:
				return new DocWeightReportView(context, params);
			case Attributes.Value.REPORT_MO_BY_EMPLOYEE:
				return new EducByEmployeeReportView(context, params);
			case Attributes.Value.REPORT_MO_BY_MATERIAL:
				return new EducByMaterialReportView(context, params);
			case Attributes.Value.REPORT_MO_BY_EMPLOYEES:
				return new ByEmployeesReportView(context, params);
			case Attributes.Value.REPORT_CLIENT_KARTA:
				return new ClientSheetReportView(context, params);
			case Attributes.Value.REPORT_PERFECT_STORE_TOTAL:
				return new PSTotalReportView(context, params);
			case Attributes.Value.REPORT_PERFECT_STORE_DETAIL:
				return new PSDetailedReportView(context, params);
			case Attributes.Value.REPORT_DOCS_CATEGORY:
			    return new DocCategoryReportView(context, params);
			case Attributes.Value.REPORT_DOCS_GROUPING:
                return new DocGroupingReportView(context, params);
			case Attributes.Value.REPORT_CUSTOM:
				return new CustomReport(context, params);
			case Attributes.Value.REPORT_SALES_SUMMARY:
				return new SalesSummaryReport(context, params);
			case Attributes.Value.REPORT_ALCOHOL_ITOGO_DAY:
				return new AlcoholDaySummaryReport(context, params);
			case Attributes.Value.REPORT_SUPERVISOR_ORDERS:
				return new SupervisorOrdersReport(context, params);
			case Attributes.Value.REPORT_SUPERVISOR_MERCH:
				return new SupervisorMerchReport(context, params);
			case Attributes.Value.REPORT_SUPERVISOR_TOTAL:
				return new SupervisorTotalReport(context, params);
			case Attributes.Value.REPORT_SUPERVISOR_TOTAL_COMMON:
				return new SupervisorTotalCommonReport(context, params);
			case Attributes.Value.REPORT_SUPERVISOR_TORGPRED_SYNC:
				return new SupervisorSyncReport(context, params);
			case SupervisorTotalClientReport.REPORT_ID:
				return new SupervisorTotalClientReport(context, params);
			case SupervisorTotalDocTypeReport.REPORT_ID:
				return new SupervisorTotalDocTypeReport(context, params);
			case TestStatisticReportView.REPORT_ID:
				return new TestStatisticReportView(context, params);
			// This negative ID is handled here but is not listed in isReportImplemented, so it
			// never makes the availability checks return true.
			case CUSTOM_SHEET_EMPLOYEE_REPLACEMENT:
				return new EmployeeReplacementSheetView(context, params);
			default:
				if (isReportSectional(reportId)) {
					// CustomSectionalReport receives only params, with no context. Unlike
					// createFilter, this branch does not put the report ID into params, so
					// anything the sectional report needs must already be in the Bundle passed in.
					return new CustomSectionalReport(params);
				}
				break;
		}
		// Reached when the ID matches no label and is not sectional, which includes the case where
		// attribute 1048 is missing; callers must handle the null.
		return null;
	}

	/**
	 * Is the report implemented in the application?
	 * @param reportId Report Id.
	 * @return <b>True</b> if yes.
	 */
	public static boolean isReportImplemented(int reportId){
		// This list is kept separately from the labels in createReport: 998, 999, 997,
		// TestStatisticReportView.REPORT_ID and CUSTOM_SHEET_EMPLOYEE_REPLACEMENT create a report
		// there but are not listed here. A new report ID needs a label here as well as in
		// createReport and, if it has a filter, in createFilter.
		switch (reportId) {
			case -1:
			case Attributes.Value.REPORT_DOC:
			case Attributes.Value.REPORT_FINAL:
			case 1002:
			case Attributes.Value.REPORT_OST_VAN:
			case Attributes.Value.REPORT_TTN:
			case Attributes.Value.REPORT_OST_VAN_SHORT:
			case Attributes.Value.REPORT_SALES:
			case Attributes.Value.REPORT_KASSA:
			case Attributes.Value.REPORT_REGISTRY_REPORT:
			case Attributes.Value.REPORT_ITOGO_DAY:
			case Attributes.Value.REPORT_VIZIT:
			case Attributes.Value.REPORT_DOC_WEIGHT:
			case Attributes.Value.REPORT_MO_BY_EMPLOYEE:
			case Attributes.Value.REPORT_MO_BY_MATERIAL:
			case Attributes.Value.REPORT_MO_BY_EMPLOYEES:
			case Attributes.Value.REPORT_PERFECT_STORE_TOTAL:
			case Attributes.Value.REPORT_PERFECT_STORE_DETAIL:
			case Attributes.Value.REPORT_CLIENT_KARTA:
			case Attributes.Value.REPORT_CUSTOM:
			case Attributes.Value.REPORT_DOCS_CATEGORY:
			case Attributes.Value.REPORT_DOCS_GROUPING:
			case 1003:
			case Attributes.Value.REPORT_SALES_SUMMARY:
			case Attributes.Value.REPORT_ALCOHOL_ITOGO_DAY:
			case Attributes.Value.REPORT_SUPERVISOR_ORDERS:
			case Attributes.Value.REPORT_SUPERVISOR_MERCH:
			case Attributes.Value.REPORT_SUPERVISOR_TOTAL:
			case Attributes.Value.REPORT_SUPERVISOR_TOTAL_COMMON:
			case SupervisorTotalClientReport.REPORT_ID:
			case SupervisorTotalDocTypeReport.REPORT_ID:
			case Attributes.Value.REPORT_SUPERVISOR_TORGPRED_SYNC:
				return true;
			default:
				// As the last branch, the default needs no break; an ID that is not sectional
				// drops out of the switch to return false.
				if (isReportSectional(reportId)) {
					return true;
				}
		}
		return false;
	}

	/**
	 * Is sectional report and should report be shown in the application?
	 * @param docTypeId Report Id.
	 * @return <b>True</b> if yes.
	 */
	private static boolean isReportSectional(int docTypeId) {
		// 1048 - attribute of reports, 1760 - sectional flag of a report value
        Attribute attr = PersistentFacade.getInstance().get(Attribute.class, 1048);
        // Without attribute 1048, no unlisted ID counts as sectional, so createReport and
        // createFilter return null for every such ID.
        if (attr == null) return false;
        // Each call reads attribute 1048 through PersistentFacade and scans its values in order,
        // comparing value IDs with the report ID.
        for (AttributeValue value : attr.values()) {
        	// The first value with a matching ID decides the result: if it lacks
        	// ATTR_SECTIONAL_REPORT the answer is false, and later values are not examined.
        	if (value.id() == docTypeId) {
        		return value.attributes().contains(Attributes.ID.ATTR_SECTIONAL_REPORT);
        	}
        }
        // The ID is not among the report values at all, so it is not treated as sectional.
        return false;
	}

	/**
	 * Is reports available for the current employee?
	 * @return <b>True</b> when reports are available and can be displayed in
	 * the application. Considered values of available reports and other checks.
	 */
	public static boolean isReportsAvailable(){
		// Without a current agent no report is offered.
		Person agent = Persons.getAgent();
		if (agent == null) return false;

		// reports available
		PersonAttributes attributes = agent.attributes();
		List<AttributeValue> reports;
		// The agent's own list of allowed reports takes precedence. When the agent has that
		// attribute, only its values are checked, and an empty list gives false without consulting
		// attribute 1048.
		if (attributes.contains(Attributes.ID.ATTR_AVAILABLE_REPORTS)) {
			reports = attributes.valuesOf(Attributes.ID.ATTR_AVAILABLE_REPORTS);
		} else {
		    // Fallback: every report value of attribute 1048 is a candidate. This is the same
		    // attribute that isReportSectional reads.
		    Attribute attr = PersistentFacade.getInstance()
		    		.get(Attribute.class, 1048);
		    if (attr == null) return false;
		    reports = attr.values();
		}

		// Stops at the first implemented ID. With values whose IDs are an unknown one followed by
		// REPORT_DOC, the first fails isReportImplemented and the second returns true.
		for (AttributeValue report : reports) {
			if (Reports.isReportImplemented(report.id())) {
				return true; // there is an implemented report
			}
		}
		return false; // there are no implemented reports
	}

	/**
	 * Is supervisor reports available for the current employee?
	 * @return <b>True</b> when there are reports available and can be displayed in
	 * the application. Considered values of available reports and other checks.
	 */
	public static boolean isSupervisorReportsAvailable() {
		Person agent = Persons.getAgent();
		if (agent == null) return false;

		// supervisor reports available
		PersonAttributes attributes = agent.attributes();
		List<AttributeValue> reports;
		// Same pattern as isReportsAvailable, but with the supervisor report attribute on the
		// agent and attribute 1936 as the fallback list.
		if (attributes.contains(Attributes.ID.ATTR_AVALIABLE_SUPERVISOR_REPORTS)) {
			reports = attributes.valuesOf(Attributes.ID.ATTR_AVALIABLE_SUPERVISOR_REPORTS);
		} else {
		    // Implementation is still judged by isReportImplemented, whose sectional check reads
		    // attribute 1048, not 1936. An ID listed only in 1936 therefore counts only if it has
		    // a fixed label there or is flagged sectional in 1048.
		    Attribute attr = PersistentFacade.getInstance().get(Attribute.class, 1936);
		    if (attr == null) return false;
		    reports = attr.values();
		}

		for (AttributeValue report : reports) {
			if (Reports.isReportImplemented(report.id())) {
				return true; // there is an implemented report
			}
		}
		return false; // there are no implemented reports
	}

	/**
	 * Get USDollar rate for the cash report.
	 * @return USDollar rate.
	 */
	public static double getUSDRate(){
		return Convert.toDouble(
				Options.getInstance().get("CashReport_UsdRate",
				ToString.amount(65.4)),
				65.4);
	}

	/**
	 * Change rate for the report "Cash".
	 * @param rate New USDollar rate.
	 */
	public static void setUSDRate(double rate){
		Options.getInstance().
		set("CashReport_UsdRate", ToString.amount(rate));
	}

	/**
	 * Builds the client sheet printable straight from a client ID, without a filter or a report
	 * view. Its title comes from the same REPORT_CLIENT_KARTA string resource that names the
	 * client sheet report, and the result can be passed to printReport.
	 */
	public static IPrintableReport getClientSheetPrintable(Context context, int clientId) {
		ClientSheetReportData data = new ClientSheetReportData(clientId);
		String name = context.getString(R.string.REPORT_CLIENT_KARTA);
		return new ClientSheetReportPrintable(context, name, data);
	}

	public static void printReport(IPrintableReport printable, Activity activity) {
		// The activity only supplies the application context. The task info, the printer settings
		// and the task items are all built from that application context, not from the activity.
		Context ctx = activity.getApplicationContext();
		PrintingTaskInfo info = new PrintingTaskInfo(ctx, new PrinterSettings(ctx));
		// Task items must be added before print is called, because the whole PrintingTaskInfo,
		// with its settings, is handed to the manager in one call.
		info.addTaskItems(PrintTaskCreator.create(ctx, printable));

		PrintingManager.getInstance().print(info);
	}

	/**
	 * Create report filter.
	 * @param context Context.
	 * @param reportId Report ID.
	 * @param params Parameters (optional).
	 * @return Filter or <b>NULL</b> when there is no appropriate filter for the report.
	 */
	public static CompositeFilter createFilter(Context context, int reportId, Bundle params) {
		// Uses the same fixed IDs as createReport but does not cover all of them. IDs 998, 997,
		// TestStatisticReportView.REPORT_ID and CUSTOM_SHEET_EMPLOYEE_REPLACEMENT reach the
		// default branch and get null unless they are flagged sectional. 999 does have a filter
		// here.
		switch (reportId) {
			case Attributes.Value.REPORT_DOC:
				return new DocumentsReportFilter(context, params);
			case Attributes.Value.REPORT_TTN:
				return new TtnReportFilter(context, params);
			case Attributes.Value.REPORT_VIZIT:
				return new VisitsReportFilter(context, params);
			case Attributes.Value.REPORT_DOC_WEIGHT:
				return new DocWeightReportFilter(context, params);
			case Attributes.Value.REPORT_FINAL:
				return new FinalReportFilter(context, params);
			case 1002:
				return new EventsCompletenessFilter(context, params);
			case Attributes.Value.REPORT_OST_VAN:
			// Both van remainder IDs share one filter class, whereas the report views are told
			// apart by a flag.
			case Attributes.Value.REPORT_OST_VAN_SHORT:
				return new VanRemainderReportFilter(context, params);
			case Attributes.Value.REPORT_SALES:
				return new ProductSalesReportFilter(context, params);
			case Attributes.Value.REPORT_KASSA:
				return new CashReportFilter(context, params);
			case Attributes.Value.REPORT_REGISTRY_REPORT:
				return new RegistryReportFilter(context, params);
			case Attributes.Value.REPORT_ITOGO_DAY:
				return new DaySummaryReportFilter(context, params);
			case 999:
				return new EducationDetailsReportFilter(context, params);
			case Attributes.Value.REPORT_MO_BY_EMPLOYEE:
				return new EducByEmployeeReportFilter(context, params);
			case Attributes.Value.REPORT_MO_BY_MATERIAL:
				return new EducByMaterialReportFilter(context, params);
			case Attributes.Value.REPORT_MO_BY_EMPLOYEES:
				return new ByEmployeesReportFilter(context, params);
			case Attributes.Value.REPORT_PERFECT_STORE_TOTAL:
				return new PSTotalReportFilter(context, params);
			case Attributes.Value.REPORT_PERFECT_STORE_DETAIL:
				return new PSDetailedReportFilter(context, params);
			case Attributes.Value.REPORT_CLIENT_KARTA:
				return new ClientSheetReportFilter(context, params);
			case Attributes.Value.REPORT_DOCS_CATEGORY:
				return new DocCategoryReportFilter(context, params);
            case Attributes.Value.REPORT_DOCS_GROUPING:
                return new DocGroupingReportFilter(context, params);
			case Attributes.Value.REPORT_CUSTOM:
				return new CustomReportFilter(context, params);
			case 1003:
				return new RoutesControlFilter(context, params);
			case Attributes.Value.REPORT_SALES_SUMMARY:
				return new SalesSummaryFilter(context, params);
			case Attributes.Value.REPORT_ALCOHOL_ITOGO_DAY:
				return new AlcoholDaySummaryReportFilter(context, params);
			case Attributes.Value.REPORT_SUPERVISOR_ORDERS:
				return new SupervisorOrdersReportFilter(context, params);
			case Attributes.Value.REPORT_SUPERVISOR_MERCH:
				return new SupervisorMerchReportFilter(context, params);
			case Attributes.Value.REPORT_SUPERVISOR_TOTAL:
				return new SupervisorTotalReportFilter(context, params);
			case Attributes.Value.REPORT_SUPERVISOR_TOTAL_COMMON:
				return new SupervisorTotalCommonReportFilter(context, params);
			case Attributes.Value.REPORT_SUPERVISOR_TORGPRED_SYNC:
				return new SupervisorSyncReportFilter(context, params);
			case SupervisorTotalClientReport.REPORT_ID:
				// Listing these IDs with an explicit null keeps them out of the default branch, so
				// no sectional lookup is made for them.
				return null; // No implemented filter for this report.
			case SupervisorTotalDocTypeReport.REPORT_ID:
				return null; // No implemented filter for this report.
			default:
				// Unlike the other branches, this one writes into params. For a sectional ID,
				// params must not be null, since putInt on null throws NullPointerException. The
				// caller's Bundle also holds the added "key_doc_type" entry afterwards.
				if (isReportSectional(reportId)) {
					params.putInt("key_doc_type", reportId);
					return new CustomSectionalFilter(context, params);
				}
				break;
		}
		return null;
	}

	/**
	 * Always returns a new CompositeProductFilter. Only the van remainder and TTN IDs get a rule
	 * added; every other ID gets the composite with no rules.
	 */
	public static CompositeProductFilter createProductFilter(int docTypeId) {
		final CompositeProductFilter filter = new CompositeProductFilter();
		switch (docTypeId) {
	        case Attributes.Value.REPORT_OST_VAN:
	        case Attributes.Value.REPORT_OST_VAN_SHORT:
	        case Attributes.Value.REPORT_TTN:
		        // The van with ID -1 is loaded once, when the filter is built, and the anonymous
		        // filter captures it. Each match call then uses that same instance instead of
		        // loading the van per node.
		        final Van van = PersistentFacade.getInstance().get(Van.class, -1);
		        filter.add(new IProductFilter() {
					@Override
					public boolean match(ProductTreeNode node) {
						ProductTreeItem item = node.getData();
						// only products present in the van
						if (item.dictId() != 1) return false;
				        int matId = item.id();
				        // Both presence and a non-zero amount are required. A product held in the
				        // van with amount 0.0 is rejected, while any other amount, negative ones
				        // included, passes because only exactly 0.0 is excluded.
				        return van.contains(matId) && van.amount(matId) != 0.0;
					}
		        });
				break;
		}
		return filter;
	}

	/**
	 * Is education report?
	 */
	public static boolean isEducationReport(int reportId) {
		// True only for the three MO IDs. The education details report (999) and
		// TestStatisticReportView.REPORT_ID are not included.
		switch (reportId) {
		case Attributes.Value.REPORT_MO_BY_EMPLOYEES:
		case Attributes.Value.REPORT_MO_BY_EMPLOYEE:
		case Attributes.Value.REPORT_MO_BY_MATERIAL:
			return true;
		}
		return false;
	}

	public static boolean isReportCatalogable(int reportId) {
		// True for the van remainder, TTN, sales and sales summary IDs. The first three are
		// exactly the IDs for which createProductFilter adds its van rule.
		switch (reportId) {
		case Attributes.Value.REPORT_OST_VAN:
		case Attributes.Value.REPORT_OST_VAN_SHORT:
		case Attributes.Value.REPORT_TTN:
		case Attributes.Value.REPORT_SALES:
		case Attributes.Value.REPORT_SALES_SUMMARY:
			return true;
		}
		return false;
	}
}
